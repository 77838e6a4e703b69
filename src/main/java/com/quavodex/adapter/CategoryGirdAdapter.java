/*
 * Fills a grid with one cell per category, showing its name, an optional product count and a
 * thumbnail, and on tap swaps the NavigationDrawer's fragment for either a subcategory pager or a
 * direct product listing. The held list is read by position both when a cell is built and when it
 * is clicked.
 */
package com.quavodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.Category;
import com.quavodex.ui.CategorListPager;
import com.quavodex.ui.DirectCategoryProductListing;

import java.util.ArrayList;

public class CategoryGirdAdapter extends BaseAdapter {
	public NavigationDrawer context;
	private ArrayList<Category> items;

	public CategoryGirdAdapter(NavigationDrawer context, ArrayList<Category> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		// A new cell is inflated on every call, ignoring convertView, so each returned view
		// carries its own click listener bound to its position.
		v = mInflater.inflate(R.layout.single_popularcategory_layout_grid,
				null, false);
		((TextView) v.findViewById(R.id.tv_offer)).setText(items
				.get(position).name);
		// With a count of 12 the label reads "12 Items"; a null count hides the label rather than
		// showing zero.
		if (items.get(position).total_product != null) {
			((TextView) v.findViewById(R.id.tvshop_single_price1)).setText(items
					.get(position).total_product+" Items");

		} else {
			((TextView) v.findViewById(R.id.tvshop_single_price1))
					.setVisibility(View.GONE);

		}
		String strImg = items.get(position).thumb_image;
		ImageView imgOffer = (ImageView) v.findViewById(R.id.img_offer);
		Picasso.with(context).load(strImg).placeholder(R.drawable.logo1)
				.into(imgOffer);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A category with any subcategories opens the pager, which gets the whole Category
				// and its grid position; one with none goes straight to the product listing by
				// cid. The categories list must be non-null here.
				if(items.get(position).categories.size() != 0){
					CategorListPager fr = new CategorListPager(context, items.get(position), items.get(position).name, position);
					context.setFragment(fr);
				}
				else{
					DirectCategoryProductListing fr = new DirectCategoryProductListing(context, items.get(position).cid, items.get(position).name);
					context.setFragment(fr);
				}
			}
		});
		return v;
	}
}
