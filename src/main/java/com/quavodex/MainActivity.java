/*
 * Builds a store home screen fragment from several shop API calls: the home screen, category,
 * manufacturer and special-items methods, each posted to Const.URL1 with language, format and
 * currency parameters. The home screen reply is parsed by HomePageParser into special banners,
 * popular category grids, hot deals and three slider images; category, manufacturer and
 * special-item replies fill horizontal strips through the inner adapters. The home screen,
 * manufacturer and special-item replies are kept in static strings, so a later instance of the
 * fragment reuses them instead of calling the server again. Clicks on any tile swap in another
 * fragment through the NavigationDrawer host or start a new activity.
 */
package com.quavodex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.quavodex.JSONParser.CategoryGetter;
import com.quavodex.JSONParser.HomePageParser;
import com.quavodex.JSONParser.ItemsInitiator;
import com.quavodex.JSONParser.Offer;
import com.quavodex.JSONParser.manufacturersGetter;
import com.quavodex.adapter.FeaturedProductAdapter;
import com.quavodex.model.Banner_images;
import com.quavodex.model.Category;
import com.quavodex.model.ExclusivesBanner;
import com.quavodex.model.HotDeal;
import com.quavodex.model.Item;
import com.quavodex.model.PopularCategory;
import com.quavodex.model.SpecialBannerlist;
import com.quavodex.model.manufacturers;
import com.quavodex.ui.CategorListPager;
import com.quavodex.ui.DirectCategoryProductListing;
import com.quavodex.utils.ImageCache;
import com.quavodex.utils.ImageFetcher;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Fragment {

	private View v;
	private ImageFetcher mimageBannerFetcher;
	/**
	 * Static, so the raw reply outlives this fragment; null or "" means it has not been fetched
	 * yet and getHomeScreen must post a request.
	 */
	private static String strHomeScreen = null;
	private static String strspecialproduct = null;
	private static String strManufacturer = null;
	private HomePageParser parser;
	/**
	 * Index of the highlighted category header, shared by every HeaderAdapter row through the
	 * outer instance; it starts at 0, so the first category is highlighted.
	 */
	private int SelectedItem = 0;
	private ImageView imgBanner1, imgBanner2, imgBanner3;
	private static final String IMAGE_CACHE_DIR = "extra_image";
	private HListView hlvHotDeal, hlvspecial, hlvManufacturer, hlvCategory;
	private String TAG = MainActivity.class.getSimpleName();
	private static final String strEnable = "1";
	/**
	 * Full display width in pixels, measured by mesureOfHListView; the three strip widths below
	 * are derived from it.
	 */
	private int windowWidth;
	public NavigationDrawer context;
	/**
	 * Per-strip usable widths (display width minus the strip's left and right padding), later
	 * divided to size items; they stay 0 until mesureOfHListView reaches its else branch.
	 */
	@SuppressWarnings("unused")
	private int hlvSpecialWidth = 0, hlvManufacturerWidth = 0, hlvHotDealWidth = 0;

	public MainActivity() {
	}

	/**
	 * With setNull true, the cached home screen and special-item replies are cleared so the next
	 * onCreateView refetches them; the manufacturer cache is not touched and is reused.
	 */
	public MainActivity(NavigationDrawer context, boolean setNull) {
		if (setNull) {
			strHomeScreen = null;
			strspecialproduct = null;
		}
		Log.d(TAG, "MainActivity");
		this.context = context;
		context.setActionBarTitle(context.getResources().getString(
				R.string.app_name));
		context.setBackIcon(View.GONE);
	}

	/**
	 * Requires the host activity, set in onCreate, which the fragment lifecycle runs before this
	 * method; the layout must be inflated and the strips found before getHomeScreen, because a
	 * cached reply is parsed synchronously and writes into these views.
	 */
	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context.setActionBarTitle(context.getResources().getString(
				R.string.app_name));
		context.setBackIcon(View.GONE);
		v = inflater.inflate(R.layout.intro, container, false);
		hlvManufacturer = (HListView) v.findViewById(R.id.hlv_manufacturer);
		hlvHotDeal = (HListView) v.findViewById(R.id.hlv_hotdeal);
		hlvspecial = (HListView) v.findViewById(R.id.hlv_special_product);
		hlvCategory = (HListView) v.findViewById(R.id.hlv_category);
		imgBanner1 = (ImageView) v.findViewById(R.id.imgBanner1);
		imgBanner2 = (ImageView) v.findViewById(R.id.imgBanner2);
		imgBanner3 = (ImageView) v.findViewById(R.id.imgBanner3);
		// When the reply is already cached this fills the whole screen at once; otherwise the
		// views stay empty until the network callback runs.
		getHomeScreen();
		mesureOfHListView();
		return v;
	}

	/**
	 * Uses the cached reply when it holds text, else posts KanCart.HomeScreen.Get and, on success,
	 * caches the body and calls initHomeScreen; on failure nothing is cached, so the next view
	 * creation tries again.
	 */
	private void getHomeScreen() {
		boolean isNull = false;
		if (strHomeScreen != null) {
			if (strHomeScreen.equals(""))
				isNull = true;
			else
				initHomeScreen();
		} else
			isNull = true;

		if (isNull) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.HomeScreen.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(
					Const.URL1, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							try {

								String res = new String(response);
								// Cached before parsing, so even if initHomeScreen throws, the
								// reply is kept and later instances parse it without a request.
								strHomeScreen = res;

								initHomeScreen();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}

						@Override
						public void onFinish() {
						}
					});

		} else
			Log.d(TAG, "strHomeScreen : not null");
	}

	/**
	 * The parser must be built first because the four section builders read it; initCategory
	 * always issues a fresh request, while the manufacturer and special-item loaders use their own
	 * caches. InitHotDeal can run mesureOfHListView before the manufacturer and special-item
	 * adapters read the strip widths.
	 */
	private void initHomeScreen() {
		parser = new HomePageParser(context, strHomeScreen);
		initSpecialBanner();
		initPopularCategory();
		InitHotDeal();
		InitSlider();
		initCategory();
		getManufacturer();
		getSpecialproduct();
	}

	/**
	 * Not cached: every call posts KanCart.Category.Get and only fills the header strip when the
	 * reply's "result" field is exactly "success".
	 */
	private void initCategory() {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Category.Get");
		params.put("language", Const.strLanguage);
		Log.d(TAG, "strLanguage " + Const.strLanguage);

		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(
				Const.URL1, params,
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
								// The returned object is unused, but getJSONObject throws when
								// "info" is missing, so such a reply falls into the catch and the
								// strip gets no adapter.
								jobj.getJSONObject("info");

								ArrayList<Category> categories = new CategoryGetter(
										context).getCategories(res);
								hlvCategory.setAdapter(new HeaderAdapter(
										categories));

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}

					@Override
					public void onFinish() {
					}
				});

	}

	/**
	 * Horizontal strip of top-level category names; the highlighted entry is taken from the outer
	 * SelectedItem field rather than stored here.
	 */
	private class HeaderAdapter extends BaseAdapter {
		private ArrayList<Category> CategortList;

		public HeaderAdapter(ArrayList<Category> CategortList) {
			this.CategortList = CategortList;

		}

		@Override
		public int getCount() {
			return CategortList.size();
		}

		/**
		 * Same effect as tapping a header without opening a new screen: moves the highlight and
		 * forces every row to be rebuilt.
		 */
		public void UpdateStep(int pos) {
			SelectedItem = pos;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;

			// A new row is inflated on every call and convertView is ignored, so a row that loses
			// the highlight comes back plain without an else branch resetting its line and colour.
			v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.layout_single_category_header, null, false);
			((TextView) v.findViewById(R.id.tv_StepName))
					.setText(CategortList.get(position).name);

			// UPDATE STEP
			if (position == SelectedItem) {
				v.findViewById(R.id.white_line).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tv_StepName)).setTextColor(context.getResources().getColor(R.color.primary_blue));
			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectedItem = position;
					notifyDataSetChanged();
					// A category with subcategories opens the pager of its children at this
					// position; one with none goes straight to the product listing for its cid.
					if (CategortList.get(position).categories.size() != 0)
						context.setFragment(new CategorListPager(context,
								CategortList.get(position),
								CategortList.get(position).name, position));
					else
						context.setFragment(new DirectCategoryProductListing(
								context, CategortList.get(position).cid,
								CategortList.get(position).name));
				}

			});

			return v;
		}

	}

	/**
	 * The section is shown only when the status string equals "1"; with any other value the list
	 * is hidden, and with a null exclusives list it stays visible but empty.
	 */
	private void initSpecialBanner() {
		SpecialBannerlist specialBanners = parser.getSpecialBannerlist();
		if (specialBanners.status.equals(strEnable)) {
			v.findViewById(R.id.lvSpecial).setVisibility(View.VISIBLE);
			ListView lvBanner = (ListView) v.findViewById(R.id.lvSpecial);

			if (specialBanners.exclusives != null) {
				lvBanner.setAdapter(new SpecialBannerAdapter(
						specialBanners.exclusives, specialBanners.label));
				// Called after setAdapter because the height is computed from the adapter's own
				// rows.
				getListViewSize(lvBanner);

			}

		} else
			v.findViewById(R.id.lvSpecial).setVisibility(View.GONE);

	}

	/**
	 * Both grids use the same adapter class; the boolean picks the grid row layout for the first
	 * and the list row layout for the second, and a null list leaves that grid without an adapter.
	 */
	private void initPopularCategory() {
		PopularCategory popularCategories = parser.getPopularCategories();

		GridView gvpopulatCategory = (GridView) v
				.findViewById(R.id.grid_category);
		GridView lvPopulatCategory = (GridView) v
				.findViewById(R.id.popoulat_category_list);

		if (popularCategories.popular_categories_grid != null) {
			gvpopulatCategory
					.setAdapter(new PopularCategoryAdapter(
							popularCategories.popular_categories_grid, true));
			getGridViewSize(gvpopulatCategory);
		}
		if (popularCategories.popular_categories_list != null) {

			lvPopulatCategory.setAdapter(new PopularCategoryAdapter(
					popularCategories.popular_categories_list, false));
			getGridViewSize(lvPopulatCategory);
		}
	}

	/**
	 * Hot deals are shown only when the status is "1"; the item width is a third of the usable
	 * strip width, so three products fit across, e.g. 1080 px with no padding gives 360 px each.
	 */
	private void InitHotDeal() {

		HotDeal HDeal = parser.getHotDeal();
		if (HDeal.status.equals(strEnable)) {
			// Measured here as well as in onCreateView because a cached home screen reaches this
			// point before onCreateView's own measuring call.
			mesureOfHListView();
			if (HDeal.products != null) {
				hlvHotDeal.setAdapter(new FeaturedProductAdapter(context,
						HDeal.products, hlvHotDealWidth / 3, mimageBannerFetcher));
			}

		} else
			hlvHotDeal.setVisibility(View.GONE);

	}

	/**
	 * Rows of the special banner list; each row carries one image and opens the banner's category
	 * under the shared section label.
	 */
	private class SpecialBannerAdapter extends BaseAdapter {
		ArrayList<ExclusivesBanner> banners;
		String lable;

		public SpecialBannerAdapter(ArrayList<ExclusivesBanner> banners,
				String lable) {
			this.banners = banners;
			this.lable = lable;
		}

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View v;

			v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_special_banner, null, false);
			ImageView imgOffer = (ImageView) v
					.findViewById(R.id.imgSpecialBanner);
			// Picasso is asked to load only a non-empty URL, so a banner without an image keeps
			// the layout's default content.
			if (!banners.get(position).image.equals("")) {
				Picasso.with(context).load(banners.get(position).image)
						.into(imgOffer);
			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.setFragment(new DirectCategoryProductListing(
							context, banners.get(position).cat_id, lable));
				}

			});
			return v;
		}
	}

	/**
	 * Sizes a ListView to show all its rows at once by measuring each row view unconstrained; e.g.
	 * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. With zero rows the loop
	 * adds nothing and size - 1 is -1, giving minus one divider height.
	 */
	private static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {

			return;
		}

		// set listAdapter in loop for getting final size
		int totalHeight = 0;
		int size = myListAdapter.getCount();
		for (int i = 0; i < size; i++) {
			View listItem = myListAdapter.getView(i, null, myListView);
			// A measure spec of 0 is UNSPECIFIED mode, so each row reports the height it wants
			// rather than one limited by the list.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight + (myListView.getDividerHeight() * (size - 1));
		myListView.setLayoutParams(params);
	}

	/**
	 * Same idea for a GridView, counting the measured height of the first item in each row only.
	 */
	public void getGridViewSize(GridView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {

			return;
		}

		// set listAdapter in loop for getting final size; two items per row
		Log.i("getGridViewSize", "size : " + myListAdapter.getCount());
		int totalHeight = 0;
		int position = 0;
		int rowcount = 0;
		for (position = 0; position < myListAdapter.getCount(); position++) {
			View listItem = myListAdapter.getView(position, null, myListView);
			listItem.measure(0, 0);
			// Only even positions start a row: with 5 items, positions 0, 2 and 4 are summed,
			// rowcount becomes 3, and 10 × 2 = 20 px of row spacing is added.
			if (position % 2 == 0) {
				rowcount++;
				totalHeight += listItem.getMeasuredHeight();
				Log.i("getGridViewSize", "Total Height : " + totalHeight);
			}

		}
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// The 10 is a fixed pixel gap per row boundary, not converted from dp.
		params.height = totalHeight + (10 * (rowcount - 1));
		myListView.setLayoutParams(params);
		// print height of adapter on log
		Log.i("height of GRiditem:", String.valueOf(totalHeight));
	}

	/**
	 * Fills the three fixed slider images from the first three parsed banners; each slot is
	 * guarded by both list size and a null entry, so fewer banners leave the later slots untouched
	 * and without a click listener.
	 */
	private void InitSlider() {

		// a slide the shop does not send leaves its image empty and without a link
		if (parser.getBannerImages().size() > 0 && parser.getBannerImages().get(0) != null) {
			Picasso.with(context).load(parser.getBannerImages().get(0).image)
					.into(imgBanner1);
			imgBanner1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.setFragment(new DirectCategoryProductListing(context,
							parser.getBannerImages().get(0).link, parser
									.getBannerImages().get(0).title));
				}
			});
		}

		if (parser.getBannerImages().size() > 1 && parser.getBannerImages().get(1) != null) {

			Picasso.with(context).load(parser.getBannerImages().get(1).image)
					.into(imgBanner2);
			imgBanner2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.setFragment(new DirectCategoryProductListing(context,
							parser.getBannerImages().get(1).link, parser
									.getBannerImages().get(1).title));
				}
			});
		}

		if (parser.getBannerImages().size() > 2 && parser.getBannerImages().get(2) != null) {
			Picasso.with(context).load(parser.getBannerImages().get(2).image)
					.into(imgBanner3);
			imgBanner3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.setFragment(new DirectCategoryProductListing(context,
							parser.getBannerImages().get(2).link, parser
									.getBannerImages().get(2).title));
				}
			});
		}

	}

	/**
	 * Serves both popular category grids; rows show name, optional item count and image, and open
	 * that category's product listing on click.
	 */
	private class PopularCategoryAdapter extends BaseAdapter {
		private ArrayList<Offer> items;
		private boolean isGrid;

		public PopularCategoryAdapter(ArrayList<Offer> items, boolean isGrid) {
			this.isGrid = isGrid;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View v;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (isGrid)
				v = inflater.inflate(
						R.layout.single_popularcategory_layout_grid, null,
						false);
			else
				v = inflater.inflate(
						R.layout.single_popularcategory_layout_list, null,
						false);

			((TextView) v.findViewById(R.id.tv_offer)).setText(items
					.get(position).name);
			// A null count hides the count text instead of showing "null Items".
			if (items.get(position).total_product != null) {

				((TextView) v.findViewById(R.id.tvshop_single_price1))
						.setText(items.get(position).total_product + " Items");
			} else {
				((TextView) v.findViewById(R.id.tvshop_single_price1))
						.setVisibility(View.GONE);
			}

			String strImg = items.get(position).image;

			ImageView imgOffer = (ImageView) v.findViewById(R.id.img_offer);
			// The logo drawable shows while Picasso loads the image or if loading fails.
			Picasso.with(context).load(strImg).placeholder(R.drawable.logo1)
					.into(imgOffer);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View thisv) {

					context.setFragment(new DirectCategoryProductListing(
							context, items.get(position).cat_id, items
									.get(position).name));
				}
			});

			return v;
		}

	}

	/**
	 * Reads the full screen size; on releases up to HONEYCOMB_MR2 only windowWidth is set and the
	 * strip widths keep their earlier values.
	 */
	@SuppressLint("NewApi")
	private void mesureOfHListView() {
		Display display = context.getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {

			windowWidth = display.getWidth();
		} else {

			Point size = new Point();
			display.getRealSize(size);

			windowWidth = size.x;
			Log.d(TAG, "windowWidth" + windowWidth);
			// Subtracting the strips' padding gives the width actually available to items, which
			// the adapters divide into fixed slots.
			hlvHotDealWidth = windowWidth - hlvHotDeal.getPaddingLeft()
					- hlvHotDeal.getPaddingRight();
			hlvManufacturerWidth = windowWidth
					- hlvManufacturer.getPaddingLeft()
					- hlvManufacturer.getPaddingRight();
			hlvSpecialWidth = windowWidth - hlvspecial.getPaddingLeft()
					- hlvspecial.getPaddingRight();
		}
	}

	/**
	 * Converts dp to pixels with the system display density, truncating the fraction; e.g. 150 dp
	 * at density 2.0 gives 300 px.
	 */
	private int DPtoPixel(int dp) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	/**
	 * Paired with onResume: the fetcher is told to stop its tasks early while the fragment is
	 * paused and to resume them afterwards, and its cache is flushed each time.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mimageBannerFetcher.setPauseWork(false);
		mimageBannerFetcher.setExitTasksEarly(true);
		mimageBannerFetcher.flushCache();
	}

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
	 * Sets up the banner image fetcher that onPause, onResume, onDestroy and the manufacturer and
	 * special-item adapters use, so it must run before any of those; context is taken from the
	 * activity because the no-argument constructor leaves it null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = (NavigationDrawer) getActivity();
		ImageCache.ImageCacheParams cacheParamsBanner = new ImageCache.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		// Set memory cache to 25% of mem class
		cacheParamsBanner.setMemCacheSizePercent(0.25f);
		// img Fetcher

		mimageBannerFetcher = new ImageFetcher(getActivity(), 0);
		mimageBannerFetcher.setLoadingImage(R.drawable.logo1);
		mimageBannerFetcher.addImageCache(context.getSupportFragmentManager(),
				cacheParamsBanner);
		// Requested image size is the screen width by 150 dp, converted with DPtoPixel.
		mimageBannerFetcher.setImageSize(getResources().getDisplayMetrics().widthPixels,
				DPtoPixel(150));

		// End Image Cache Code

		super.onCreate(savedInstanceState);
	}

	/**
	 * Same cache-or-fetch pattern as getHomeScreen, for KanCart.Manufacturer.Get; the reply is
	 * stored in the static strManufacturer before parsing.
	 */
	private void getManufacturer() {
		boolean isNull = false;
		if (strManufacturer != null) {
			if (strManufacturer.equals(""))
				isNull = true;
			else
				initManufacturer();
		} else
			isNull = true;

		if (isNull) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Manufacturer.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(
					Const.URL1, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							try {

								String res = new String(response);
								strManufacturer = res;

								initManufacturer();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}

						@Override
						public void onFinish() {
						}
					});

		}
	}

	/**
	 * Manufacturer tiles get a third of the strip width each, so three fit across; the width is
	 * whatever mesureOfHListView last stored, 0 if it has not run.
	 */
	private void initManufacturer() {

		ArrayList<manufacturers> manufacturer = new manufacturersGetter()
				.getManufacturers(strManufacturer);

		ManufacturerAdapter adapter = new ManufacturerAdapter(manufacturer,
				hlvManufacturerWidth / 3);

		hlvManufacturer.setAdapter(adapter);
	}

	/**
	 * Horizontal strip of manufacturer logos, each sized to the fixed width passed in and opening
	 * that manufacturer's latest products on tap.
	 */
	public class ManufacturerAdapter extends BaseAdapter {
		ArrayList<manufacturers> item = new ArrayList<manufacturers>();
		private int selectedItem;
		private int Screensize;

		public ManufacturerAdapter(ArrayList<manufacturers> manufacturerList, int Screensize) {
			this.Screensize = Screensize;
			this.item = manufacturerList;
		}

		public int getCount() {
			return item.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater layout = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layout.inflate(R.layout.single_thumbnail_color_item, null,
					false);

			// Fixed-width layout params make every tile the same width regardless of the image's
			// size.
			v.setLayoutParams(new AbsHListView.LayoutParams(Screensize,
					AbsHListView.LayoutParams.WRAP_CONTENT));

			ImageView image = (ImageView) v
					.findViewById(R.id.ivSingleThumbNail_image);

			// A null image name skips loading, so the tile keeps the fetcher's loading image, if
			// any, or stays empty.
			String image_name = item.get(position).manufacturers_image;
			if (image_name != null)
				mimageBannerFetcher.loadImage(Const
						.convertImage(item.get(position).manufacturers_image),
						image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedItem = position;
					Fragment frgment = new LatestProductsActivity(context,
							item.get(position).manufacturers_id, item.get(
									position).manufacturers_name);
					context.setFragment(frgment);
				}
			});
			return v;
		}

	}

	/**
	 * Horizontal strip of special-offer products, each tile half the usable strip width, showing
	 * image, title and price in the current currency.
	 */
	public class SpecialProduct extends BaseAdapter {
		ArrayList<Item> item = new ArrayList<Item>();
		private int Screensize;

		public SpecialProduct(ArrayList<Item> specialProduct, int Screensize) {
			this.item = specialProduct;
			this.Screensize = Screensize;
		}

		public int getCount() {
			return item.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater layout = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layout.inflate(R.layout.single_special_item_listview,
					null, false);

			ImageView image = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			if (item.get(position).thumbnail_pic_url != null)
				mimageBannerFetcher
						.loadImage(Const.convertImage(item.get(position).thumbnail_pic_url),
								image);
			TextView name = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			name.setText(item.get(position).item_title);
			TextView price = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			price.setText(Html.fromHtml(Const.strCurrency
					+ Const.format.format(item.get(position).price)));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping any tile passes the ids and titles of the whole list plus the tapped
					// position, so the product pager can open on this item and page through its
					// neighbours in the same order.
					int[] ProductIdArray = new int[item.size()];
					String ProductNameArray[] = new String[item.size()];
					for (int i = 0; i < item.size(); i++) {
						ProductIdArray[i] = item.get(i).item_id;
						ProductNameArray[i] = item.get(i).item_title;
					}
					Intent intent = new Intent(context,
							NavigationDrawer.class);
					Bundle b = new Bundle();
					// The activity code tells NavigationDrawer to open the product list pager
					// rather than its default screen.
					b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
					b.putInt("SelectedProductPage", position);
					b.putIntArray("ProductIdArray", ProductIdArray);
					b.putStringArray("ProductNameArray", ProductNameArray);
					intent.putExtras(b);
					context.startActivity(intent);

				}
			});
			v.setLayoutParams(new AbsHListView.LayoutParams(Screensize,
					AbsHListView.LayoutParams.WRAP_CONTENT));
			return v;
		}

	}

	/**
	 * Same cache-or-fetch pattern for KanCart.SpecialItems.Get, cached in strspecialproduct, which
	 * the setNull constructor clears.
	 */
	private void getSpecialproduct() {
		boolean isNull = false;
		if (strspecialproduct != null) {
			if (strspecialproduct.equals(""))
				isNull = true;
			else
				initSpecialProduct();
		} else
			isNull = true;

		if (isNull) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.SpecialItems.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(
					Const.URL1, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							try {

								String res = new String(response);
								Log.d(TAG, "special product" + res);
								strspecialproduct = res;
								initSpecialProduct();

							} catch (Exception e) {
								e.printStackTrace();

							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}

						@Override
						public void onFinish() {
						}
					});

		}
	}

	/**
	 * Parses the cached special-item reply and gives each product half the usable strip width, so
	 * two fit across; e.g. 1080 px with no padding gives 540 px tiles.
	 */
	private void initSpecialProduct() {
		ArrayList<Item> item = new ItemsInitiator()
				.getSpecialProduct(strspecialproduct);
		SpecialProduct sadapter = new SpecialProduct(item, hlvSpecialWidth / 2);
		hlvspecial.setAdapter(sadapter);
	}

}
