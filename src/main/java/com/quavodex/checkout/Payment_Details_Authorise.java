/*
 * Collects card owner, number, CVC and expiry month and year, and returns them as RESULT_OK extras
 * to the caller once they pass simple length checks; PaymentMethod starts it and reads these
 * extras in onActivityResult. The custom action bar's back arrow finishes without a result, so the
 * caller gets RESULT_CANCELED and stays on its step.
 */
package com.quavodex.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodex.R;

public class Payment_Details_Authorise extends ActionBarActivity {
	String TAG = Payment_Details_Authorise.class.getSimpleName();
	EditText edtCardOwner, edtCardNumber, edtCVCNumber;
	Spinner spMonth, spYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment__details__authorise);
		SetActionBar();
		edtCardOwner = (EditText) findViewById(R.id.edt_cardOwner);
		edtCardNumber = (EditText) findViewById(R.id.edt_cardNumber);
		edtCVCNumber = (EditText) findViewById(R.id.edt_cardCVCNumber);
		spMonth = (Spinner) findViewById(R.id.spMonth);
		spYear = (Spinner) findViewById(R.id.spYear);

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the spinner position 0 to 11 onto a two-digit month, so position 2 gives
				// "03"; the month spinner must have at most 12 entries.
				String[] Months = {"01","02","03","04","05","06","07","08","09","10","11","12"};
				String strMonth = Months[spMonth.getSelectedItemPosition()];
				// The year is the selected spinner item's text.
				String strYear = spYear.getSelectedItem().toString();
				String strCardOwner = edtCardOwner.getText().toString().trim();
				String strCardNumber = edtCardNumber.getText().toString().trim();
				String strcardCVC = edtCVCNumber.getText().toString().trim();
				// The length checks already imply non-empty values: the number must be exactly 16
				// characters and the CVC exactly 3. trim removes only outer spaces, so a number
				// typed with inner spaces is rejected.
				if (!strCardOwner.equals("") && !strCardNumber.equals("")
						&& !strcardCVC.equals("")
						&& strCardNumber.length() == 16
						&& strcardCVC.length() == 3) {
					// keep only the last two digits of the year
					strYear = strYear.substring(2);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("cardOwner", strCardOwner);
					returnIntent.putExtra("cardNumber", strCardNumber);
					returnIntent.putExtra("cardCVC", strcardCVC);
					returnIntent.putExtra("expiryMonth", strMonth);
					returnIntent.putExtra("expiryYear", strYear);
					// The caller reads these keys from data.getExtras().
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					Toast.makeText(Payment_Details_Authorise.this,
							"Please Enter Correct Card Number, Card Owner and CVC", 2000).show();
				}
			}
		});
	}

	/**
	 * Replaces the action bar with a custom layout titled Payment, hiding the menu and cart icons
	 * and showing a back arrow.
	 */
	private void SetActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
		mCustomView.setLayoutParams(lp_inner);
		TextView tv = (TextView) mCustomView.findViewById(R.id.tv_app_name);
		tv.setText("Payment");
		mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(
				View.GONE);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing without setResult returns RESULT_CANCELED to the caller.
						finish();
					}
				});
		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);

		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);

		// The custom view's parent is the support Toolbar; zero insets let the layout span its
		// full width.
		Toolbar parent = (Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

}
