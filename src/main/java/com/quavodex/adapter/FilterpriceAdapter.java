/*
 * Shows each price range of one filter as a checkbox and keeps the caller's selection list in step
 * with the boxes: checking adds the range, unchecking removes it. Ranges are compared by
 * Price_Filter, while the label is built from view_price.
 */
package com.quavodex.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavodex.R;
import com.quavodex.model.PriceFilter;
import com.quavodex.volley.Const;

import java.util.ArrayList;

public class FilterpriceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PriceFilter> filters;
	private String TAG = FilterpriceAdapter.class.getSimpleName();
	/**
	 * The same list object the caller passed in, edited in place, so the caller sees every change
	 * without reading it back.
	 */
	public ArrayList<PriceFilter> UserselectedFilter;

	public FilterpriceAdapter(Context c, ArrayList<PriceFilter> filters, ArrayList<PriceFilter> UserselectedFilter) {
		context = c;
		this.filters = filters;
		this.UserselectedFilter = UserselectedFilter;
		Log.d(TAG, "UserselectedFilter Size " + UserselectedFilter.size());
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.single_option_checkbox, null, false);

		CheckBox checkbox = (CheckBox) v.findViewById(R.id.chk);

		// Boxes are checked before the listener is attached, so restoring a saved selection does
		// not fire the listener and re-add entries.
		for (PriceFilter selected : UserselectedFilter) {
			if (selected.Price_Filter.equals(filters.get(position).Price_Filter)) {
				checkbox.setChecked(true);
			}
		}
		String filterName =  filters.get(position).view_price;
		
		// view_price is split at its first "--": "10--50" gives "10" and "50", each shown after
		// Const.strCurrency. A value without "--" makes indexOf return -1 and substring throw.
		String tPrice = filterName.substring(0, filterName.indexOf("--"));
		String fPrice = filterName.substring(filterName.indexOf("--")+2);
		
		
		checkbox.setText(Html.fromHtml(Const.strCurrency+tPrice+" -- "+Const.strCurrency+fPrice));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// checkbox status is changed from uncheck to checked.
				if (isChecked) {
					// A range is added only when no entry with the same Price_Filter is already
					// listed, so checking never adds a duplicate.
					if (!Iscontains(filters.get(position), false)) {
						Log.d(TAG, "add  filter :: " + filters.get(position).view_price);
						UserselectedFilter.add(filters.get(position));
						Log.d(TAG, "UserselectedFilter Size:: " + UserselectedFilter.size());
					}
				} else {
					// if checkbox status is changed from checked to uncheck.
					if (Iscontains(filters.get(position), true)) {
						Log.d(TAG, "remove filter :: " + filters.get(position).view_price);
						Log.d(TAG, "UserselectedFilter Size:: " + UserselectedFilter.size());
					}
				}
			}
		});

		return v;

	}

	/**
	 * Searches the selected filters for one with the same Price_Filter, removing it when asked.
	 * 
	 * @param Filter price filter to look for
	 * @param ForRemove whether a found entry is removed
	 * @return true if a match was found
	 */
	private boolean Iscontains(PriceFilter Filter, boolean ForRemove) {
		boolean IsFound = false;
		for (int i = 0; i < UserselectedFilter.size(); i++) {
			PriceFilter selected = UserselectedFilter.get(i);
			if (selected.Price_Filter.equals(Filter.Price_Filter)) {
				// The break right after removal ends the loop, so the indices shifted by remove
				// are never read and only the first match is removed.
				if (ForRemove)
					UserselectedFilter.remove(i);
				IsFound = true;
				break;
			}
		}
		return IsFound;
	}

}
