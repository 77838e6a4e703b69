/*
 * Holds the app's fixed settings as static fields: the server base address and the URLs built on
 * it, the names of remote operations, request codes, push notification values, a page size and a
 * price format. The price format groups the integer part in threes and shows no decimals, so
 * 1234567 prints as 1,234,567 and 1234.56 rounds to 1,235. Some fields, such as the view mode and
 * the language and currency strings, are plain mutable statics that every reader in the process
 * shares. The URLs are joined once, when the class is first loaded, and are never recomputed.
 */
package com.quavodex.volley;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Const {
	
	/**
	 * Only these two display-mode values are declared.
	 */
	public static final int GRIDVIEW = 0;
	public static final int LISTVIEW = 1;
	/**
	 * Holds the current display mode, either GRIDVIEW (0) or LISTVIEW (1), and starts as the grid
	 * mode. It is a non-final static, so any code can switch it for the whole process.
	 */
	public static int VIEW_TYPE = GRIDVIEW;
	
	
	/***************
	 * WEB SERVICE **************
	 */
	
	/**
	 * The shop's address, the one setting for the server: the system property "shop.url" points a
	 * run or a test at another shop.
	 */
	public static final String Main_URL = System.getProperty("shop.url", "https://app-demo.example/zencart/zenapp_premium");

	/**
	 * The shop's home page, which shared product links start with.
	 */
	public static final String URL_HOME_PAGE = Main_URL + "/";
	/**
	 * This is Main_URL with /zencartapi/kc_server.php appended. Main_URL is read from the shop.url
	 * property only when the class loads, so setting that property later changes neither value.
	 */
	public static final String URL1 = Main_URL + "/zencartapi/kc_server.php";


	/**
	 * Dotted operation names, all in the KanCart namespace, kept as plain strings. A typo in one
	 * of them is not caught at compile time, since only the constant's name is checked.
	 */
	public static final String HomeScreen_method = "KanCart.HomeScreen.Get";
	public static final String AddCart_method = "KanCart.ShoppingCart.Add";
	public static final String RemoveCart_method = "KanCart.ShoppingCart.Remove";
	public static final String UpdateCart_method = "KanCart.ShoppingCart.Update";
	public static final String GetCart_method = "KanCart.ShoppingCart.Get";
	public static final String AddWishlist_method = "KanCart.Wishlist.Add";
	public static final String RemoveWishlist_method = "KanCart.Wishlist.Remove";
	public static final String GetWishlist_method = "KanCart.Wishlist.View";
	public static final String GetOrderList_method = "KanCart.Orders.Get";
	public static final String GetOrder_method = "KanCart.Order.Get";
	public static final String GetCategory_method = "KanCart.Category.Get";
	public static final String GetItems_method = "KanCart.Items.Get";
	public static final String GetItemDetails_method = "KanCart.Item.Get";
	public static final String GetAddresses_method = "KanCart.User.Addresses.Get";
	public static final String GetAddress_method = "KanCart.User.Address.Get";
	public static final String AddAddress_method = "KanCart.User.Address.Add";
	public static final String UpdateAddress_method = "KanCart.User.Address.Update";
	public static final String RemoveAddress_method = "KanCart.User.Address.Remove";
	public static final String Login_method = "KanCart.User.Login";
	public static final String Logout_method = "KanCart.User.Logout";
	public static final String Register_Method = "KanCart.User.Register";
	public static final String DefaultCurrencyLanguageGet_method = "KanCart.Default.Language.Currency.Get";
	public static final String CountriesGet_method = "KanCart.Countries.Get";
	public static final String GetCurrencies_method = "KanCart.Currencies.Get";
	public static final String GetLanguages_method = "KanCart.Languages.Get";
	public static final String PayPalECPay_method = "KanCart.ShoppingCart.PayPalEC.Pay";
	public static final String GetUser_method = "KanCart.User.Get";
	public static final String UpdateUser_method = "KanCart.User.Update";
	public static final String ForgotPassword_method = "KanCart.User.Forgot.Password";
	public static final String UpdatePassword_method = "KanCart.User.Change.Password";
	public static final String getManufacturer_method = "KanCart.Manufacturer.Get";
	public static final String getSpecialProduct = "KanCart.SpecialItems.Get";
	public static final String CheckoutAddressUpdate_method = "KanCart.ShoppingCart.Addresses.Update";
	public static final String CheckoutShippingMethodsUpdate_method = "KanCart.ShoppingCart.ShippingMethods.Update";
	public static final String CheckoutDetail_method = "KanCart.ShoppingCart.Checkout.Detail";
	public static final String CheckoutStatus = "KanCart.Store.mode";
	public static final String CheckoutDone_method = "KanCart.Checkout.Done";
	public static final String ApplyCouponCode_method = "KanCart.Coupons_update";
	public static final String RemoveCouponCode_method = "KanCart.Coupons_update";
	public static final String AddReview_method = "KanCart.Review.Add";

	/**
	 * Request code for profile data sharing.
	 * */
	public static final int REQUEST_CODE_PROFILE_SHARING = 3;

	/**
	 * Request code to choose a place for billing address.
	 * */
	public static final int REQUEST_CODE_SET_BILLING_PLACE = 4;

	/**
	 * Request code to choose a place for delivery address.
	 * */
	public static final int REQUEST_CODE_SET_DELIVERY_PLACE = 5;

	/**
	 * Request code to choose a delivery method.
	 * */
	public static final int REQUEST_CODE_SET_DELIVERY_METHOD = 6;

	/**
	 * Request code to choose a payment method.
	 * */
	public static final int REQUEST_CODE_SET_PAYMENT_METHOD = 7;

	/**
	 * Request code to proceed the payment step.
	 * */
	public static final int REQUEST_CODE_SET_PAYMENT_STEP = 8;


	// Request Code for Activities
	public static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Request codes for activities started from the app, with values between 1 and 22 in this
	 * block; the six codes above take 3 to 8.
	 */
	public static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	public static final int REQUEST_CODE_CHANGE_ADDRESS = 11;
	public static final int REQUEST_CODE_VIEW_ORDER_DETAILS = 12;
	public static final int REQUEST_CODE_FILTER_ACTIVITY = 13;
	public static final int REQUEST_CODE_LOGIN_ACTIVITY = 14;
	public static final int REQUEST_CODE_CART_ACTIVITY = 15;
	public static final int REQUEST_CODE_SHOP_ACTIVITY = 16;
	public static final int REQUEST_CODE_SINGLE_PRODUCT_ACTIVITY = 17;
	public static final int REQUEST_CODE_MAIN_ACTIVITY = 18;
	public static final int ACTIVITY_PRODUCT_LIST_PAGER = 19;
	public static final int ACTIVITY_CODE_EDIT_INFO_ACTIVITY = 20;
	public static final int ACTIVITY_PRODUCT_LIST_PAGER1 = 21;
	public static final int ACTIVITY_CHECKOUT_PAGER = 21;
	public static final int REQUEST_NOTIFICATION = 22;

	// Activity's Name to start activity
	public static final String Activity_name = "Activity Name";

	/**
	 * Each starts as an empty string and stays that way until code assigns it. As non-final
	 * statics, they are shared by every reader in the process.
	 */
	public static String strLanguage = "", strCurrency = "", strCurrencyCode = "";

	// ----------- GCM Notification variables Start
	/**
	 * SENDER_ID is your Google project number.
	 */
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Built once from Main_URL and ending in an open gcm_regid= query parameter, so any text
	 * appended to it becomes that parameter's value.
	 */
	public static final String SERVER_URL = Main_URL + "/webservices/insert_updatedata.php?Waction=insert&Wtable=gcm_users&gcm_regid=";

	public static final String TAG = "ZENCART notification";

	// ----------- GCM Notification variables End

	// Pagination variables Start

	public static final int LoadPageSize = 20;

	// ----------- Pagination variables End

	public static String convertImage(String img) {
		// Only spaces become %20, so "a b.jpg" becomes "a%20b.jpg" while other reserved characters
		// pass through unchanged. A null img throws NullPointerException.
		return img.replace(" ", "%20");
	}

	// Price amount Formatting
	public static final NumberFormat format = new DecimalFormat("##,##,##,##,###");

}
