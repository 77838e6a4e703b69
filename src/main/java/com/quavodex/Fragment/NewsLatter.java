/*
 * Shows one switch for the user's newsletter subscription. It loads the current state from the
 * server when the view is built and posts the new state when Send is pressed. Both requests post
 * to Const.URL1 with the same session, language, format and currency fields and share one
 * non-cancelable progress dialog. Cancel finishes the host activity without sending anything.
 */
package com.quavodex.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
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

public class NewsLatter extends Fragment implements View.OnClickListener {

	/**
	 * A local copy updated after each send; the request itself reads the switch, not this field.
	 */
	user u = new user();
	private String sessionID;
	private Switch swNewsLetter;
	private ProgressDialog pDialog;
	private JSONObject jobj;


	public NewsLatter() {
	}

	public NewsLatter(String id) {
		sessionID = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		
		View v=inflater.inflate(R.layout.fragment_newsletter, container,false);
		swNewsLetter=(Switch)v.findViewById(R.id.switch_newsLetter);
		
		v.findViewById(R.id.button_cancel).setOnClickListener(this);
		v.findViewById(R.id.button_send).setOnClickListener(this);
		// Until this response arrives, the switch keeps its default state from the layout.
		getuser();
		return v;
	}

	//onclick button send or cancel
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			getActivity().finish();
			break;

		case R.id.button_send:
			// The request goes out before u.newslatter is updated, but both read the same switch
			// state, so they agree.
			setNewsLetter();
			if (swNewsLetter.isChecked()) {
				u.newslatter = "1";
				Log.d("", u.newslatter);
			} else {
				u.newslatter = "0";
				Log.d("", u.newslatter);
			}
			break;

		default:
			break;
		}

	}

	
	private void setNewsLetter() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.newsletter");
		// The session is only attached when logged in; otherwise the call is sent without one, and
		// any server rejection is shown through err_msg.
		if(AppController.getInstance().isLogin){
        	params.put("session", AppController.sessionKey);
        }
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		// Encodes the switch as "1" or "0", the same codes getuser compares against.
		if (swNewsLetter.isChecked()) {
			params.put("newsletter", "1");
		} else {
			params.put("newsletter", "0");
		}
		AppController.getInstance().client.post(Const.URL1, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							String response = new String(res);
							JSONObject jobj = new JSONObject(response);
							// Only a result of "success" shows the toast; any other result shows
							// info.err_msg instead.
							if (jobj.getString("result").equals("success")) {
								Toast.makeText(getActivity(),
										"Successfully Changed Data..", 2000)
										.show();
							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(getActivity())
										.showTextError(jobj.getString("err_msg"));
							}
						} catch (JSONException e) {
							// A malformed body is only logged; the dialog still closes in
							// onFinish.
							e.printStackTrace();
						}
					}

					public void onStart() {
						pDialog.show();
					}

					@Override
					public void onFinish() {
						// hide keeps the dialog object so the next request can show it again.
						pDialog.hide();
					}
				});
	}

	/**
	 * Reads the user record and checks the switch only when newslatter equals "1"; any other value
	 * unchecks it. The parsed user is a local variable and does not replace the field u.
	 */
	private void getuser() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Get");
		if(AppController.getInstance().isLogin){
        	params.put("session", AppController.sessionKey);
        }
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
	
		AppController.getInstance().client.post(Const.URL1, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {
							String response = new String(res);
							JSONObject jobj = new JSONObject(response);
							if (jobj.getString("result").equals("success")) {
								jobj = jobj.getJSONObject("info");
								user u;
								u = new UserGetter().getUser(jobj);
								if (u.newslatter.equals("1")) {
									swNewsLetter.setChecked(true);
								} else {
									swNewsLetter.setChecked(false);
								}

							} else {
								jobj = jobj.getJSONObject("info");
								new ErrorParser(getActivity())
										.showTextError(jobj.getString("err_msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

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
