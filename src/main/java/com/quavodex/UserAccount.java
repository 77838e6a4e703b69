/*
 * Provides the account area: a drawer menu of six entries, each of which displayView maps to a
 * fragment placed in frame_container, plus a custom action bar with a title, a menu button and a
 * cart count. onCreate calls SetActionBar before anything else, because tvTitle and tvCartProduct
 * are only looked up there and displayView and onStart write to them. The stored session id is
 * read from shared preferences and handed to the newsletter fragment. On first creation the
 * account-information screen is shown and the drawer is opened.
 */
package com.quavodex;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodex.Fragment.ChangeAccountInformation;
import com.quavodex.Fragment.ChangePassword;
import com.quavodex.Fragment.ChangeWishlist;
import com.quavodex.Fragment.ListAddressEntries;
import com.quavodex.Fragment.NewsLatter;
import com.quavodex.Fragment.OrderHistory;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

public class UserAccount extends ActionBarActivity implements OnClickListener {
	private TextView tvCartProduct;
	private String TAG = UserAccount.class.getSimpleName();
	private DrawerLayout mDrawerLayout;
	private FrameLayout flLayout;
	private LinearLayout lvMenu;
	private TextView tvTitle;
	public String sessionID;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_menu_sliding);
		SetActionBar();
		initFont();
		fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Finishes the activity as soon as the support fragment manager's back stack count
				// becomes exactly one.
				if (fragmentManager.getBackStackEntryCount() == 1)
					UserAccount.this.finish();
			}
		});
		SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		// The session id is an empty string when nothing is stored under the session key.
		sessionID = sp.getString(getResources().getString(R.string.pre_session), "");

		findViewById(R.id.relview_edit_Accout_info).setOnClickListener(this);
		findViewById(R.id.relview_change_pass).setOnClickListener(this);
		findViewById(R.id.relview_modify_addressbook).setOnClickListener(this);
		findViewById(R.id.relview_modify_wishlist).setOnClickListener(this);
		findViewById(R.id.relview_newsletter).setOnClickListener(this);
		findViewById(R.id.relview_order_history).setOnClickListener(this);

		lvMenu = (LinearLayout) findViewById(R.id.lv_menu);
		flLayout = (FrameLayout) findViewById(R.id.frame_container);
		// Content frame width is 80% of the screen, e.g. 1080 px gives 864 px.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) flLayout
				.getLayoutParams();
		params.width = width;
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// A transparent scrim keeps the content from dimming while the drawer is open.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		flLayout.setLayoutParams(params);

		// Only on first creation; after recreation the previously shown fragment is restored by
		// the framework.
		if (savedInstanceState == null) {
			displayView(0, "Account Information");
			mDrawerLayout.openDrawer(lvMenu);
		}
	}

	@Override
	protected void onStart() {
		// The cart count is refreshed from AppController.cartItem on every start, so the count is
		// current after returning from another screen.
		SetCartSize( ""+AppController.cartItem);
		super.onStart();
	}

	private void initFont() {
		// Loads one font from assets and applies it to all six drawer menu labels.
		Typeface drawerTextFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.otf");
		((TextView) findViewById(R.id.txtview_accountinfo)).setTypeface(drawerTextFont);
		((TextView) findViewById(R.id.txtview_changepass)).setTypeface(drawerTextFont);
		((TextView) findViewById(R.id.txtview_wishlist)).setTypeface(drawerTextFont);
		((TextView) findViewById(R.id.txtview_address_book)).setTypeface(drawerTextFont);
		((TextView) findViewById(R.id.txtview_orderhistory)).setTypeface(drawerTextFont);
		((TextView) findViewById(R.id.txtview_newsletter)).setTypeface(drawerTextFont);
	}

	public void setActionBarTitle(String title) {
		tvTitle.setText(title);
	}

	public void SetCartSize(String strCartSize) {
		tvCartProduct.setText(strCartSize);
	}

	private void SetActionBar() {
		final ActionBar mActionBar = getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View mCustomView = inflater.inflate(R.layout.actionbar_layout, null);
		mCustomView.setLayoutParams(lp_inner);
		tvTitle = (TextView) mCustomView.findViewById(R.id.tv_app_name);
		tvCartProduct = (TextView) mCustomView.findViewById(R.id.tv_cart_product);
		mCustomView.findViewById(R.id.img_navigation_menu).setOnClickListener(this);
		mCustomView.findViewById(R.id.rl_cart).setOnClickListener(this);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.GONE);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);
		// The custom view sits inside the support Toolbar; zeroing its content insets removes the
		// default left gap.
		Toolbar parent = (Toolbar) mCustomView.getParent();

		parent.setContentInsetsAbsolute(0, 0);

	}

	/**
	 * Positions 0 to 5 each map to one fragment; any other value leaves it null, so only the title
	 * changes and an error is logged.
	 */
	private void displayView(int position, String title) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ChangeAccountInformation();
			break;
		case 1:
			fragment = new ChangePassword();
			break;
		case 2:
			fragment = new ListAddressEntries();
			break;
		case 3:
			fragment = new ChangeWishlist();
			break;
		case 4:
			fragment = new OrderHistory(this);
			break;
		case 5:
			fragment = new NewsLatter(sessionID);
			break;
		default:

		}
		setActionBarTitle(title);
		if (fragment != null) {
			// Uses the framework android.app.FragmentManager rather than the support one held in
			// the field, and replaces the fragment without adding a back-stack entry.
			android.app.FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
			setTitle(title);
			mDrawerLayout.closeDrawer(lvMenu);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first closes an open drawer; the menu button then opens the drawer only if
		// it was closed, so it acts as a toggle.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(lvMenu);
		if (drawerOpen) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
		switch (v.getId()) {
		case R.id.img_navigation_menu:
			if (drawerOpen) {

			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			break;
		case R.id.rl_cart:

			// Opens NavigationDrawer on its cart screen instead of showing a fragment here.
			Intent intent = new Intent(this,
					NavigationDrawer.class);
			Bundle b = new Bundle();
			// REQUEST_CODE_CART_ACTIVITY selects the screen NavigationDrawer opens for the cart.
			b.putInt("ACTIVITY_CODE", Const.REQUEST_CODE_CART_ACTIVITY);
			intent.putExtras(b);
			startActivity(intent);

			break;
		case R.id.relview_edit_Accout_info:
			// Each menu entry passes its own localized title, which is shown in the action bar and
			// used as the activity title.
			displayView(0, getResources().getString(R.string.account_information));
			break;
		case R.id.relview_change_pass:
			displayView(1, getResources().getString(R.string.change_password));
			break;
		case R.id.relview_modify_addressbook:
			displayView(2, getResources().getString(R.string.address_book));
			break;
		case R.id.relview_modify_wishlist:
			displayView(3, getResources().getString(R.string.wishlist));
			break;
		case R.id.relview_order_history:
			displayView(4, getResources().getString(R.string.order_history));
			break;
		case R.id.relview_newsletter:
			displayView(5, getResources().getString(R.string.newsletter));
			break;
		}

	}

}
