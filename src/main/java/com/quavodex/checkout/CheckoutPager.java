/*
 * Runs checkout as a stack of step fragments, each added to the fragment manager's back stack,
 * under a horizontal header of five step names. Steps are added through addChildFragment into the
 * fl_fragment frame. A back-stack listener turns the entry count into the highlighted header
 * position, and leaves checkout once only the pager's own entry remains. Tapping an earlier step
 * in the header pops the back stack down toward that step.
 */
package com.quavodex.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.volley.AppController;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class CheckoutPager extends Fragment implements View.OnClickListener {
	private NavigationDrawer context;
	private FrameLayout flFragment;
	private FragmentManager fmanager;
	private String TAG = CheckoutPager.class.getSimpleName();
	/**
	 * Copied from the drawer so that step fragments such as ConfirmOrder can read the session from
	 * the pager.
	 */
	public String sessionID;
	private HeaderAdapter adapter;
	private FragmentManager.OnBackStackChangedListener backStackListener;
	/**
	 * These null constants and the null bundle are what callFragmentByPos hands to a ConfirmOrder
	 * rebuilt from the header.
	 */
	private static final String SelectedPaymentMethod = null;
	private static final String Comments = null;

    Bundle bundle = null;

    /**
     * Used when the framework recreates the fragment; onCreateView then takes the drawer from
     * getActivity(), so views can be built without the other constructor.
     */
    public CheckoutPager() {
    }

    public CheckoutPager(NavigationDrawer context) {
	this.context = context;
	this.sessionID = context.sessionID;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.layout_checkout_pager1, container,
				  false);
	HListView lvHeader = (HListView) v.findViewById(R.id.lv_checkout_header);
	// The cast requires the host activity to be a NavigationDrawer, and it replaces any drawer
	// stored by the constructor.
	context = (NavigationDrawer) getActivity();
	adapter = new HeaderAdapter();

	lvHeader.setAdapter(adapter);
	context.setBackIcon(View.GONE);
	context.setTitle("Checkout");
	context.setBackIcon(View.VISIBLE);


	flFragment = (FrameLayout) v.findViewById(R.id.fl_fragment);

	fmanager = getFragmentManager();
	// a recreated pager finds its steps restored
	if (AppController.getInstance().isLogin && savedInstanceState == null) {
	    BillingAdddress myFragment = new BillingAdddress(CheckoutPager.this);
	    addChildFragment(myFragment, "BillingAdddress");
	}
	// the listener of an earlier view of this pager goes, so that only one follows the steps
	fmanager.removeOnBackStackChangedListener(backStackListener);
	backStackListener = new FragmentManager.OnBackStackChangedListener() {

	    @Override
	    public void onBackStackChanged() {
		Log.d(TAG, "addOnBackStack: Fragment count : "
		      + fmanager.getBackStackEntryCount());
		Log.d(TAG, "sel Pos" + adapter.getSelectedFragmnetPos());
		// The pager's own entry plus one entry per step gives the header index. Two entries (pager
		// and Billing) give 0, four give 2 (Delivery), and one gives -1, which matches no header
		// row, so none is marked.
		updateHederStep(fmanager.getBackStackEntryCount() - 2);
		// only the pager entry is left, so leave checkout as well (the pager's own entry is
		// reported before the pager is resumed)
		if (fmanager.getBackStackEntryCount() == 1 && isResumed()) {
		    context.fragmentManager.popBackStack();
		}

	    }
	};
	fmanager.addOnBackStackChangedListener(backStackListener);

	return v;
    }

    /**
     * Adds a step on top of the current one and records it on the back stack, so Back removes just
     * that step and the listener moves the header. The parameter TAG hides the field, so the first
     * log uses the fragment's tag.
     */
    public void addChildFragment(Fragment fragment, String TAG) {
	Log.d(TAG, "addChildFragment");
	FragmentTransaction t = fmanager.beginTransaction();
	t.add(flFragment.getId(), fragment, TAG);
	t.addToBackStack(null);
	t.commit();
	// commit only schedules the transaction, so the count logged here may not yet include this
	// step.
	Log.d("addChildFragment",
	      "Fragment count : " + fmanager.getBackStackEntryCount());
    }

    /**
     * Steps such as ConfirmOrder call this to mark their own position in the header.
     */
    public void updateHederStep(int pos) {
	adapter.UpdateStep(pos);
    }

    /**
     * The back-stack listener then sees the lower count and moves the header back one step.
     */
    public void finishCurrentFragment() {
	fmanager.popBackStack();
    }

    private class HeaderAdapter extends BaseAdapter {

	/**
	 * Index of the highlighted step; -1, or any value outside 0 to 4, highlights no row.
	 */
	private int SelectedItem = 0;
	private final String[] CONTENT = { "  Billing  ", "  Shipping  ",
		"  Delivery  ", "  Payment  ", "  Confirm Order  " };

	@Override
	public int getCount() {
	    return CONTENT.length;
	}
	public void UpdateStep(int pos) {
	    SelectedItem = pos;
	    notifyDataSetChanged();
	}

	private int getSelectedFragmnetPos(){
	    return SelectedItem;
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
	    // A new row is inflated on every call instead of reusing convertView, so each row's state
	    // comes only from this call.
	    LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.layout_checkout_header, null,
				      false);
	    ((TextView) v.findViewById(R.id.tv_StepName))
		.setText(CONTENT[position]);
	    Log.d(TAG, "SelectedItem " + SelectedItem);
	    if (position == SelectedItem) {
		v.findViewById(R.id.white_line).setVisibility(View.VISIBLE);
	    }
	    v.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    Log.d(TAG, "onclick");
		    // Only steps before the current one respond, so the header moves back but never
		    // forward. For example, on Payment (3), tapping Shipping (1) selects 1 and pops toward
		    // it, while tapping Confirm Order (4) does nothing.
		    if (position < SelectedItem) {
			SelectedItem = position;
			callFragmentByPos(position);
			notifyDataSetChanged();
		    }

		}
	    });

	    return v;
	}

    }

    /**
     * Maps a header index from 0 to 4 to a new step fragment and its tag; any other index builds
     * nothing.
     */
    private void callFragmentByPos(int pos) {
	String fragmentTag = "";
	Fragment fragment = null;
	switch (pos) {
	    case 0:
		fragment = new BillingAdddress(CheckoutPager.this);
		fragmentTag = "BillingAddress";
		break;
	    case 1:
		fragment = new ShippingAddressList(CheckoutPager.this);
		fragmentTag = "ShippingAddressList";
		break;
	    case 2:
		fragment = new DeliveryMethod(CheckoutPager.this);
		fragmentTag = "DeliveryMethod";
		break;
	    case 3:
		fragment = new PaymentMethod(CheckoutPager.this);
		fragmentTag = "PaymentMethod";
		break;
	    case 4:
		fragment = new ConfirmOrder(CheckoutPager.this, SelectedPaymentMethod, bundle
		    ,Comments);
		fragmentTag = "ConfirmOrder";
		break;
	    default:
		break;
	}
	if (fragment != null) {
	    addChildFragmentFromHeader(fragment, fragmentTag, pos);
	}
    }

    /**
     * Pops the back stack once for each non-null, tagged fragment that the manager lists from
     * index pos + 2 onward; the offset of 2 mirrors the one in the back-stack listener.
     * popBackStack only queues each pop, so the loop runs against the fragments present when it
     * started.
     */
    public void addChildFragmentFromHeader(Fragment fragment, String TAG, int pos) {
	{
	    List<Fragment> fragmentList = fmanager.getFragments();
	    for (int i = pos + 2; i < fragmentList.size(); i++) {
		if (fragmentList.get(i) != null
		    && fragmentList.get(i).getTag() != null) {
		    fmanager.popBackStack();
		}
	    }
	}
    }
}
