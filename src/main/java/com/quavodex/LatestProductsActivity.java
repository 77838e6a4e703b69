/*
 * Fetches one manufacturer's products over HTTP and shows them in a ListView, either one item per
 * row or two per row, depending on the global Const.VIEW_TYPE. onCreate reads the manufacturer id
 * and name from the arguments and builds the image fetcher, and onCreateView either starts the
 * request or rebinds items already loaded. The response handler stores the parsed items, attaches
 * ShopItemsAdapter, installs the grid/list toggle and swaps in a scroll listener that slides the
 * footer. Tapping a cell opens NavigationDrawer with the ids and titles of every loaded item plus
 * the tapped index. The remaining lifecycle methods pause, flush and clear the image fetcher's
 * cache.
 */
package com.quavodex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ItemsInitiator;
import com.quavodex.model.Item;
import com.quavodex.utils.ImageCache;
import com.quavodex.utils.ImageFetcher;
import com.quavodex.utils.Utils;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class LatestProductsActivity extends Fragment implements View.OnClickListener
{
	/**
	 * Set both by the argument constructor and again in onCreate from getActivity(), so it is
	 * filled even when the system recreates the fragment through the empty constructor. It is used
	 * to inflate rows and to start activities.
	 */
	public NavigationDrawer context;

	private String TAG = LatestProductsActivity.class.getSimpleName();

	/**
	 * Stays null until a request succeeds, and onCreateView uses that null to decide whether to
	 * fetch again or only rebind.
	 */
	private ArrayList<Item> items;
	private String manufacturerID,name;
	private ShopItemsAdapter shopItemsAdapter;

	private LinearLayout LLViewType;
	private ListView lvShopItems;
	private ProgressBar progressBar;
	private TextView tvEmpty;

	private TextView tvViewType;

	private ImageView IVViewType;

	private static final String IMAGE_CACHE_DIR = "extra_image";
	/**
	 * Created in onCreate, so every later lifecycle method and the adapter rely on onCreate having
	 * run first.
	 */
	private ImageFetcher mimageBannerFetcher;

	private LinearLayout LLFooter;

	/**
	 * Keeps the toggle listener built in getItems so a recreated view can reattach it without a
	 * new request.
	 */
	private View.OnClickListener viewTypeListener;

	/**
	 * Reads Const.VIEW_TYPE on every call, so flipping that static and calling
	 * notifyDataSetChanged is enough to switch layouts.
	 */
	public class ShopItemsAdapter extends BaseAdapter
	{
		ArrayList<Item> items;

		public ShopItemsAdapter(ArrayList<Item> items)
		{
			this.items = items;
		}

		@Override
		public boolean isEmpty()
		{
			return super.isEmpty();
		}

		// The grid view shows two items per row
		@Override
		public int getCount()
		{
			if (Const.VIEW_TYPE == Const.GRIDVIEW)
			{
				// An odd count needs one extra half-filled row, so 5 items give 5 / 2 + 1 = 3 rows
				// and 4 items give 2. Any VIEW_TYPE other than grid or list yields 0 rows.
				if (items.size() % 2 == 1)
				{
					return items.size() / 2 + 1;
				}
				else
				{
					return items.size() / 2;
				}

			}
			else
			{
				if (Const.VIEW_TYPE == Const.LISTVIEW)
				{
					return items.size();
				}
			}
			return 0;

		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Stays null only when VIEW_TYPE matches neither mode, and getCount then reports zero
			// rows.
			View v = null;
			if (Const.VIEW_TYPE == Const.GRIDVIEW)
			{
				v = getGridView(position, convertView, parent);
			}
			else
			{
				if (Const.VIEW_TYPE == Const.LISTVIEW)
				{
					v = getListView(position, convertView, parent);
				}
			}

			return v;
		}

		/**
		 * Grid row n shows items 2n and 2n + 1, so row 2 holds items 4 and 5. convertView is not
		 * reused, and a new layout is inflated for every row.
		 */
		private View getGridView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_gridview, null, false);

			LinearLayout llSingleItemCol1 = (LinearLayout) v.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
			TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);

			LinearLayout llSingleItemCol2 = (LinearLayout) v.findViewById(R.id.llsingle_item_col2);
			ImageView ivImage2 = (ImageView) v.findViewById(R.id.ivshop_single_image2);
			TextView tvName2 = (TextView) v.findViewById(R.id.tvshop_single_name2);
			TextView tvPrice2 = (TextView) v.findViewById(R.id.tvshop_single_price2);

			llSingleItemCol1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Every loaded item's id and title go along so the opened pager can move
					// through the whole list, not only the tapped product.
					int[] ProductIdArray = new int[items.size()];
					String[] ProductNameArray = new String[items.size()];
					for (int i = 0; i < items.size(); i++)
					{
						ProductIdArray[i] = items.get(i).item_id;
						ProductNameArray[i] = items.get(i).item_title;
					}

					Intent intent = new Intent(context, NavigationDrawer.class);
					Bundle b = new Bundle();
					// ACTIVITY_PRODUCT_LIST_PAGER is read by NavigationDrawer to choose the screen
					// it opens.
					b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
					// The left cell's item index is twice the row, so tapping the left cell of row
					// 3 opens page 6.
					b.putInt("SelectedProductPage", position * 2);
					b.putIntArray("ProductIdArray", ProductIdArray);
					b.putStringArray("ProductNameArray", ProductNameArray);
					intent.putExtras(b);

					context.startActivity(intent);

				}
			});

			String name = items.get(position * 2).item_title;
			tvName1.setText(name);

			tvPrice1.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position * 2).price)));

			String image_name1 = items.get(position * 2).thumbnail_pic_url;
			// When the current price differs from the original, the original is shown struck
			// through beside it. The dprice view stays in its layout default state otherwise.
			if (items.get(position * 2).price != items.get(position * 2).original_price)
			{
				TextView tvDPrice1 = (TextView) v.findViewById(R.id.tvshop_single_dprice1);
				tvDPrice1.setPaintFlags(tvDPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvDPrice1.setVisibility(View.VISIBLE);
				tvDPrice1.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(items.get(position * 2).original_price)));
				tvPrice1.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position * 2).price)));
			}

			if (image_name1 != null)
			{
				mimageBannerFetcher.loadImage(Const.convertImage(image_name1), ivImage1);
			}

			// i equals the size only on the last row of an odd count. For example, 5 items on row
			// 2 give i = 5, and the right cell gets no data or click handler.
			int i = (position * 2) + 1;
			if (i != items.size())
			{
				name = items.get((position * 2) + 1).item_title;
				tvName2.setText(name);
				tvPrice2.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(items.get((position * 2) + 1).price)));
				String image_name2 = items.get((position * 2) + 1).thumbnail_pic_url;

				if (items.get((position * 2) + 1).original_price != items.get((position * 2) + 1).price)
				{
					TextView tvDPrice2 = (TextView) v.findViewById(R.id.tvshop_single_dprice2);

					tvDPrice2.setPaintFlags(tvDPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvDPrice2.setVisibility(View.VISIBLE);
					tvDPrice2.setText(Html.fromHtml(Const.strCurrency
							+ Const.format.format(items.get((position * 2) + 1).original_price)));
					tvPrice2.setText(Html.fromHtml(Const.strCurrency
							+ Const.format.format(items.get((position * 2) + 1).price)));
				}
				if (image_name2 != null)
				{
					mimageBannerFetcher.loadImage(Const.convertImage(image_name2), ivImage2);
				}

				llSingleItemCol2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						int[] ProductIdArray = new int[items.size()];
						String[] ProductNameArray = new String[items.size()];
						for (int i = 0; i < items.size(); i++)
						{
							ProductIdArray[i] = items.get(i).item_id;
							ProductNameArray[i] = items.get(i).item_title;
						}

						Intent intent = new Intent(context, NavigationDrawer.class);
						Bundle b = new Bundle();
						b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
						// The right cell's index is one past the left, so row 3's right cell opens
						// page 7.
						b.putInt("SelectedProductPage", (position * 2) + 1);
						b.putIntArray("ProductIdArray", ProductIdArray);
						b.putStringArray("ProductNameArray", ProductNameArray);
						intent.putExtras(b);

						context.startActivity(intent);

					}
				});
			}

			// The same last-odd-row case as above. INVISIBLE, unlike GONE, keeps the empty cell's
			// space in the row.
			if (position == items.size() / 2 && items.size() % 2 == 1)
			{
				llSingleItemCol2.setVisibility(View.INVISIBLE);
			}
			return v;
		}

		/**
		 * Rows map one to one onto items, so position is used directly as the item index and as
		 * the page to open.
		 */
		private View getListView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.shop_single_item_listview, null, false);

			LinearLayout llSingleItemCol1 = (LinearLayout) v.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
			TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);

			llSingleItemCol1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					int[] ProductIdArray = new int[items.size()];
					String[] ProductNameArray = new String[items.size()];
					for (int i = 0; i < items.size(); i++)
					{
						ProductIdArray[i] = items.get(i).item_id;
						ProductNameArray[i] = items.get(i).item_title;
					}

					Intent intent = new Intent(context, NavigationDrawer.class);
					Bundle b = new Bundle();
					b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
					b.putInt("SelectedProductPage", position);
					b.putIntArray("ProductIdArray", ProductIdArray);
					b.putStringArray("ProductNameArray", ProductNameArray);
					intent.putExtras(b);

					context.startActivity(intent);

				}
			});

			String name = items.get(position).item_title;
			tvName1.setText(name);

			tvPrice1.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position).price)));

			String image_name1 = items.get(position).thumbnail_pic_url;
			if (items.get(position).original_price != items.get(position).price)
			{
				TextView tvDPrice1 = (TextView) v.findViewById(R.id.tvshop_single_dprice1);

				tvDPrice1.setPaintFlags(tvDPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvDPrice1.setVisibility(View.VISIBLE);
				tvDPrice1.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(items.get(position).original_price)));
				tvPrice1.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position).price)));
			}

			if (image_name1 != null)
			{
				mimageBannerFetcher.loadImage(Const.convertImage(image_name1), ivImage1);
			}
			return v;
		}
	}

	public LatestProductsActivity() {
	}

	/**
	 * Stores manufacturerID and name in the arguments so onCreate can restore them after the
	 * system recreates the fragment. It sets the action bar title at once, falling back to the app
	 * name when name is null.
	 */
	public LatestProductsActivity(NavigationDrawer context, String manufacturerID, String name)
	{
		Bundle args = new Bundle();
		args.putString("manufacturerID", manufacturerID);
		args.putString("name", name);
		setArguments(args);
		this.context = context;
		this.name = name;
		this.manufacturerID = manufacturerID;
		if (this.name != null)
		{
			context.setActionBarTitle(this.name);
		}
		else
		{
			context.setActionBarTitle(context.getResources().getString(R.string.app_name));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.shop1, container, false);

		// Reapplied on every view creation because the title may have changed while this
		// fragment's view was gone.
		if (name != null)
		{
			context.setActionBarTitle(name);
		}
		context.setBackIcon(View.VISIBLE);

		LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
		lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
		tvViewType = (TextView) v.findViewById(R.id.tv_view_type);
		IVViewType = (ImageView) v.findViewById(R.id.img_view_type);
		tvEmpty = (TextView) v.findViewById(R.id.empty);
		LLFooter = (LinearLayout) v.findViewById(R.id.footer_layout);

		// The fragment's own onClick is attached first. The toggle listener later replaces it,
		// either in getItems or in the rebind branch below.
		v.findViewById(R.id.ll_view_type).setOnClickListener(this);

		// Sorting and filtering are hidden on this screen.
		v.findViewById(R.id.ll_sort).setVisibility(View.GONE);
		v.findViewById(R.id.ll_filter).setVisibility(View.GONE);

		try
		{
			// On first creation items is null and a request starts. When the view is rebuilt with
			// items kept, the list is rebound without network traffic.
			if (items == null)
			{
				getItems();
			}
			else
			{
				initListview();
				// viewTypeListener is still null if the earlier response was empty, which leaves
				// the toggle with no listener.
				LLViewType.setOnClickListener(viewTypeListener);
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "Exception :: " + e.toString());
		}

		lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				// Image loading pauses during a fling only before Honeycomb. This listener is
				// later replaced by the footer listener set in getItems.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					if (!Utils.hasHoneycomb())
					{
						mimageBannerFetcher.setPauseWork(true);
					}
				}
				else
				{
					mimageBannerFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}

		});

		return v;
	}

	private void initListview()
	{
		// With no items the adapter is removed instead of binding an empty ShopItemsAdapter.
		if (items.size() == 0)
		{
			lvShopItems.setAdapter(null);
		}
		else
		{
			shopItemsAdapter = new ShopItemsAdapter(items);
			lvShopItems.setAdapter(shopItemsAdapter);
		}
	}

	private void getItems()
	{
		// The request posts form parameters with an empty category and the stored manufacturer id,
		// asking for JSON in the configured language and currency.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Items.Get");
		params.put("cid", "");
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		params.put("client", "mobilesite");
		params.put("manufacturers_id", manufacturerID);
		AppController.getInstance().client.post(Const.URL1, params,
				new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response)
					{

						try
						{
							// The response bytes are decoded with the platform default charset
							// before parsing.
							String res = new String(response);
							ItemsInitiator itemInit = new ItemsInitiator();
							items = itemInit.getItems(res);

							// An empty result shows tvEmpty through the ListView's empty-view
							// mechanism.
							if (items.size() == 0)
							{
								lvShopItems.setEmptyView(tvEmpty);
								lvShopItems.setAdapter(null);
							}
							else
							{

								// The icon shows the mode a tap would switch to, so grid mode
								// shows the list icon.
								if (Const.VIEW_TYPE == Const.GRIDVIEW)
								{
									IVViewType.setImageResource(R.drawable.ic_list);
								}
								else
								{
									if (Const.VIEW_TYPE == Const.LISTVIEW)
									{
										IVViewType.setImageResource(R.drawable.ic_gridview);
									}
								}

								// The assignment also stores the listener in viewTypeListener, so
								// onCreateView can reattach it after the view is rebuilt.
								LLViewType.setOnClickListener(viewTypeListener = new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										// Toggling changes the static Const.VIEW_TYPE, which every
										// reader of that field sees. notifyDataSetChanged then
										// reruns getCount and getView in the new mode.
										if (shopItemsAdapter.getCount() != 0)
										{
											if (Const.VIEW_TYPE == Const.GRIDVIEW)
											{
												Const.VIEW_TYPE = Const.LISTVIEW;
												IVViewType.setImageResource(R.drawable.ic_gridview);
												tvViewType.setText(getResources().getString(R.string.grid));
											}
											else
											{
												Const.VIEW_TYPE = Const.GRIDVIEW;
												IVViewType.setImageResource(R.drawable.ic_list);
												tvViewType.setText(getResources().getString(R.string.list));
											}
											shopItemsAdapter.notifyDataSetChanged();
										}
									}
								});

								shopItemsAdapter = new ShopItemsAdapter(items);
								lvShopItems.setAdapter(shopItemsAdapter);

								// Slides the footer out when scrolling down and back in when scrolling up
								lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener()
								{
									// mLastFirstVisibleItem starts at 0. ScrollType starts at 3,
									// which means neither direction yet, so the first movement
									// either way animates. 1 marks scrolling down (footer hidden)
									// and 0 marks scrolling up (footer shown).
									private int mLastFirstVisibleItem;
									private int ScrollType = 3;
									TranslateAnimation translateAnimationHideFooter, translateAnimationShowFooter;

									@Override
									public void onScrollStateChanged(AbsListView absListView, int scrollState)
									{

									}

									@Override
									public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
											int totalItemCount)
									{
										// onScroll fires many times per gesture. The ScrollType
										// checks start each animation only once per change of
										// direction, not on every callback.
										final int currentFirstVisibleItem = lvShopItems.getFirstVisiblePosition();
										if (currentFirstVisibleItem > mLastFirstVisibleItem)
										{
											if (ScrollType != 1)
											{
												Log.d(TAG, "Scrolling down");
												// Moves the footer down by its own full height over
												// 500 ms. View animations do not change layout, so
												// onAnimationEnd sets GONE to make the hide last.
												translateAnimationHideFooter = new TranslateAnimation(
														Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
														0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
														Animation.RELATIVE_TO_SELF, 1.0f);
												translateAnimationHideFooter.setDuration(500);

												LLFooter.startAnimation(translateAnimationHideFooter);

												translateAnimationHideFooter.setAnimationListener(new Animation.AnimationListener()
												{

													@Override
													public void onAnimationStart(Animation animation)
													{

													}

													@Override
													public void onAnimationRepeat(Animation animation)
													{

													}

													@Override
													public void onAnimationEnd(Animation animation)
													{

														LLFooter.setVisibility(View.GONE);
													}
												});

											}

											ScrollType = 1;
										}
										else if (currentFirstVisibleItem < mLastFirstVisibleItem)
										{
											if (ScrollType != 0)
											{
												Log.d(TAG, "Scrolling up");

												Log.d(TAG, "Scrolling down");
												// The reverse move starts from the footer's own
												// height and ends at 0. onAnimationEnd makes the
												// footer VISIBLE again.
												translateAnimationShowFooter = new TranslateAnimation(
														Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
														0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
														Animation.RELATIVE_TO_SELF, 0.0f);
												translateAnimationShowFooter.setDuration(500);

												LLFooter.startAnimation(translateAnimationShowFooter);

												translateAnimationShowFooter.setAnimationListener(new Animation.AnimationListener()
												{

													@Override
													public void onAnimationStart(Animation animation)
													{

													}

													@Override
													public void onAnimationRepeat(Animation animation)
													{

													}

													@Override
													public void onAnimationEnd(Animation animation)
													{
														LLFooter.setVisibility(View.VISIBLE);

													}
												});

											}
											ScrollType = 0;
										}

										// Saving the position after both branches makes the next
										// callback compare against this one. An unchanged position
										// leaves ScrollType as it is.
										mLastFirstVisibleItem = currentFirstVisibleItem;

									}
								});

							}
						}
						catch (Exception e)
						{
							// Parsing or binding errors are only printed, so the list keeps
							// whatever it showed before.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
					{

					}

					// The progress bar is shown when the request starts and hidden in onFinish,
					// which runs after both success and failure.
					@Override
					public void onStart()
					{
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFinish()
					{
						progressBar.setVisibility(View.GONE);
					}

				});
	}

	@Override
	public void onClick(View view)
	{

	}

	private int DPtoPixel(int dp)
	{
		// Uses the system display density. For example, 150 dp at density 2.0 gives 300 px, and
		// the cast truncates any fraction.
		float scale = Resources.getSystem().getDisplayMetrics().density;
		int dpAsPixels = (int) (dp * scale);
		return dpAsPixels;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clears any pause left from a fling, asks pending image work to end early, then flushes
		// the fetcher's cache while the fragment is not visible.
		mimageBannerFetcher.setPauseWork(false);
		mimageBannerFetcher.setExitTasksEarly(true);
		mimageBannerFetcher.flushCache();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mimageBannerFetcher.clearCache();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Undoes the early-exit request made in onPause so images load again.
		mimageBannerFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = (NavigationDrawer) getActivity();
		// getArguments() is expected to hold the bundle set by the argument constructor.
		manufacturerID = getArguments().getString("manufacturerID");
		name = getArguments().getString("name");
		// The memory cache gets 0.25 of the cache budget. Images are sized to the screen width by
		// 150 dp and show logo1 while loading.
		ImageCache.ImageCacheParams cacheParamsBanner = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParamsBanner.setMemCacheSizePercent(0.25f);

		mimageBannerFetcher = new ImageFetcher(getActivity(), 0);
		mimageBannerFetcher.setLoadingImage(R.drawable.logo1);
		mimageBannerFetcher.addImageCache(context.getSupportFragmentManager(), cacheParamsBanner);
		mimageBannerFetcher.setImageSize(getResources().getDisplayMetrics().widthPixels, DPtoPixel(150));

		super.onCreate(savedInstanceState);
	}
}
