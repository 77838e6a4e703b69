/*
 * Android screen that asks the server to email a forgotten password. onCreate loads the layout,
 * prepares a progress dialog, installs a custom action bar and sends all clicks to onClick. Back
 * and Cancel close the screen. Send checks that the email field is not empty, then posts a form
 * request through the shared async HTTP client with the language and currency from Const. The
 * dialog is shown while the request runs, and the JSON reply's "result" decides between a toast
 * and an error message.
 */
package com.quavodex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ForgetPassword extends ActionBarActivity implements View.OnClickListener{

	private Button btn_forget_cancel,btn_forget_send;
	private EditText et_forget_email;
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		
		
		pDialog=new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		
		SetActionBar();
		// Non-cancelable, so the user cannot dismiss the dialog while a request is running; only
		// onFinish hides it.
		pDialog.setCancelable(false);
		
		btn_forget_cancel=(Button)findViewById(R.id.button_cancel);
		btn_forget_send=(Button)findViewById(R.id.button_send);
		et_forget_email=(EditText)findViewById(R.id.edittext_forgetemail);
		
		btn_forget_cancel.setOnClickListener(this);
		btn_forget_send.setOnClickListener(this);
		
	}
	
	private void SetActionBar() {
		ActionBar mActionBar = getSupportActionBar();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Creating a LayoutParams
		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Inflated with no parent, so the layout params are set by hand below. The menu icon and
		// cart are hidden and the back icon is shown. The cart's click reaches the default branch
		// of onClick, which does nothing.
		View mCustomView = inflater.inflate(R.layout.actionbar_layout, null);
		// Apply the previously created LayoutParams to the CustomView     
		mCustomView.setLayoutParams(lp_inner);

		TextView title = (TextView) mCustomView.findViewById(R.id.tv_app_name);
		title.setText("Forget Password");

		mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(View.GONE);
		mCustomView.findViewById(R.id.rl_cart).setOnClickListener(this);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.img_back).setOnClickListener(this);
		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);

		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		mActionBar.setCustomView(mCustomView);

		// The custom view has a parent only after setCustomView attaches it, so this must come
		// after that call; zero insets remove the gap the toolbar leaves before the custom view.
		final Toolbar parent = (Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();

			break;
			
		case R.id.button_cancel:
			finish();
			break;

		case R.id.button_send:
			
			// Only an empty string is rejected; whitespace or text in any format is sent as typed.
			if(et_forget_email.getText().toString().equals("")){
				new ErrorParser(this).showTextError("A email was required ");
			}else {
				
				RequestParams params = new RequestParams();    //Crearing Parameters for request
				params.put("method", "KanCart.User.Forgot.Password");
				params.put("email", et_forget_email.getText().toString());
				params.put("language", Const.strLanguage);
				params.put("format", "JSON");
				params.put("currency", Const.strCurrencyCode);
				
				AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						pDialog.show();
					}
					
					@Override
					public void onFinish() {
						// hide() keeps the same dialog instance so it can be shown again on the
						// next send.
						pDialog.hide();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						try {
							String res=new String(response);
							JSONObject jobj=new JSONObject(res);
							
							// If "result", "info" or "err_msg" is missing, a JSONException is
							// caught and printed, and the user sees no message.
							if (jobj.getString("result").equals("success")) {
								Toast.makeText(ForgetPassword.this, "Password was send in your Email", Toast.LENGTH_SHORT).show();
								
							}else {
								jobj=jobj.getJSONObject("info");
								new ErrorParser(ForgetPassword.this).showTextError(jobj.getString("err_msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// A failed request shows nothing to the user; onFinish still hides the dialog.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
					}
				});
			}
			break;

		default:
			break;
		}

	}

}
