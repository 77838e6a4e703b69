/*
 * Lists the filter groups, one row each, with the group's name and, when selectedFilters holds a
 * selection for that group, a comma-separated summary of it. Groups are matched to selections by
 * option_name; the "fltPrice" group is summarised from its price ranges in merge_array, others
 * from their option values.
 */
package com.quavodex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodex.R;
import com.quavodex.model.FilterGroup;
import com.quavodex.model.PriceFilter;
import com.quavodex.volley.Const;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
	Context context;
	ArrayList<FilterGroup> filterGroups;
	Typeface font, font_light;
	private ArrayList<FilterGroup> selectedFilters;

	public FilterAdapter(Context c, ArrayList<FilterGroup> filterGroups,
			ArrayList<FilterGroup> selectedFilters) {
		context = c;
		this.filterGroups = filterGroups;
		this.selectedFilters = selectedFilters;
		font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
		font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
	}

	@Override
	public int getCount() {
		return filterGroups.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.filergroup_layout, null, false);
		TextView FilterGroupName = (TextView) v.findViewById(R.id.tvshop_single_category_name);
		// The first three characters of option_name are dropped, so "fltPrice" shows as "Price"; a
		// name shorter than three characters throws.
		FilterGroupName.setText(filterGroups.get(position).option_name.substring(3));
		FilterGroupName.setTypeface(font);
		TextView FilterName = (TextView) v.findViewById(R.id.tvshop_single_category_results);
		// With no selection list at all, the row shows only the group name, and the result line
		// keeps the text and typeface the layout gave it.
		if (selectedFilters != null) {
			for (FilterGroup selectedGroup : selectedFilters) {
				if (selectedGroup.option_name.equals(filterGroups.get(position).option_name)) {
					String strAns = "";
					if(selectedGroup.option_name.equals("fltPrice")){
						ArrayList<PriceFilter> priceFilters = selectedGroup.merge_array;
						String temp = "";
						String strResult = "";

						int counter = 1;
						int n = priceFilters.size();
						for (PriceFilter price : priceFilters) {	
							Spanned span;
							// The last range is used as is; earlier ones get ", " appended before
							// splitting, so the separator lands after their upper bound. With C
							// for Const.strCurrency, ranges "10--50" then "50--100" give a label
							// along the lines of C10 -- C50, C50 -- C100.
							if (counter == n) {
								temp = price.view_price;
								// Each view_price must contain "--": the text before its first
								// occurrence is the lower bound and the text after it the upper
								// one.
								String tPrice = temp.substring(0, price.view_price.indexOf("--"));String fPrice = temp.substring(price.view_price.indexOf("--")+2);span = Html.fromHtml(Const.strCurrency+tPrice+" -- "+Const.strCurrency+fPrice);
								
								// Adding the Spanned to a String keeps only its plain text, so
								// styling from the HTML does not reach the label.
								strResult = strResult + span;
							}
							else {
								temp = price.view_price + ", ";
								String tPrice = temp.substring(0, price.view_price.indexOf("--"));String fPrice = temp.substring(price.view_price.indexOf("--")+2);
								span = Html.fromHtml(Const.strCurrency+tPrice+" -- "+Const.strCurrency+fPrice);
								strResult = strResult + span;
							}
							counter++;
							
						}
						FilterName.setText(strResult);
					}
					else
					{
					    if (selectedGroup.option_name.equals(filterGroups.get(position).option_name)) {
					            int i = 1;
								// Values are joined with ", " and the last gets none, so ["Red",
								// "Blue"] gives "Red, Blue".
								int len = selectedGroup.option_value.size();
					            for (String filter : selectedGroup.option_value) {
					                if (i==len) strAns += filter;
					                else
					                    strAns += filter + ", ";
					            	i++;
							}
							FilterName.setText(strAns);
					    }
				
					}
					
					// Only the first selection whose name matches is shown.
					break;
				}
			}
			FilterName.setTypeface(font_light);
			return v;
		} else {
			return v;
		}
	}

}
