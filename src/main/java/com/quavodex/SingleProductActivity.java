/*
 * Shows one product's detail page inside the NavigationDrawer activity. onCreate reads the item id
 * from the arguments, restores a saved ItemDetails if there is one, and builds an image fetcher;
 * onCreateView then either posts an item-get request and parses the reply into item, or reuses the
 * restored item. In both cases initView fills a two-page vertical pager only once item is set,
 * because both pages dereference it. The first page (FirstFragment) shows the title, prices, an
 * image pager with its indicator, an options popup, a wishlist toggle backed by a local id list,
 * and an add-to-cart or contact button. The second page (SecondFragment) holds a horizontal pager
 * of description, ratings and similar-product fragments. Both pages copy item, id and context from
 * this fragment, and FirstFragment writes the imagePager, mIndicator and pDialog views back onto
 * it.
 */
package com.quavodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CartGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.ItemsDetailsGetter;
import com.quavodex.model.Cart;
import com.quavodex.model.ItemDetails;
import com.quavodex.model.Option;
import com.quavodex.model.OptionValue;
import com.quavodex.ui.DescriptionFragment;
import com.quavodex.ui.MainProductListing;
import com.quavodex.ui.RatingsFragment;
import com.quavodex.utils.CirclePageIndicator_ProductDetail;
import com.quavodex.utils.ImageCache;
import com.quavodex.utils.ImageFetcher;
import com.quavodex.utils.TinyDB;
import com.quavodex.utils.VerticalViewPager;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SingleProductActivity extends Fragment {

	/**
	 * Name of the cache directory handed to ImageCacheParams in onCreate for this page's product
	 * images.
	 */
	private static final String IMAGE_CACHE_DIR = "extra_image";

	private int ProductId;
	/**
	 * Blocking loading dialog; FirstFragment.onCreateView creates it and stores it here, and
	 * AddtoCart shows it while the cart request runs.
	 */
	private ProgressDialog pDialog;
	private VerticalViewPager pager;
	/**
	 * Image pager of the first page, set by FirstFragment; the outer pager's touch listener tells
	 * this pager's parent that it may intercept touches again.
	 */
	private VerticalViewPager imagePager;
	/**
	 * Dot indicator bound to imagePager and the outer pager, set by FirstFragment; each outer page
	 * change steps it by one.
	 */
	private CirclePageIndicator_ProductDetail mIndicator;

	/**
	 * Product details, either parsed from the server reply or restored from saved state in
	 * onCreate; null until then, and both child pages read it.
	 */
	private ItemDetails item;
	private View v;
	/**
	 * Product id taken from the "itemId" argument; it is sent as item_id and looked up in the
	 * local wishlist list.
	 */
	private int id = 0;
	private String TAG = SingleProductActivity.class.getSimpleName();
	/**
	 * Host activity, cast from getActivity in onCreate; the child pages use it for inflaters,
	 * dialogs, toasts and the cart badge.
	 */
	private NavigationDrawer context;

	public SingleProductActivity() {
	}

	/**
	 * Stores the id as a fragment argument, so onCreate can read it back after the system
	 * recreates the fragment with the empty constructor, and also in the field directly.
	 */
	public SingleProductActivity(
			NavigationDrawer navigationDrawer,
			int itemId) {
		Bundle args = new Bundle();
		args.putInt("itemId", itemId);
		setArguments(args);
		this.context = navigationDrawer;
		this.id = itemId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.layout_product_details, container,
				false);
		// The spinner stays visible until initView hides it or one of the error paths below does.
		v.findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
		// A restored item skips the network request, so recreating the page, for example on
		// rotation, does not fetch the product again.
		if (item == null) {

			// Form fields for the item-get call; the id is sent as a string, and language and
			// currency come from the shared Const settings.
			RequestParams params = new RequestParams();
			params.put("item_id", id + "");
			params.put("method", "KanCart.Item.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);

			// The request is asynchronous: the handler fills item and calls initView on this same
			// inflated view after this method has already returned it.
			AppController.getInstance().client.post(Const.URL1, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {

							try {
								String res = new String(response);
								JSONObject jobj = new JSONObject(res);
								Log.d(TAG, "single product activity" + res);
								// The reply is expected as {result, info:{item:{...}}} on success
								// and {result, info:{err_msg}} otherwise; a missing key or bad
								// JSON lands in the catch below.
								if (jobj.getString("result").equals("success")) {
									jobj = jobj.getJSONObject("info");
									jobj = jobj.getJSONObject("item");
									item = new ItemsDetailsGetter().getItems1(jobj.toString());

									initView(v);

								} else {
									jobj = jobj.getJSONObject("info");
									v.findViewById(R.id.ProgressBar).setVisibility(View.GONE);
									// Server-side errors show the server's own err_msg text, but
									// only while the fragment is still attached to its activity.
									if (isAdded())
										new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								v.findViewById(R.id.ProgressBar).setVisibility(View.GONE);
								// a page that was left meanwhile tells nothing
								if (isAdded())
									new ErrorParser(getActivity()).showTextError("Product could not be loaded!");
							}
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Network or HTTP failures only hide the spinner and show a fixed
							// message; item stays null and no pages are built.
							v.findViewById(R.id.ProgressBar).setVisibility(View.GONE);
							if (isAdded())
								new ErrorParser(getActivity()).showTextError("Product could not be loaded!");
						}
					});
		} else {
			initView(v);
			Log.d(TAG, "Item ID : " + ProductId + " not null");
		}

		return v;
	}

	/**
	 * Hides the spinner and sets up the outer vertical pager with its two product pages; pager is
	 * assigned before the adapter builds FirstFragment, which copies it.
	 */
	private void initView(View v) {

		v.findViewById(R.id.ProgressBar).setVisibility(View.GONE);
		pager = (VerticalViewPager) v.findViewById(R.id.verticalviewpager);
		pager.setAdapter(new ProductFragmentAdapter(getChildFragmentManager()));
		pager.requestDisallowInterceptTouchEvent(false);
		pager.setEnabled(true);
		pager.setSwipeable(true);
		// Page 0 is the summary page, and returning to it lets the outer product list page
		// sideways again; page 1 locks that list so horizontal swipes stay inside the detail tabs.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					MainProductListing.ProductPager.setPagingEnabled(true);
					// The indicator is stepped back or forward by one together with the outer page
					// change.
					mIndicator.setCurrentItem(mIndicator.getCurrentItem() - 1);
				} else {
					// Scroll Down
					mIndicator.setCurrentItem(mIndicator.getCurrentItem() + 1);
					MainProductListing.ProductPager.setPagingEnabled(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// With a count of 2, swiping is allowed only while the scroll position is page 1;
				// at position 0 it is turned off during the scroll.
				if (arg0 == pager.getAdapter().getCount() - 1) {
					pager.setSwipeable(true);
				} else {
					pager.setSwipeable(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Every touch on the outer pager lets the image pager's parent intercept again; returning
		// false leaves the touch to the pager's normal handling.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				imagePager.getParent().requestDisallowInterceptTouchEvent(false);

				return false;
			}
		});

		pager.setAdapter(new ProductFragmentAdapter(getChildFragmentManager()));

	}

	/**
	 * Converts dp to pixels with the system display density and truncates the result; for example
	 * 150 dp at density 2.0 gives 300 px, which onCreate uses as the image height.
	 */
	private int DPtoPixel(int dp) {
		float px = dp
				* (Resources.getSystem().getDisplayMetrics().density);
		return (int) px;
	}

	/**
	 * Supplies the two outer pages, FirstFragment at 0 and SecondFragment at 1; getCount keeps
	 * requested positions within these two.
	 */
	class ProductFragmentAdapter extends FragmentPagerAdapter {

		public ProductFragmentAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0)
				return new FirstFragment(SingleProductActivity.this);
			else if (position == 1)
				return new SecondFragment(SingleProductActivity.this);
			return null;

		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	private ArrayList<Option> ConfigSelectOption = new ArrayList<Option>();

	/**
	 * The support library adds only public static fragment classes, so the two parts of the page
	 * are static and take the values of their product page when they are made, or from their parent
	 * when the system recreates them; the views they set up for it (imagePager, mIndicator, pDialog)
	 * they set on the product page.
	 */
	public static class FirstFragment extends Fragment  implements View.OnClickListener{

		/**
		 * The owning product page; it is null after system recreation until onCreateView fetches
		 * it from the parent fragment.
		 */
		private SingleProductActivity product;
		private ItemDetails item;
		private int id;
		private NavigationDrawer context;
		private VerticalViewPager pager;
		private ImageFetcher mimageBannerFetcher;
		private String TAG;

		public FirstFragment() {
		}

		/**
		 * Copies the page's current values, so pager and the image fetcher must already be set;
		 * initView assigns pager before creating the adapter, and onCreate has already built the
		 * fetcher.
		 */
		FirstFragment(SingleProductActivity product) {
			this.product = product;
			item = product.item;
			id = product.id;
			context = product.context;
			pager = product.pager;
			mimageBannerFetcher = product.mimageBannerFetcher;
			TAG = product.TAG;
		}

		/**
		 * Options the user picked in the popup, one entry per sku_id with its chosen values; the
		 * adapters, the cart request and the inquiry email all read it.
		 */
		private ArrayList<Option> selectOption = new ArrayList<Option>();
		/**
		 * One adapter per option list in the popup, kept so Refresh can reload their checked
		 * state.
		 */
		private ArrayList<ColorItemsAdapter> listofAdapter = new ArrayList<ColorItemsAdapter>();
		private PopupWindow pwOptions;
		private TextView tvOption;
		private TextView tvAddtoCart;
		private View ll_page1_footer;
		private ImageView img_Wishlist;
		private NotificationCompat.Style style;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			if (product == null) {
				// recreated by the system: its product page is its parent
				product = (SingleProductActivity) getParentFragment();
				item = product.item;
				id = product.id;
				context = product.context;
				pager = product.pager;
				mimageBannerFetcher = product.mimageBannerFetcher;
				TAG = product.TAG;
			}
			View v = inflater.inflate(R.layout.layout_p_d_f1, container, false);

			// The dialog is built on the host activity and stored on the product page, where
			// AddtoCart shows it.
			product.pDialog = new ProgressDialog(context);
			product.pDialog.setMessage(getResources().getString(R.string.loading));
			product.pDialog.setCancelable(false);

			TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
			TextView tvPrice = (TextView) v.findViewById(R.id.tv_Price);
			TextView tvDPrice = (TextView) v.findViewById(R.id.tv_DPrice);

			product.imagePager = (VerticalViewPager) v
					.findViewById(R.id.product_images);

			v.findViewById(R.id.img_share).setOnClickListener(this);


			product.mIndicator = (CirclePageIndicator_ProductDetail) v
					.findViewById(R.id.indicator);

			tvOption = (TextView) v.findViewById(R.id.tv_Option);
			ll_page1_footer = v.findViewById(R.id.ll_footer);
			img_Wishlist = (ImageView) v
					.findViewById(R.id.img_wishlist);

			tvAddtoCart = (TextView) v.findViewById(R.id.button_add_to_cart);

			tvTitle.setText(item.item_title);

			tvPrice.setText(Html.fromHtml(Const.strCurrency
					+ Const.format.format(item.price)));

			// The original price is shown struck through only when it differs from the current
			// price; otherwise tvDPrice keeps its layout visibility.
			if (item.original_price != item.price) {
				tvDPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(item.original_price)));
				tvDPrice.setVisibility(View.VISIBLE);
				tvDPrice.setPaintFlags(tvDPrice.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			}

			ImagePagerAdapter g = new ImagePagerAdapter(item.add_images);
			product.imagePager.setAdapter(g);
			product.mIndicator.setViewPager(product.imagePager, pager);
			product.mIndicator.setCurrentItem(item.add_images.size());

			// The popup is built once here from item.skus; later openings only refresh which rows
			// are checked.
			iniPopupWindow();

			// The wishlist is kept locally as a list of product ids under "love_ids"; the filled
			// icon shows when this id is in the list.
			tinydb = new TinyDB(context);
			loveArray = tinydb.getListInt("love_ids", context);
			Log.d(TAG, "love array size"+loveArray.size());
			for (int h=0;h<loveArray.size();h++) {
				Log.d(TAG, "love array "+h+" "+loveArray.get(h));
			}
			if (loveArray.contains(id)) {
				img_Wishlist.setImageResource(R.drawable.ic_whishlist);
			}
			// A Status_code other than "0" turns the cart button into a contact button, and
			// onClick then opens a mail inquiry instead of calling AddtoCart.
			if(!"0".equals(AppController.getInstance().Status_code)){
				tvAddtoCart.setText("Contact Us");
			}
			else{
				tvAddtoCart.setText("Add To Cart");
			}
			tvAddtoCart.setOnClickListener(this);
			tvOption.setOnClickListener(this);
			img_Wishlist.setOnClickListener(this);
			return v;
		}

		/**
		 * Re-reads the stored list on every resume, so the icon matches it even when the list
		 * changed while this page was hidden.
		 */
		@Override
		public void onResume() {
			super.onResume();
			img_Wishlist.setImageResource(tinydb.getListInt("love_ids", context).contains(id)
					? R.drawable.ic_whishlist : R.drawable.ic_whishlist_white);
		}

			@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_Option:

					// The option button toggles the popup; when the item has no skus, a message is
					// shown instead of an empty popup.
					if (pwOptions.isShowing()) {
						pwOptions.dismiss();
					} else {
						if(!item.skus.isEmpty()) {
							// Shown 222 px up from the bottom edge; Refresh then reloads each
							// list's checks from selectOption.
							pwOptions.showAtLocation(tvOption, Gravity.BOTTOM, 0,
									222);
							Refresh();
						}
						else{

							new ErrorParser(context).showTextError("There are no product options..");
						}
					}
					break;
				case R.id.img_wishlist:
					// Logged-out users are sent to the login screen. The wishlist call is made
					// only when logged in, and it adds or removes depending on whether the id is
					// in the freshly read local list.
					if (!AppController.getInstance().isLogin) {
						Intent i = new Intent(context, Login.class);

						startActivity(i);
					}
					if (AppController.getInstance().isLogin) {
						loveArray = tinydb.getListInt("love_ids", context);
						if (loveArray.contains(id)) {
							WishListOperation("KanCart.Wishlist.Remove");
						} else {
							WishListOperation("KanCart.Wishlist.Add");
						}
					}
					break;
				case R.id.img_share:
					// Shares the title as the subject and the home page URL joined with the item's
					// path as the text, through a system chooser.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, item.item_title);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Const.URL_HOME_PAGE+item.item_url);
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(Intent.createChooser(emailIntent,"SHARE"),101);
					break;

				case R.id.button_add_to_cart:

					// In contact mode a mail intent is built, and optionsText collects each chosen
					// option as a new line "name : values" with multiple values joined by commas,
					// for example "\nSize : S,M" for S and M.
					if(!"0".equals(AppController.getInstance().Status_code)){

						String optionsText = "";
						Intent email = new Intent(Intent.ACTION_SEND);
						// based on the value of EXTRA_EMAIL it will populate the "To Address"
						// field in mail program.
						email.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[]{"sales@shop.example"});
						email.setType("text/rfc822");

						email.putExtra(android.content.Intent.EXTRA_TEXT,
								" Item_name:" + item.item_title + "  ,Price:" + item.original_price + optionsText);
						for (int i = 0; i < selectOption.size(); i++) {
							Option op = selectOption.get(i);
							optionsText = optionsText + "\n" + op.name + " : ";
							if (op.value != null) {

								if (op.name.equals("Line 2")) {
									optionsText = optionsText + op.value;
								}
							} else if (op.values != null) {
								for (int j = 0; j < op.values.size(); j++) {
									OptionValue opValue = op.values.get(j);

									// Only the last value of an option gets no trailing comma.
									if (op.values.size() - 1 != j) {
										optionsText = optionsText + opValue.name + ",";
									} else {
										optionsText = optionsText + opValue.name;
									}

								}
							}
						}
						// add email data to intent
						email.putExtra(android.content.Intent.EXTRA_SUBJECT,
								"Zencart Mobile Application-Product Inquiry");
					 	// This EXTRA_TEXT is put last, so the mail body is the product name
					 	// followed by the collected options.
					 	email.putExtra(android.content.Intent.EXTRA_TEXT,
					 			" Product_name : " + item.item_title +optionsText);

						startActivity(email);

					}
					else {
						// Store mode adds one unit of the item straight to the cart.
						AddtoCart();
					}
					break;

				default:
					break;
			}

		}

		/**
		 * The popup is focusable so it takes touches and the back key, and it is sized to 95% of
		 * the screen width by 750 px; on a 1080 px wide screen that is 1026 px.
		 */
		private void iniPopupWindow() {
			// Builds the product options popup
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					R.layout.layout_option_popup1, null);
			pwOptions = new PopupWindow(layout);
			pwOptions.setFocusable(true);

			LinearLayout llOption = (LinearLayout) layout
					.findViewById(R.id.ll_option);

			// Without a skus list the option container stays empty.
			if (item.skus != null) {
				BuildOptionLayout(llOption);
			}

			int width = (int) (getResources()
					.getDisplayMetrics().widthPixels * 0.95);
			pwOptions.setWidth(width);
			pwOptions.setHeight(750);

			pwOptions.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pwOptions.setOutsideTouchable(false);
		}

		/**
		 * For each sku whose mode is exactly "multiple_select" or "select" (String.matches tests
		 * the whole string) and that is not a config option, adds a grey header with its name and
		 * a list sized to show all its rows.
		 */
		private void BuildOptionLayout(LinearLayout layout) {

			for (int p = 0; p < item.skus.size(); p++) {

				if (item.skus.get(p).mode
						.matches("multiple_select|select")
						&& !item.skus.get(p).isConfigOption) {

					ViewGroup.LayoutParams lpTView = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView tv_value = new TextView(context);

					tv_value.setText(item.skus.get(p).name);

					tv_value.setTextColor(Color.BLACK);
					tv_value.setTextSize(18);
					tv_value.setLayoutParams(lpTView);
					tv_value.setBackgroundColor(getResources().getColor(
							R.color.gray3));
					tv_value.setPadding(50, 20, 0, 20);
					layout.addView(tv_value);

					ViewGroup.LayoutParams lpList = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					ListView listOption = new ListView(context);
					listOption.setPadding(10, 0, 10, 0);

					ColorItemsAdapter adapter = new ColorItemsAdapter(
							item.skus.get(p));
					listOption.setAdapter(adapter);
					listOption.setTag(item.skus.get(p).sku_id);
					listofAdapter.add(adapter);

					// A fixed height from getListViewSize makes each list show every row inside
					// the shared layout without scrolling on its own.
					lpList.height = getListViewSize(listOption);
					listOption.setLayoutParams(lpList);

					layout.addView(listOption);

				}

			}
		}

		/**
		 * Records a tap on the value at position. If the sku already has an entry, "select" mode
		 * replaces its values with that one value, and other modes toggle the value in or out. A
		 * sku with no entry gets a new Option holding only that value. Each change builds a new
		 * list, so an adapter still holding the old list sees it only after updateVariable.
		 */
		private void addOptionInSelectedList(Option options, int position) {
			Log.d("selectoptionsize", "method");
			boolean add_Flag = true;
			for (Option selected : selectOption) {
				if (selected.sku_id == options.sku_id) {
					add_Flag = false;

					if (options.mode.matches("select")) {
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>();
						op_value.add(options.values.get(position));
						selected.values = op_value;
					} else if (!selected.values.contains(options.values
							.get(position))) {
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>(
								selected.values);
						op_value.add(options.values.get(position));
						selected.values = op_value;
					} else {
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>(
								selected.values);
						op_value.remove(options.values.get(position));
						selected.values = op_value;
					}

					break;
				} else {
					add_Flag = true;
				}
			}

			if (add_Flag) {
				Option op = new Option();
				op.sku_id = options.sku_id;
				op.name = options.name;
				op.mode = options.mode;
				ArrayList<OptionValue> op_value = new ArrayList<OptionValue>();
				op_value.add(options.values.get(position));
				op.values = op_value;
				selectOption.add(op);
			}

			Log.d("Selection Size",
					selectOption.size()
							+ " option size "
							+ selectOption.get(0).values.size());

		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		/**
		 * Sums the measured height of each row, built fresh from the adapter, plus the dividers
		 * between rows; three rows of 120 px with 2 px dividers give 360 + 4 = 364 px. A list
		 * without an adapter gives 0.
		 */
		private int getListViewSize(ListView myListView) {
			ListAdapter myListAdapter = myListView.getAdapter();
			if (myListAdapter == null) {
				return 0;
			}
			int totalHeight = 0;
			int size = myListAdapter.getCount();
			for (int i = 0; i < size; i++) {
				View listItem = myListAdapter.getView(i, null, myListView);
				// A width spec of 0 is UNSPECIFIED with size 0, so each row takes its natural
				// height.
				listItem.measure(0, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			totalHeight += myListView.getDividerHeight()
					* (myListAdapter.getCount() - 1);
			return totalHeight;
		}

		/**
		 * Local store for the wishlist id list; onCreateView creates it, and onClick and onResume
		 * use it afterwards.
		 */
		private TinyDB tinydb;
		private ArrayList<Integer> loveArray;


		/**
		 * Posts a wishlist add or remove with the session key. Only on a success reply are the
		 * icon flipped and the local id list changed and saved, so a failed request leaves both
		 * unchanged.
		 */
		public void WishListOperation(final String method) {
			RequestParams params = new RequestParams();
			params.put("method", method);
			params.put("item_id", id);
			params.put("session", AppController.sessionKey);
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(Const.URL1, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] response) {

							try {
								String res = new String(response);
								JSONObject jobj = new JSONObject(res);

								if (jobj.getString("result").equals("success")) {
									if (method.equals("KanCart.Wishlist.Add")) {
										img_Wishlist.setImageResource(R.drawable.ic_whishlist);
										loveArray.add(id);
										tinydb.putListInt("love_ids", loveArray, context);
										Toast.makeText(context,
												"Successfully added in wishlist",
												Toast.LENGTH_SHORT).show();

									} else if (method
											.equals("KanCart.Wishlist.Remove")) {
										img_Wishlist
												.setImageResource(R.drawable.ic_whishlist_white);
										// Boxing the id makes remove drop the value id rather than
										// the element at index id.
										loveArray.remove(new Integer(id));
										tinydb.putListInt("love_ids", loveArray, context);
										Toast.makeText(context,
												item.item_title + " has been removed from your Favorites",
												Toast.LENGTH_SHORT).show();
									}

								} else {
									jobj = jobj.getJSONObject("info");
									new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {

						}
					});

		}

		/**
		 * Reloads each popup list's selection from selectOption and redraws it; this runs every
		 * time the popup opens.
		 */
		private void Refresh() {
			for (ColorItemsAdapter adapter : listofAdapter) {
				adapter.updateVariable();
				adapter.notifyDataSetChanged();

			}

		}

		/**
		 * Returns false and shows "<name> required!" for the first sku whose mode is exactly
		 * drop_down, radio, checkbox or multiple, whose value is "1", and which has no chosen
		 * value; otherwise it returns true.
		 */
		private boolean checkValidation() {
			boolean flag = true;
			Log.d("checkValidation", "selectOption size :: "
					+ selectOption.size());
			for (Option sku : item.skus) {
				if (sku.mode.matches("drop_down|radio|checkbox|multiple")) {
					if (sku.value.equals("1")) {
						if (!checkOptionID(sku.sku_id)) {
							flag = false;
							String ErrorMsg = sku.name + " required!";
							new ErrorParser(context).showTextError(ErrorMsg);
							break;
						}
					}
				}
			}
			return flag;
		}

		/**
		 * True when selectOption holds an entry for this sku_id with at least one value.
		 */
		private boolean checkOptionID(String id) {
			boolean flag = false;
			for (Option selected : selectOption) {
				if (selected.sku_id.equals(id) && selected.values.size() >= 1) {
					flag = true;
					break;
				}

			}
			return flag;
		}

		/**
		 * Posts one unit of the item with the chosen options in "skus"; the session key is sent
		 * only when the user is logged in.
		 */
		public void AddtoCart() {

			product.pDialog.show();
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.ShoppingCart.Add");
			if (AppController.getInstance().isLogin) {
				Log.d("session", AppController.sessionKey );
				params.put("session",AppController.sessionKey );
			}
			params.put("item_id", "" + item.item_id);
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			params.put("qty", "1");

			// sku : [ { "sku_id": "381", "name": "Color", "mode":
			// "single_select", "allow_blank": true, "value": "0" }, { "sku_id":
			// "118", "name": "COLOR", "mode": "single_select", "allow_blank":
			// true, "value": "56|123,211" } ]
			String skuJson = "[";
			// Each selected option becomes {sku_id, name, mode, allow_blank, value}. For "input"
			// mode the value is the typed text; otherwise it is the chosen value ids joined by
			// commas, so ids 5 and 9 give "5,9". With nothing selected the array is [].
			for (int i = 0; i < selectOption.size(); i++) {
				skuJson = skuJson + "{";
				skuJson = skuJson + " \"sku_id\": \"" + selectOption.get(i).sku_id + "\",";
				skuJson = skuJson + " \"name\": \"" + selectOption.get(i).name + "\",";
				skuJson = skuJson + " \"mode\": \"" + selectOption.get(i).mode + "\",";
				skuJson = skuJson + " \"allow_blank\": " + selectOption.get(i).allow_blank + ",";
				if (selectOption.get(i).mode.equals("input")) {
					skuJson = skuJson + " \"value\": \"" + selectOption.get(i).value + "\"";
				} else {
					skuJson = skuJson + " \"value\": \"";
					for (int j = 0; j < selectOption.get(i).values.size(); j++) {
						OptionValue optionValue = selectOption.get(i).values.get(j);
						skuJson = skuJson + optionValue.value_id;

						if (j != selectOption.get(i).values.size() - 1) {
							skuJson = skuJson + ",";
						}
					}
					skuJson = skuJson + "\"";
				}

				// Commas go between objects only, not after the last one.
				if (i == selectOption.size() - 1) {
					skuJson = skuJson + "}";
				} else {
					skuJson = skuJson + "},";
				}

			}
			skuJson = skuJson + "]";
			Log.d("selectedoption", "Sku: " + skuJson);
			params.put("skus", skuJson);

			AppController.getInstance().client.post(Const.URL1, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							product.pDialog.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] response) {
							try {
								String res = new String(response);
								JSONObject jobj = new JSONObject(res);

								// On success the cart count is read from the reply's info and
								// pushed to the host activity's cart badge.
								if (jobj.getString("result").equals("success")) {

									context.SetCartSize("" + AppController.cartItem);
									Toast.makeText(context,item.item_title+" added in cart",Toast.LENGTH_LONG).show();

									jobj = jobj.getJSONObject("info");
									Cart c = new CartGetter().getCartItems(jobj.toString());
									AppController.cartItem = c.cart_items_count;
									context.SetCartSize("" + AppController.cartItem);
                                    product.pDialog.hide();

								} else {
									jobj = jobj.getJSONObject("info");

									new ErrorParser(context).showTextError(jobj.getString("err_msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							// The library calls onFinish after success and after failure, so the
							// dialog is hidden on every path.
							product.pDialog.hide();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {

						}
					});

		}

		/**
		 * Rows for one option's values, with checkboxes for "multiple_select" and radio buttons
		 * for "select", each showing the value's name and HTML price; rows are built only for
		 * these two modes.
		 */
		private class ColorItemsAdapter extends BaseAdapter {

			private Option options;

			/**
			 * value_id of the checked radio row; updateVariable resets it to "0" before looking up
			 * the stored selection.
			 */
			private String selectedPositionforRadio = "";
			private ArrayList<OptionValue> selectedCheckbox = new ArrayList<OptionValue>();

			public ColorItemsAdapter(Option options) {
				this.options = options;
				updateVariable();
			}

			/**
			 * Pulls this sku's current choice from selectOption, taking the whole value list for
			 * checkboxes or the first value's id for radios.
			 */
			public void updateVariable() {
				Log.d(TAG, "updateVariable");
				selectedPositionforRadio = "0";
				for (Option selected : selectOption) {
					if (selected.sku_id.equals(options.sku_id)) {
						if (selected.values != null) {
							Log.d("Option Size in adapter", " "
									+ selected.values.size());
							if (options.mode.matches("multiple_select")) {
								selectedCheckbox = selected.values;
							} else if (options.mode.matches("select")
									&& selected.values.size() != 0) {
								selectedPositionforRadio = selected.values.get(0).value_id;
								Log.d("updateVariable",
										selected.values.get(0).name);

							}
						}
					}
				}
			}

			@Override
			public int getCount() {
				return options.values.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Each call inflates a fresh row and never reuses convertView, so listeners set here
			 * never carry over from another position.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = null;

				if (options.mode.matches("multiple_select")) {
					v = inflater.inflate(R.layout.layout_single_option, null,
							false);
					CheckBox checkbox = (CheckBox) v.findViewById(R.id.chk);
					checkbox.setChecked(selectedCheckbox
							.contains(options.values.get(position)));
					((TextView) v.findViewById(R.id.tv_option_name))
							.setText(options.values.get(position).name);
					((TextView) v.findViewById(R.id.tv_option_price)).setText(Html
							.fromHtml(options.values.get(position).price));
					// Any check change, on or off, toggles this value in selectOption.
					checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
							addOptionInSelectedList(options, position);

						}
					});
				} else if (options.mode.matches("select")) {
					v = inflater.inflate(R.layout.layout_single_option_radio,
							null, false);
					RadioButton rdoButton = (RadioButton) v.findViewById(R.id.rdo);
					((TextView) v.findViewById(R.id.tv_option_name))
							.setText(options.values.get(position).name);
					((TextView) v.findViewById(R.id.tv_option_price)).setText(Html
							.fromHtml(options.values.get(position).price));
					if (options.values.get(position).value_id
							.equals(selectedPositionforRadio)) {
						rdoButton.setChecked(true);
					} else {
						rdoButton.setChecked(false);
					}

					// A radio change records this value as the only selection and invalidates the
					// list, so every row redraws with just the matching row checked.
					rdoButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									selectedPositionforRadio = options.values
											.get(position).value_id;
									addOptionInSelectedList(options, position);
									notifyDataSetInvalidated();
								}
							});
				}
				return v;
			}
		}

		/**
		 * Pages of product images loaded through the shared fetcher; POSITION_NONE makes every
		 * page rebuild when the data set changes.
		 */
		private class ImagePagerAdapter extends PagerAdapter {

			private boolean ZoomEnable = false;
			ArrayList<String> images;

			public ImagePagerAdapter(ArrayList<String> images) {
				this.images = images;
			}

			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return PagerAdapter.POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0.equals(arg1);
			}

			@Override
			public CharSequence getPageTitle(int position) {

				return "";

			}

			/**
			 * Tapping an image enters zoom mode: the footer and indicator hide and the pagers stop
			 * swiping, so pinch and pan reach the photo view. Tapping the photo restores them and
			 * marks the view as not zoomable.
			 */
			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(View container, int position) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View v = inflater.inflate(R.layout.intro_single_slide, null,
						false);
				ImageView image = (ImageView) v.findViewById(R.id.ivImageSlide);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				String image_name = images.get(position);
				mimageBannerFetcher.loadImage(
						Const.convertImage(image_name),
						image);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "ImageClicked......");
						ZoomEnable = true;
						ll_page1_footer.setVisibility(View.GONE);
						product.mIndicator.setVisibility(View.GONE);
						product.mIndicator.setEnabled(false);
						pager.setEnabled(false);
						pager.setSwipeable(false);
						MainProductListing.ProductPager.setPagingEnabled(false);
						PhotoViewAttacher mAttacher = new PhotoViewAttacher(
								(ImageView) v);
						mAttacher.setZoomable(true);

						mAttacher
								.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

									@Override
									public void onPhotoTap(View view, float x,
														   float y) {
										ZoomEnable = false;
										pager.setEnabled(true);
										pager.setSwipeable(true);
										MainProductListing.ProductPager
												.setPagingEnabled(true);
										ll_page1_footer.setVisibility(View.VISIBLE);
										product.mIndicator.setVisibility(View.VISIBLE);
										product.mIndicator.setEnabled(true);
										PhotoViewAttacher mAttacherFalse = new PhotoViewAttacher(
												(ImageView) view);
										mAttacherFalse.setZoomable(false);

									}
								});
					}
				});
				((VerticalViewPager) container).addView(v, 0);
				return v;
			}

			@Override
			public void destroyItem(View collection, int position, Object view) {
				((VerticalViewPager) collection).removeView((View) view);
			}

			@Override
			public void finishUpdate(View arg0) {

			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {

			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View arg0) {

			}

		}

	}

	/**
	 * Image loader for this page, built in onCreate and copied into FirstFragment; the lifecycle
	 * methods below pause, resume and flush it.
	 */
	private ImageFetcher mimageBannerFetcher;

	/**
	 * Saves item so a recreated page can skip the network request and build its views right away.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("item", item);
	}

	/**
	 * Lets pending image loads end early and flushes the cache while the page is hidden; onResume
	 * allows loading again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mimageBannerFetcher.setPauseWork(false);
		mimageBannerFetcher.setExitTasksEarly(true);
		mimageBannerFetcher.flushCache();

	}

	/**
	 * Empties the image cache once the page is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mimageBannerFetcher.clearCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		mimageBannerFetcher.setExitTasksEarly(false);
	}

	/**
	 * Runs before onCreateView. It reads the host and id again, so they hold after recreation,
	 * restores item, and builds the fetcher with a quarter of the app's memory for its memory
	 * cache.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = (NavigationDrawer) getActivity();
		id = getArguments().getInt("itemId");
		if (savedInstanceState != null)
			item = (ItemDetails) savedInstanceState.getSerializable("item");

		// Initilize Image Loader
		ImageCache.ImageCacheParams cacheParamsBanner = new ImageCache.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParamsBanner.setMemCacheSizePercent(0.25f);

		mimageBannerFetcher = new ImageFetcher(getActivity(), 0);
		mimageBannerFetcher.setLoadingImage(R.drawable.logo1);
		mimageBannerFetcher.addImageCache(context
				.getSupportFragmentManager(), cacheParamsBanner);
		// Images are requested at screen width by 150 dp, for example 1080 by 300 px at density
		// 2.0.
		mimageBannerFetcher.setImageSize(
				getResources().getDisplayMetrics().widthPixels,
				DPtoPixel(150));

		super.onCreate(savedInstanceState);
	}

	/**
	 * Second outer page, where three tab labels switch a horizontal pager between description (0),
	 * reviews (1) and similar products (2).
	 */
	public static class SecondFragment extends Fragment implements View.OnClickListener {
		ViewPager pager;
		private ItemDetails item;
		private NavigationDrawer context;

		public SecondFragment() {
		}

		/**
		 * Copies only item and context; a system-recreated instance reads them from its parent in
		 * onCreateView instead.
		 */
		SecondFragment(SingleProductActivity product) {
			item = product.item;
			context = product.context;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			if (item == null) {
				// recreated by the system: its product page is its parent
				SingleProductActivity product = (SingleProductActivity) getParentFragment();
				item = product.item;
				context = product.context;
			}
			View v = inflater.inflate(
					R.layout.layout_product_details_fragment2, container, false);

			pager = (ViewPager) v
					.findViewById(R.id.ProductDetailsPager);

			v.findViewById(R.id.tv_description).setOnClickListener(this);
			v.findViewById(R.id.tv_related_product).setOnClickListener(this);
			v.findViewById(R.id.tv_review).setOnClickListener(this);
			DetailsPagerAdapter adapter = new DetailsPagerAdapter(
					getChildFragmentManager());
			pager.setAdapter(adapter);

			return v;
		}

			@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_description:
					pager.setCurrentItem(0);
					break;
				case R.id.tv_review:
					pager.setCurrentItem(1);
					break;
				case R.id.tv_related_product:
					pager.setCurrentItem(2);
					break;
				default:
					break;
			}
		}
			/**
			 * Builds the tab fragments from item's description, reviews and details; getCount
			 * keeps positions within 0 to 2, so the null branch is not reached.
			 */
			class DetailsPagerAdapter extends FragmentPagerAdapter {

			public DetailsPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int pos) {
				Fragment to_return = null;
				if (pos == 1) {
					to_return = new RatingsFragment(context,
							item.reviews_array, item.item_id);

				} else if (pos == 2) {
					to_return = new SimilarActivity(context, item);
				} else if(pos==0){
					to_return = new DescriptionFragment(context,
							item.detail_description);
					}

				return to_return;
			}

		}

	}


}
