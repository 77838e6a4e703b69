/*
 * Shows a form with old, new and confirm-password fields. Clicking change runs local checks in
 * order: the old password is not empty, the new and confirm values match, and the new value has at
 * least 7 characters. The first failing check shows an error and stops. If all pass, the change
 * request is posted. On a successful reply, the new password is stored in the login shared
 * preferences under the pre_pass key.
 */
package com.quavodex.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.R;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment implements View.OnClickListener {

	String TAG = ChangePassword.class.getSimpleName();

	Button btnChangePass, btnCancel;
	EditText edit_Pass0, edit_Pass1, edit_Pass2;
	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_password, container, false);

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		// Both buttons route to onClick, which switches on the view id.
		v.findViewById(R.id.button_ChangePassword).setOnClickListener(this);
		v.findViewById(R.id.button_cancel).setOnClickListener(this);

		edit_Pass0 = (EditText) v.findViewById(R.id.edittext_password0);
		edit_Pass1 = (EditText) v.findViewById(R.id.edittext_password1);
		edit_Pass2 = (EditText) v.findViewById(R.id.edittext_password2);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			getActivity().finish();
			break;

		case R.id.button_ChangePassword:

			// Example: old "abc", new "abcdef", confirm "abcdef" passes the first two checks, then
			// fails the length check because 6 < 7, so no request is sent.
			if (edit_Pass0.getText().toString().equals("")) {
				new ErrorParser(getActivity()).showTextError("Old Password was not null!!!");
			}
			else if (!edit_Pass1.getText().toString().equals(edit_Pass2.getText().toString())) {
				new ErrorParser(getActivity()).showTextError("Conform Password not Match!!!");
			}
			else if (edit_Pass1.length() < 7) {
				new ErrorParser(getActivity()).showTextError("Password must be between 7 and 20 characters!");
			}
			else {
				doChangePassword();
			}

			break;

		}

	}

	/**
	 * Called only from onClick after all three checks pass.
	 */
	private void doChangePassword() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Change.Password");
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.sessionKey);
		// Password values are sent exactly as typed, with no trimming.
		params.put("old_password", edit_Pass0.getText().toString());
		params.put("new_password", edit_Pass1.getText().toString());
		params.put("confirm_password", edit_Pass2.getText().toString());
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
					// Only a "success" result updates the saved password; any other result shows
					// the server's "info.err_msg".
					if (jobj.getString("result").equals("success")) {

						Toast.makeText(getActivity(), "Password was Changed", 2000).show();
						SharedPreferences sp;
						SharedPreferences.Editor ed;
						// The preferences file name and the key both come from string resources,
						// so they must match whatever reads the saved login.
						sp = getActivity().getSharedPreferences(getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
						ed = sp.edit();

						// The stored copy is trimmed, so " secret1 " is saved as "secret1".
						ed.putString(getResources().getString(R.string.pre_pass), edit_Pass1.getText().toString().trim());
						// commit() writes synchronously and returns only after the write
						// completes.
						ed.commit();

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
				// Runs after both success and failure, so the dialog never stays on screen.
				pDialog.hide();
			}
		});

	}

}
