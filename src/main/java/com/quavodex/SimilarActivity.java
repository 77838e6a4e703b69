/*
 * Shows the related products of one ItemDetails in a list, with one product per row or two per row
 * depending on the shared Const.VIEW_TYPE flag. onCreate reads the item from the arguments bundle
 * and builds the ImageFetcher. onCreateView runs after it, and the scroll listener and adapter
 * rows rely on that fetcher. Tapping a product starts NavigationDrawer with the id and title of
 * every related product plus the tapped index. The view-type button flips the global flag and
 * redraws the adapter, so the row count and the row layout both follow that one flag.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodex.model.Item;
import com.quavodex.model.ItemDetails;
import com.quavodex.utils.ImageCache.ImageCacheParams;
import com.quavodex.utils.ImageFetcher;
import com.quavodex.utils.Utils;
import com.quavodex.volley.Const;

import java.util.ArrayList;

public class SimilarActivity extends Fragment implements OnClickListener {
	/**
	 * Host activity; set by the two-argument constructor and set again from getActivity() in
	 * onCreate.
	 */
	public NavigationDrawer context;
	private static String TAG = SimilarActivity.class.getSimpleName();
	private TextView tvEmpty;
	private ShopItemsAdapter shopItemsAdapter;
	private ListView lvShopItems;
	private LinearLayout LLSort, LLFilter;

	private ImageView IVViewType;
	private TextView tvViewType;
	private ImageFetcher mimageBannerFetcher;
	/**
	 * Cache subdirectory name passed to ImageCacheParams for this screen's thumbnails.
	 */
	private static final String IMAGE_CACHE_DIR = "extra_image";
	/**
	 * Product whose related_products are listed; onCreate restores it from the arguments bundle.
	 */
	private ItemDetails item;

	/**
	 * No-argument form used when the framework recreates the fragment; the item then comes only
	 * from the arguments read in onCreate.
	 */
	public SimilarActivity() {
	}

	/**
	 * Putting the item into the arguments bundle lets it survive recreation, where only the
	 * no-argument constructor runs.
	 */
	public SimilarActivity(NavigationDrawer context, ItemDetails item) {
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		setArguments(args);
		this.context = context;
		this.item = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop1, container, false);
		LLSort = (LinearLayout) v.findViewById(R.id.ll_sort);
		LLFilter = (LinearLayout) v.findViewById(R.id.ll_filter);
		// Sort and filter bars are hidden; this screen shows a fixed related-products list.
		LLFilter.setVisibility(View.GONE);
		LLSort.setVisibility(View.GONE);
		tvEmpty = (TextView) v.findViewById(R.id.empty);
		tvViewType = (TextView) v.findViewById(R.id.tv_view_type);
		IVViewType = (ImageView) v.findViewById(R.id.img_view_type);
		lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		// With no related products the empty view is shown and shopItemsAdapter stays null, so the
		// view-type toggle in onClick does nothing.
		if (item.related_products.size() == 0) {
			lvShopItems.setEmptyView(tvEmpty);
			lvShopItems.setAdapter(null);
		} else {
			shopItemsAdapter = new ShopItemsAdapter(context,
					item.related_products);
		}
		lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during a fling only on pre-Honeycomb devices; every other
				// scroll state resumes it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (!Utils.hasHoneycomb()) {
						mimageBannerFetcher.setPauseWork(true);
					}
				} else {
					mimageBannerFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		lvShopItems.setAdapter(shopItemsAdapter);
		v.findViewById(R.id.ll_view_type).setOnClickListener(this);
		return v;
	}

	/**
	 * Reads Const.VIEW_TYPE on every getCount and getView call, so notifyDataSetChanged after a
	 * toggle reshapes all rows without rebuilding the adapter.
	 */
	public class ShopItemsAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Item> items;
		/**
		 * Item count captured at construction; getGridView compares against it to decide whether a
		 * row has a second column.
		 */
		private int size;

		public ShopItemsAdapter(Context context, ArrayList<Item> items) {
			this.context = context;
			this.items = items;
			size = items.size();
		}

		@Override
		public boolean isEmpty() {

			return super.isEmpty();
		}

		@Override
		public int getCount() {
			// grid mode shows two items per row
			if (Const.VIEW_TYPE == Const.GRIDVIEW) {
				// Two items per row, rounded up: 5 items give 5/2+1 = 3 rows, 4 items give 2 rows.
				return (items.size() % 2 == 1) ? items.size() / 2 + 1
						: items.size() / 2;
			} else {
				if (Const.VIEW_TYPE == Const.LISTVIEW) {

					return items.size();

				}

			}
			// Any VIEW_TYPE other than grid or list yields zero rows.
			return 0;

		}

		public void updateSize(int Size) {
			size = Size;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built straight from items in getView, so no per-position object is
			// supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (Const.VIEW_TYPE == Const.GRIDVIEW) {
				v = getGridView(position, convertView, parent);
			} else {
				if (Const.VIEW_TYPE == Const.LISTVIEW) {
					v = getListView(position, convertView, parent);

				}
			}
			return v;
		}

		/**
		 * Grid row `position` holds items position*2 and position*2+1; convertView is not reused,
		 * so a fresh layout is inflated on every call.
		 */
		private View getGridView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) (context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
					false);
			LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			TextView tvspecial1 = (TextView) v
					.findViewById(R.id.tvshop_single_dprice1);

			LinearLayout llSingleItemCol2 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col2);
			ImageView ivImage2 = (ImageView) v
					.findViewById(R.id.ivshop_single_image2);
			TextView tvName2 = (TextView) v
					.findViewById(R.id.tvshop_single_name2);
			TextView tvPrice2 = (TextView) v
					.findViewById(R.id.tvshop_single_price2);
			TextView tvspecial2 = (TextView) v
					.findViewById(R.id.tvshop_single_dprice2);

			// Every tap sends the full id and title arrays plus the tapped index, so the opened
			// screen can page across all related products. ACTIVITY_PRODUCT_LIST_PAGER selects the
			// screen inside NavigationDrawer.
			llSingleItemCol1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int[] ProductIdArray = new int[items.size()];
					String[] ProductNameArray = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						ProductIdArray[i] = items.get(i).item_id;
						ProductNameArray[i] = items.get(i).item_title;
					}

					Intent intent = new Intent(context,
							NavigationDrawer.class);
					Bundle b = new Bundle();
					b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
					b.putInt("SelectedProductPage", position * 2);
					b.putIntArray("ProductIdArray", ProductIdArray);
					b.putStringArray("ProductNameArray", ProductNameArray);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});

			// Left column is item position*2; row 2, for example, shows items 4 and 5.
			String name = items.get(position * 2).item_title;
			tvName1.setText(name);
			tvPrice1.setText(Html.fromHtml(Const.strCurrency
					+ Const.format.format(items.get(position * 2).original_price
							)));
			// Original price is drawn struck through, and the current price goes in the
			// special-price view below.
			tvPrice1.setVisibility(View.VISIBLE);
			tvPrice1.setPaintFlags(tvPrice2.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			String image_name1 = items.get(position * 2).thumbnail_pic_url;

			if (items.get(position * 2).price + "" != null) {

				tvspecial1.setVisibility(View.VISIBLE);

				tvspecial1.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(items.get(position * 2).price

						)));
			}
			// A null thumbnail URL skips loading, so the ImageView keeps whatever the layout gives
			// it.
			if (image_name1 != null)
				mimageBannerFetcher.loadImage(Const.convertImage(image_name1),
						ivImage1);
			// Right column is filled only when index position*2+1 is not the item count; with 5
			// items, row 2 gives index 5, which equals size, so it is skipped.
			if (position * 2 + 1 != size) {

				name = items.get(position * 2 + 1).item_title;
				tvName2.setText(name);

				tvPrice2.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(items.get(position * 2 + 1).original_price
								)));
				tvPrice2.setVisibility(View.VISIBLE);
				tvPrice2.setPaintFlags(tvPrice2.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);

				String image_name2 = items.get(position * 2 + 1).thumbnail_pic_url;
				if (items.get(position * 2 + 1).price + "" != null) {

					tvspecial2.setVisibility(View.VISIBLE);

					tvspecial2.setText(Html.fromHtml(Const.strCurrency
							+ Const.format.format(items.get(
									position * 2 + 1).price)));
				}

				if (image_name2 != null)
					mimageBannerFetcher.loadImage(
							Const.convertImage(image_name2), ivImage2);

				llSingleItemCol2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int[] ProductIdArray = new int[items.size()];
						String[] ProductNameArray = new String[items.size()];
						for (int i = 0; i < items.size(); i++) {
							ProductIdArray[i] = items.get(i).item_id;
							ProductNameArray[i] = items.get(i).item_title;
						}

						Intent intent = new Intent(context,
								NavigationDrawer.class);
						Bundle b = new Bundle();
						b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
						// The right column maps to the odd index, matching the item shown in it.
						b.putInt("SelectedProductPage", position * 2 + 1);
						b.putIntArray("ProductIdArray", ProductIdArray);
						b.putStringArray("ProductNameArray", ProductNameArray);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				});

			}
			// With an odd count the last row is size/2 (5 items give row 2); its right column
			// becomes INVISIBLE, which keeps its space so the left column stays at half width.
			if (position == size / 2) {
				if (size % 2 == 1) {
					llSingleItemCol2.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}

		/**
		 * List row `position` maps one-to-one to items.get(position), with a fresh layout inflated
		 * on each call.
		 */
		private View getListView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) (context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View v = inflater.inflate(R.layout.shop_single_item_listview, null,
					false);
			LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			TextView tvName1 = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);

			TextView tv_special = (TextView) v
					.findViewById(R.id.tvshop_single_dprice1);

			String name = items.get(position).item_title;

			tvName1.setText(name);
			tvPrice1.setText(items.get(position).original_price + "");

			tvPrice1.setText(Html.fromHtml(Const.strCurrency
					+ Const.format.format(items.get(position).original_price)));

			tvPrice1.setPaintFlags(tvPrice1.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			String image_name1 = items.get(position).thumbnail_pic_url;

			if ((items.get(position).price + "" != null)) {
				// Logs the current price before showing it.
				Log.d("special price", "special price  :"
						+ items.get(position).price);
				tv_special.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(items.get(position).price
								)));
			}

			if (image_name1 != null)
				mimageBannerFetcher.loadImage(Const.convertImage(image_name1),
						ivImage1);

			llSingleItemCol1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int[] ProductIdArray = new int[items.size()];
					String[] ProductNameArray = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						ProductIdArray[i] = items.get(i).item_id;
						ProductNameArray[i] = items.get(i).item_title;
					}

					Intent intent = new Intent(context,
							NavigationDrawer.class);
					Bundle b = new Bundle();
					b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
					// The page index is the row position itself, because list rows map one-to-one
					// to items.
					b.putInt("SelectedProductPage", position);
					b.putIntArray("ProductIdArray", ProductIdArray);
					b.putStringArray("ProductNameArray", ProductNameArray);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			});

			return v;
		}

	}

	/**
	 * The icon and label show the mode a tap will switch to: in grid mode they read list. Because
	 * Const.VIEW_TYPE is static, the choice carries over to any other code that reads it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_view_type:
			if (shopItemsAdapter != null) {
				if (Const.VIEW_TYPE == Const.GRIDVIEW) {
					Const.VIEW_TYPE = Const.LISTVIEW;
					IVViewType.setImageResource(R.drawable.ic_gridview);
					tvViewType
							.setText(getResources().getString(R.string.grid));
				} else {
					Const.VIEW_TYPE = Const.GRIDVIEW;
					IVViewType.setImageResource(R.drawable.ic_list);
					tvViewType.setText(getResources().getString(R.string.list));
				}

				shopItemsAdapter.notifyDataSetChanged();
			}
			break;

		}
	}

	/**
	 * Uses the system display density, so 150 dp at density 2.0 gives 300 px; the result is
	 * truncated to an int.
	 */
	private int DPtoPixel(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unpauses the fetcher and tells it to stop pending work early while the fragment is not
		// visible, then flushes its cache.
		mimageBannerFetcher.setPauseWork(false);
		mimageBannerFetcher.setExitTasksEarly(true);
		mimageBannerFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The image cache is cleared when the fragment is destroyed.
		mimageBannerFetcher.clearCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the early-exit flag set in onPause so that loading resumes.
		mimageBannerFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast requires the host activity to be a NavigationDrawer; it also restores context
		// after recreation, when the constructor field is unset.
		context = (NavigationDrawer) getActivity();
		item = (ItemDetails) getArguments().getSerializable("item");
		ImageCacheParams cacheParamsBanner = new ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		// Memory cache for these thumbnails is sized with the fraction 0.25.
		cacheParamsBanner.setMemCacheSizePercent(0.25f);
		mimageBannerFetcher = new ImageFetcher(getActivity(), 0);
		mimageBannerFetcher.setLoadingImage(R.drawable.logo1);
		mimageBannerFetcher.addImageCache(context.getSupportFragmentManager(),
				cacheParamsBanner);
		// Requested image size is the full screen width by 150 dp of height.
		mimageBannerFetcher.setImageSize(getResources().getDisplayMetrics().widthPixels,
				DPtoPixel(150));
		super.onCreate(savedInstanceState);

	}

}
