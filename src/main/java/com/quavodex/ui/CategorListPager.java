/*
 * Shows the subcategories of a category as swipeable pages under a tab strip, with the category's
 * name as the action bar title. onCreateView restores the fields from the arguments when the
 * no-arg constructor was used. It then sets the title and back icon and hooks MyPagerAdapter to
 * both the pager and the tab strip. The adapter picks a page type for each subcategory: a
 * ChildCategoryListing when it has subcategories of its own, otherwise a ShopActivity for its cid.
 * Both page types get the shared tab strip.
 */
package com.quavodex.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.ShopActivity;
import com.quavodex.model.Category;

import java.util.ArrayList;

/**
 * Pager fragment showing the subcategories of one category as tabs, one page per subcategory. It
 * keeps its category, name and selected page in its arguments, so a recreated pager shows them again.
 */
public class CategorListPager extends Fragment
{
	/**
	 * tag
	 */
	private String TAG = CategorListPager.class.getSimpleName();
	/**
	 * tabs
	 */
	private PagerSlidingTabStrip tabs;
	/**
	 * NavigationDrawer
	 */
	private NavigationDrawer context;
	/**
	 * categories
	 */
	private ArrayList<Category> categories;

	/**selected_category_page*/
	private int SelectedCategoryPage;

	private String CatName;

	public CategorListPager() {
	}

	/**
	 * data must not be null, since its categories list is read here. The same values go into both
	 * the arguments and the fields, so the first view and a recreated one show the same pages.
	 */
	public CategorListPager(NavigationDrawer navigationDrawer, Category data, String Name, int selected_category_page)
	{
		super();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		args.putString("Name", Name);
		args.putInt("selected_category_page", selected_category_page);
		setArguments(args);
		this.context = navigationDrawer;
		this.categories = data.categories;
        this.SelectedCategoryPage = selected_category_page;
		CatName = Name;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (context == null) {
			// recreated by the system: the category and its names come from the arguments
			context = (NavigationDrawer) getActivity();
			categories = ((Category) getArguments().getSerializable("data")).categories;
			SelectedCategoryPage = getArguments().getInt("selected_category_page");
			CatName = getArguments().getString("Name");
		}
		View v = inflater.inflate(R.layout.layout_category_pager1, container, false);
		context.setActionBarTitle(CatName);
		context.setBackIcon(View.VISIBLE);
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);

		// Converts 4 dp to pixels for the screen density, e.g. 8 pixels at a density of 2.0, and
		// leaves that gap between adjacent pages.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		
		
		try
		{
			// With a null or empty subcategory list no adapter is set, so the pager and tabs stay
			// blank. Any exception while wiring them is only printed, and the inflated view is
			// still returned.
			if (categories != null && categories.size() > 0)
			{
				MyPagerAdapter adapter = new MyPagerAdapter(categories);
				Log.d(TAG, "Category Size::" +categories.size());
				pager.setAdapter(adapter);
				tabs.setViewPager(pager);

				tabs.setTextColor(Color.WHITE);
				tabs.setAllCaps(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return v;
	}

	class MyPagerAdapter extends FragmentPagerAdapter
	{

		ArrayList<Category> categoryItem;

		public MyPagerAdapter(ArrayList<Category> categoryItem)
		{
			// Uses the child fragment manager because the pages live inside this fragment's view.
			super(getChildFragmentManager());
			this.categoryItem = categoryItem;
			Log.d(TAG, "MyPagerAdapter");
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return categoryItem.get(position).name;
		}

		@Override
		public int getCount()
		{
			return categoryItem.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			// Example: a subcategory whose categories list has 3 entries gets a
			// ChildCategoryListing, and one with an empty list gets a ShopActivity with its cid
			// and name. The tab strip is passed so a ChildCategoryListing page can slide it out of
			// view while scrolling.
			return categoryItem.get(position).categories.size()>0 ? new ChildCategoryListing(context, categoryItem.get(position), tabs) : new ShopActivity(context,categoryItem.get(position).cid, categoryItem.get(position).name,tabs);
		}

	}

}
