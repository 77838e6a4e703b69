/*
 * A checkout step, shown inside CheckoutPager as header step 2, that lets the user pick a shipping
 * method. When its view is built, it asks the server for checkout details. It then lists the first
 * review order's shipping methods as radio rows, with the server's current choice pre-selected.
 * The adapter holds the chosen row. Pressing next sends that method's id, and only after the
 * server accepts it is a PaymentMethod step, carrying the typed shipping comment, added through
 * the pager. Requests use the session key from AppController.
 */
package com.quavodex.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.R;
import com.quavodex.model.ShippingMethod;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeliveryMethod extends Fragment implements OnClickListener{
	
	private ProgressDialog 	pDialog;
	private JSONObject jobjCheckout;
	private ListView lv_method;
	private EditText shippingcomment;
	private View btn_next;
	private MethodAdapter adapter;
	
	/**
	 * Used when the system recreates the fragment; the pager and dialog are then restored in
	 * onCreateView.
	 */
	public DeliveryMethod() {
	}

	/**
	 * Sets the pager header to step 2, keeps the pager for adding the next step, and builds the
	 * loading dialog before any view exists.
	 */
	public DeliveryMethod(CheckoutPager context) {
		context.updateHederStep(2);
		this.context=context;
		this.sessionID=context.sessionID;
		pDialog = new ProgressDialog(context.getActivity());
		pDialog.setMessage(context.getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
	}
	
		private static String
			TAG=DeliveryMethod.class.getSimpleName(); 
	
		private CheckoutPager context;
		private String sessionID;
		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is null only when the no-argument constructor was used.
		if (context == null) {
			// recreated by the system: the pager, its header step and the dialog come back
			context = (CheckoutPager) getFragmentManager().findFragmentById(R.id.frame_container);
			context.updateHederStep(2);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setCancelable(false);
		}
			View v=inflater.inflate(R.layout.delivery_mehod1, container, false);
				lv_method=(ListView) v.findViewById(R.id.listview_deliveryMethod);
				shippingcomment=(EditText) v.findViewById(R.id.shipping_comment);
				btn_next=v.findViewById(R.id.next);
				// The list fills asynchronously, so adapter stays null until the detail response
				// arrives. onClick guards against that.
				getDeliveryMethod();
				
				v.findViewById(R.id.next).setOnClickListener(this);
		
		return v;
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.next)
		{
			// A selection of -1 means no method matched the server's default and the user has not
			// chosen one. In that case getSelectionMethodId cannot be called.
			if (adapter == null || adapter.getSelection() < 0) {
				new ErrorParser(getActivity()).showTextError("Please select a shipping method!");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("method","KanCart.ShoppingCart.ShippingMethods.Update");
			params.put("session", AppController.getInstance().sessionKey);
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			params.put("shipping_method_id", adapter.getSelectionMethodId());
			AppController.getInstance().client.post(Const.URL1, params,new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) 
				{
					Log.d(TAG,"onFailure");
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) 
				{		
					Log.d(TAG,"onsuccess");
					try 
					{			
						String res = new String(response);
						Log.d(TAG,"response"+res);
						JSONObject jobj = new JSONObject(res);
						if (jobj.getString("result").equals("success"))
						{							
								jobj = jobj.getJSONObject("info");					
								// a step the user has left, or that the system has recreated, goes on no more
								if (isResumed()) {
									PaymentMethod payment = new PaymentMethod(context);
									// The comment is read when the response arrives, not when next
									// was pressed.
									payment.Comments = shippingcomment.getText().toString();
									context.addChildFragment(payment, "PaymentMethod");
								}
						}
							else
							{
								jobj = jobj.getJSONObject("info");						
								new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));						
							}
							
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					pDialog.show();
				}

				@Override
				public void onFinish() {
					pDialog.dismiss();
				}
			});
		// PaymentMethod is added once the update succeeds.
		}
	
	}

	/**
	 * Loads checkout details, keeps the "info" object in jobjCheckout, and builds the method list
	 * from it. Errors reported by the server are shown, and parse errors are only printed.
	 */
	private void getDeliveryMethod()
	{
		RequestParams 
		params = new RequestParams();
		params.put("method","KanCart.ShoppingCart.Checkout.Detail");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		
		AppController.getInstance().client.post(Const.URL1, params,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) 
			{
				Log.d(TAG,"onFailure");
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) 
			{		
				Log.d(TAG,"onsuccess");
				try 
				{			
					String res = new String(response);
					Log.d(TAG,"response"+res);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success"))
					{							
							jobjCheckout = jobj.getJSONObject("info");
							// Only the first element of review_orders is used, for both the method
							// list and its selected id.
							String strmethod=jobjCheckout.getJSONArray("review_orders").getJSONObject(0).getJSONArray("shipping_methods").toString();
							String
							defaultSelectedcode=jobjCheckout.getJSONArray("review_orders").getJSONObject(0).getString("selected_shipping_method_id");
							ArrayList<ShippingMethod>
							methods=new UserGetter().getShippingMethods(strmethod);
							adapter=new MethodAdapter(getActivity(),methods,defaultSelectedcode);
							lv_method.setAdapter(adapter);
							// Runs after setAdapter, because the measuring helper reads the
							// adapter from the list view.
							getListViewSize(lv_method);
						
					}
						else
						{
							jobj = jobj.getJSONObject("info");						
							new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));						
						}
						
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				pDialog.show();
			}

			@Override
			public void onFinish() {
				pDialog.dismiss();
			}
		});
	
		

	}
	// sizes the list view to the full height of its rows so it can sit inside a scrolling layout
	private static void getListViewSize(ListView myListView) 
	{
	    ListAdapter 
	    myListAdapter = myListView.getAdapter();
	    if (myListAdapter == null)
	    {
	        return;
	    }
	    int
	    totalHeight = 0;
	    int size = myListAdapter.getCount();
	    for (int 
	    		i = 0; i < size; i++)
	    {
	    	View listItem = myListAdapter.getView(i, null, myListView);
	        // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
	        // natural height.
	        listItem.measure(0, 0);
	        Log.d("view "+ i +" size", listItem.getMeasuredHeight()+"");
	        totalHeight +=listItem.getMeasuredHeight();
	    }
	    Log.d("height of listItem:",totalHeight+"");
	    // sum of row heights plus the dividers between rows
	    int 
	    height=totalHeight + (myListView.getDividerHeight() * (size - 1));
	    ViewGroup.LayoutParams params = myListView.getLayoutParams();
	    params.height = height;
	    myListView.setLayoutParams(params);
	}
	
	/**
	 * Holds single-choice state as a row position in selectposition, where -1 means nothing is
	 * chosen. Changing it redraws every row, so that only one radio button is checked.
	 */
	public class MethodAdapter extends BaseAdapter
   	{	
   		private Context context;
   		private ArrayList<ShippingMethod> methods;
   		private int selectposition=-1;
   		
   	
	/**
	 * Selects the first method whose sm_id equals the server's default id, or leaves -1 when none
	 * does.
	 */
	public MethodAdapter(Context context, ArrayList<ShippingMethod> methods, String DefaultSelectedCode) {
		this.context = context;
		this.methods=methods;
		for(int i=0;i<methods.size();i++)
		{
			if(methods.get(i).sm_id.equals(DefaultSelectedCode))
			{
				selectposition=i;
				break;
			}
		}
	}
	
   		@Override
   		public int getCount() 
   		{	
   			return methods.size();
   		}
   		
   		public int getSelection()
   		{
   			return selectposition;
   		}
   		
   		/**
   		 * Requires a selection of at least 0; onClick checks this before calling.
   		 */
   		public String getSelectionMethodId()
   		{
   			return methods.get(getSelection()).sm_id;
   		}
   
		/**
		 * Rows are looked up only by position in methods; getItem and getItemId carry no data.
		 */
		@Override
   		public Object getItem(int arg0) {
   		
   			return null;
   		}
   
   		@Override
   		public long getItemId(int arg0) {
   	
   			return 0;
   		}
   
   		@Override
   		public View getView(final int position, View convertView, ViewGroup parent) 
   		{
   			
   			// A fresh row is inflated on every call and convertView is ignored, so no listener
   			// from a recycled row can reach another position.
   			View v = ((LayoutInflater)context.getSystemService
                 (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_delivery_method, null, false);
   			TextView mname=(TextView) v.findViewById(R.id.tv_methodName);
   			mname.setVisibility(View.VISIBLE);
   			RadioButton rbutton=(RadioButton) v.findViewById(R.id.rdo_method);
   			// The checked state is set before the listener is attached, so filling a row does not
   			// change the selection.
   			rbutton.setChecked(position==selectposition);
   			mname.setText(methods.get(position).title);
   			rbutton.setText(Html.fromHtml(methods.get(position).title+" - "+ Const.strCurrency + Const.format.format(methods.get(position).price)));
   			rbutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
   				
   				@Override
   				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
   					// Any check change on this row makes its position the selection. The redraw
   					// then unchecks the row that was checked before.
   					selectposition=position;
   					notifyDataSetChanged();
   				}
   			});
   			return v;
   		}
   	}

}
