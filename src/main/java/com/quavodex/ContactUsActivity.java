/*
 * Shows a contact screen where five icons each hand off to an external app through an intent: a
 * mail chooser, the dialer, a Skype call, a LinkedIn page and a Twitter profile. A custom action
 * bar with only a back button, which finishes the activity, replaces the default bar content. The
 * activity itself is the click listener for every control and dispatches on the view id.
 */
package com.quavodex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContactUsActivity extends ActionBarActivity implements
		OnClickListener {
	@SuppressWarnings("unused")
	String TAG = ContactUsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about);
		SetActionBar();

		((ImageView) findViewById(R.id.ivAbout_email)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_call)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_skype)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_linkin))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_tweeter))
				.setOnClickListener(this);
	}

	/**
	 * Fills the support action bar with the shared actionbar_layout, hiding its menu and cart
	 * controls and showing back. The cast assumes the custom view's parent is a Toolbar, whose
	 * insets are zeroed so the view spans the full width.
	 */
	private void SetActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View mCustomView = inflater.inflate(R.layout.actionbar_layout, null);
		mCustomView.setLayoutParams(lp_inner);
		((TextView) mCustomView.findViewById(R.id.tv_app_name))
				.setText("Contact Us");
		mCustomView.findViewById(R.id.img_navigation_menu)
				.setVisibility(View.GONE);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.img_back).setOnClickListener(this);
		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);
		// Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
		// and home icon are hidden.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);
		Toolbar parent = (Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.ivAbout_email:
			Intent browserIntent = new Intent(Intent.ACTION_SEND);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser lists only apps that accept this MIME type.
			browserIntent.setType("vnd.android.cursor.item/email");
			browserIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "sales@examplecorp.example" });
			startActivity(Intent.createChooser(browserIntent, "Send mail using..."));
			break;

		case R.id.ivAbout_call:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed; a missing dialer is printed and ignored.
			try {
				browserIntent = new Intent(Intent.ACTION_DIAL);
				browserIntent.setData(Uri.parse("tel:+15550100000"));
				startActivity(browserIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.ivAbout_skype:
			// If no app handles the skype: scheme, the exception is printed and nothing opens.
			try {
				browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("skype:examplecorp_support?call"));
				startActivity(browserIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.ivAbout_linkin:
			try {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://www.linkedin.com/company/examplecorp"));
				startActivity(browserIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.ivAbout_tweeter:

			try {
				// getPackageInfo throws when the Twitter app is not installed; the catch then
				// switches to the web profile, so startActivity below always receives one of the
				// two intents.
				getPackageManager().getPackageInfo("com.twitter.android", 0);

				browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("twitter://user?user_id=100000001"));
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			} catch (Exception e) {
				e.printStackTrace();
				browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/examplecorp"));
			}
			startActivity(browserIntent);
			break;

		default:
			break;
		}
	}
}
