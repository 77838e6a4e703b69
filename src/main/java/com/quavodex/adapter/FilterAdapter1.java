package com.quavodex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavodex.R;
import com.quavodex.model.FilterGroup;

import java.util.ArrayList;

/**
 * Checkbox list over one filter group's option_value; selection changes edit UserselectedFilter in
 * place, so the caller's list sees them.
 */
public class FilterAdapter1 extends BaseAdapter {
	private Context context;
	private ArrayList<String> filters;
	private String TAG = FilterAdapter1.class.getSimpleName();
	public ArrayList<String> UserselectedFilter;

	public FilterAdapter1(Context c, FilterGroup filterGroup,
			ArrayList<String> UserselectedFilter) {
		context = c;
		this.filters = filterGroup.option_value;
		this.UserselectedFilter = UserselectedFilter;
		// UserselectedFilter must not be null; its size is read here.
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
		final LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.single_option_checkbox, null, false);
		CheckBox checkbox = (CheckBox) v.findViewById(R.id.chk);
		// A value is pre-checked when it appears in the selected list, compared by exact string.
		for (String selected : UserselectedFilter) {
			if(selected.equals(filters.get(position))){
				checkbox.setChecked(true);
			}
		}

		checkbox.setText(filters.get(position));
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// checkbox status is changed from uncheck to checked.
				if (isChecked) {
					// The check avoids adding the same value twice.
					if (!Iscontains(filters.get(position), false)) {
						UserselectedFilter
								.add(filters.get(position));
					}
				} else {
					// if checkbox status is changed from checked to uncheck.
					if (Iscontains(filters.get(position), true)) {
					}
				}
			}
		});

		return v;

	}

	/**
	 * Searches the selected filters for the given name, removing it when asked.
	 * 
	 * @param strName filter name to look for
	 * @param ForRemove whether a found entry is removed
	 * @return true if the name was found
	 */
	private boolean Iscontains(String strName, boolean ForRemove) {
		boolean IsFound = false;
		for (int i = 0; i < UserselectedFilter.size(); i++) {
			String selected = UserselectedFilter.get(i);
			if (selected.equals(strName)) {
				if (ForRemove)
					UserselectedFilter.remove(i);
				IsFound = true;
				break;
			}
		}
		return IsFound;
	}

}
