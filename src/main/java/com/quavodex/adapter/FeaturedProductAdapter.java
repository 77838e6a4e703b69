/*
 * Shows products as fixed-width cells in a horizontal list, each with name, formatted price and
 * thumbnail. A tap reopens NavigationDrawer on the product pager and passes the ids and names of
 * every product in the list, so the pager starts at the tapped one and can page through the rest.
 */
package com.quavodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.HoteDealItem;
import com.quavodex.utils.ImageFetcher;
import com.quavodex.volley.Const;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;

public class FeaturedProductAdapter extends BaseAdapter {
	Context context;
	ArrayList<HoteDealItem> items;
	private ImageFetcher mImageFetcher;
	/**
	 * Pixel width given to every cell through the horizontal list's layout params; the height
	 * wraps its content.
	 */
	private int Screensize;
	public FeaturedProductAdapter(Context context, ArrayList<HoteDealItem> item,
			int Screensize, ImageFetcher mimageBannerFetcher) {
		this.context = context;
		this.items = item;
		this.Screensize = Screensize;
		this.mImageFetcher = mimageBannerFetcher;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = (LayoutInflater) context	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.single_hotdeal_item_listview, null, false);
		AbsHListView.LayoutParams params = new AbsHListView.LayoutParams(Screensize, AbsHListView.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
		ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
		TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
		TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);
		String name = items.get(position).name;
		tvName1.setText(name);
		// price is a string that must parse as a number: "19.5" is passed through Const.format and
		// prefixed with Const.strCurrency, and the result is read as HTML so markup or entities in
		// it are rendered. A null or non-numeric price throws here.
		tvPrice1.setText(Html.fromHtml(Const.strCurrency+Const.format.format(Double.parseDouble(items.get(position).price))));
		// A null thumbnail leaves the image view as inflated; otherwise the path goes through
		// Const.convertImage before the fetcher loads it.
		if(items.get(position).thumb_image != null){
			mImageFetcher.loadImage(Const.convertImage(items.get(position).thumb_image), ivImage1);	
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrays are rebuilt from the whole list at click time, so index i in both
				// matches items.get(i) and the tapped position indexes into them.
				int ProductIdArray[] = new int[items.size()];
				String ProductNameArray[] = new String[items.size()];
				for (int i = 0; i < items.size(); i++) {
					ProductIdArray[i] = items.get(i).product_id;
					ProductNameArray[i] = items.get(i).name;
				}
				Intent intent = new Intent(context, NavigationDrawer.class);
				Bundle b = new Bundle();
				// ACTIVITY_PRODUCT_LIST_PAGER tells NavigationDrawer which screen to open.
				b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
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
