/*
 * Shows a form for editing the signed-in user's first name, last name and email. When the view is
 * created, a user-get request is posted to Const.URL1 and the fields are filled from the "info"
 * object of the JSON reply. The edit button posts the trimmed field values as an update request,
 * and the cancel button closes the host activity. Both requests share one progress dialog, shown
 * in onStart and hidden in onFinish. They attach the session key only when AppController reports a
 * login.
 */
package com.quavodex.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.R;
import com.quavodex.model.user;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit Account Information for User side functionality
 */
public class ChangeAccountInformation extends Fragment implements View.OnClickListener {
	String TAG = ChangeAccountInformation.class.getSimpleName();
	
	//Declaration section
	private EditText edit_fname, edit_lname, edit_email;
	/**
	 * Created in onCreateView before getuser() runs, because both request callbacks show and hide
	 * it.
	 */
	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View v = inflater.inflate(R.layout.change_account_info, container, false);
		//Progress Indicator Settings
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Not cancelable, so the user cannot dismiss it while a request is still running.
		pDialog.setCancelable(false);
		//Check for Action Handler
		v.findViewById(R.id.btn_edit_account_info).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		//Input fields
		edit_fname = (EditText) v.findViewById(R.id.et_fname);
		// All three fields must be bound before getuser() is called, since its success callback
		// writes into them.
		edit_lname = (EditText) v.findViewById(R.id.et_lname);
		edit_email = (EditText) v.findViewById(R.id.et_Email);
		
		/* Load the current user details into the fields */
		getuser();
		return v;
	}

	/*
	 * Handle button clicks
	 * */
	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view's id selects the action.
		switch (v.getId()) {
		
		//User wants to Edit their information
		case R.id.btn_edit_account_info:
			updateUser();
			break;

		//Cancel the Editing Options
		case R.id.btn_cancel:
			// Finishes the whole host activity, not just this fragment.
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	private void getuser() {
		/**
		 * User get api method.
		 * Get All details of Existing User.
		 * */
		RequestParams params = new RequestParams();
		// The "method" value picks the server operation; every request in these screens goes to
		// the same Const.URL1 endpoint.
		params.put("method", "KanCart.User.Get");
		// Without a login the request is sent with no session parameter at all.
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);

		// The post is asynchronous: onStart runs first, then onSuccess or onFailure, then
		// onFinish.
		AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				try {
					// Decodes the response bytes with the platform default charset.
					String response = new String(res);
					JSONObject jobj = new JSONObject(response);
					// A reply counts as successful only when "result" is exactly "success".
					// Otherwise "info.err_msg" is shown. A missing key makes getString throw,
					// which the catch below handles.
					if (jobj.getString("result").equals("success")) {
						jobj = jobj.getJSONObject("info");
						user u = new UserGetter().getUser(jobj);
						edit_fname.setText(u.firstname);
						edit_lname.setText(u.lastname);
						edit_email.setText(u.email);
					}
					else {
						jobj = jobj.getJSONObject("info");
						new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the fields keep whatever text they had.
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				pDialog.show();
			}

			@Override
			public void onFinish() {
				pDialog.hide();
			}
		});
	}

	private void updateUser() {
		/**
		 * User Edit Account Information api method.
		 * Sending user information to server for any change.
		 * */
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Update");
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.sessionKey);
		// Values are trimmed before sending, so "  Ann " is sent as "Ann".
		params.put("firstname", edit_fname.getText().toString().trim());
		params.put("lastname", edit_lname.getText().toString().trim());
		params.put("email", edit_email.getText().toString().trim());
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] res) {
				try {
					String response = new String(res);
					JSONObject jobj = new JSONObject(response);
					if (jobj.getString("result").equals("success")) {

						// The stored user name comes from the local field text, not from the
						// server's reply.
						AppController.getInstance().UNAME = edit_fname.getText().toString().trim();
						Toast.makeText(getActivity(), "Successfully Changed Data..", 2000).show();
					}
					else {
						jobj = jobj.getJSONObject("info");
						new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				pDialog.show();
			}

			@Override
			public void onFinish() {
				pDialog.hide();
			}
		});
	}
}
