/*
 * Shows the logged-in user's saved addresses in a list and lets the user add, edit or remove them.
 * Every server call goes through AddressOperation, which posts a form to Const.URL1 with a method
 * name, the session key and fixed language and format values, and keeps a blocking progress dialog
 * up for the whole call. On success it either rebuilds the list from the returned info object or
 * drops one entry from it. The inner AddressAdapter reads the shared place list and calls back
 * into AddressOperation for removal and into startActivityForResult for editing. A RESULT_OK
 * return from the address screen triggers a fresh fetch.
 */
package com.quavodex.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.R;
import com.quavodex.model.Place;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListAddressEntries extends Fragment {
	String TAG = ListAddressEntries.class.getSimpleName();
	AddressAdapter adapter;
	ListView lv_history;
	/**
	 * Shared with each AddressAdapter by reference; a removal mutates this list directly and then
	 * builds a new adapter over it.
	 */
	ArrayList<Place> place;
	private ProgressDialog pDialog; 
	Menu menu;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.order_history,
				container, false);

		setHasOptionsMenu(true);
		// One dialog per view, reused by every request; it is not cancelable, so the user cannot
		// dismiss it while a call is running.
		pDialog=new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		
		lv_history=(ListView)v.findViewById(R.id.lv_order_list);
        TextView empty     = (TextView)v.findViewById(R.id.empty);
        empty.setText(R.string.strNoAddressRecordsFound);
		// AdapterView shows the empty view when the adapter is null or has no rows, so it also
		// appears before the first fetch returns and when the user is not logged in.
		lv_history.setEmptyView(v.findViewById(R.id.empty));
		
		// Without a login no request is made and the list stays empty.
		if(AppController.getInstance().isLogin){
			// The id and index arguments are only read on the removal path, so the zeros here have
			// no effect.
			AddressOperation("KanCart.User.Addresses.Get",0,0);
		}
		
		ImageView ImgAddAddress = (ImageView) v.findViewById(R.id.img_addAddress);	
		ImgAddAddress.setVisibility(View.VISIBLE);
		ImgAddAddress.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),changeUserAddress.class);	
				// Marks this launch as "Add" with no address_id; the adapter's edit path sends
				// "Edit" together with an address_id.
				intent.putExtra("operation", "Add");
				// Calling the fragment's startActivityForResult routes the result back to this
				// fragment's onActivityResult.
				startActivityForResult(intent, Const.REQUEST_CODE_CHANGE_ADDRESS);
			}
		});
		
		
		return v;
	}
	
	// REQUEST_CODE_CHANGE_ADDRESS: returning from the add/edit address screen, reload the list
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Const.REQUEST_CODE_CHANGE_ADDRESS:
			// A cancelled edit leaves the list unchanged; only RESULT_OK refetches it.
			if (resultCode == Activity.RESULT_OK) {
				AddressOperation("KanCart.User.Addresses.Get",0,0);
			}
			break;
		}
	}
	
	  /**
	   * Only "KanCart.User.Address.Remove" adds address_book_id. On success
	   * "KanCart.User.Addresses.Get" replaces place and the adapter, while any other method name
	   * takes the removal branch and deletes place at index. That index is a position in place at
	   * click time, so it must still be valid when the response arrives. Failures are only logged,
	   * and a non-success result shows info.err_msg through ErrorParser.
	   */
	  private void AddressOperation(final String method , int AddressId , final int index)
	    {
	    	RequestParams params = new RequestParams();
	        params.put("method",method );
	        if(method.equals("KanCart.User.Address.Remove"))
	        {
	        	params.put("address_book_id", AddressId);
	        	Log.d(TAG, "remove");
	        }
	        params.put("session", AppController.sessionKey);
	        params.put("language", "EN");
	        params.put("format",  "JSON");
	        params.put("currency", Const.strCurrencyCode);
	        
	        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
	        	@Override
	        	public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
	        		Log.d(TAG, "onFailure");
	        	}
	        	

	        	@Override
	        	public void onSuccess(int statusCode, Header[] headers,byte[] response) {
	        		Log.d(TAG, "onsuccess");
	        		JSONObject jobj;
	        		try {
	        			// Decodes the body with the platform default charset.
	        			String res = new String(response);
	        			Log.d(TAG, "response"+res);
	        			jobj = new JSONObject(res);
	        			// The response wraps its payload as result plus info; info carries either
	        			// the data or err_msg.
	        			if(jobj.getString("result").equals("success"))
	        			{
	        				jobj = jobj.getJSONObject("info");
	        				if(method.equals("KanCart.User.Addresses.Get"))
	        				{
	        				 place = new UserGetter().getPlaces(jobj); 
	        				 adapter = new AddressAdapter(getActivity(), place);
	        				 lv_history.setAdapter(adapter);
	        				
	        				}
	        				else
	        				{
  
	        					Toast.makeText(getActivity(), "Address are removed", 2000).show();
	        					// Removes by position, not by id: with three addresses and index
	        					// 1, the second row goes and the former third becomes position 1.
	        					place.remove(index);
	        					// Binding a new adapter over the mutated list redraws every row
	        					// from the start.
	        					adapter = new AddressAdapter(getActivity(), place);
		        				 lv_history.setAdapter(adapter);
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
	        	// Runs before any network result, so the dialog stays up until onFinish.
	        	public void onStart() {
	        		pDialog.show();
	        	}

	        	@Override
	        	public void onFinish() {
	        		pDialog.dismiss();
	        	}


	        });
	    }
	


/**
 * Non-static inner class, so its click handlers can reach the enclosing fragment's place,
 * AddressOperation and startActivityForResult. When the fragment builds it, items is the same list
 * object as place.
 */
public class AddressAdapter extends BaseAdapter {

	Context context ;
	ArrayList<Place> items; 

	public AddressAdapter(Context context ,ArrayList<Place> ar_list) {
		this.context= context;
		items = ar_list;
		
	}

	@Override
	public int getCount() {
		return items.size();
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

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so the GONE
		// visibility set below never carries over to another row.
		View v = inflater.inflate(R.layout.single_address_cell, null,
				false);
		TextView tvName,tvCompany,tvAddress1,tvAddress2,tvCity,tvZone,tvCountry,tvEdit,tvRemove;
		tvName    = (TextView)v.findViewById(R.id.tv_Name);
		tvCompany = (TextView)v.findViewById(R.id.tv_Company);
		tvAddress1 = (TextView)v.findViewById(R.id.tv_Address1);
		tvAddress2 = (TextView)v.findViewById(R.id.tv_Address2);
		tvCity = (TextView)v.findViewById(R.id.tv_City);
		tvZone = (TextView)v.findViewById(R.id.tv_Zone);
		tvCountry = (TextView)v.findViewById(R.id.tv_Country);
		tvRemove  = (TextView)v.findViewById(R.id.tv_remove_address);
		// Captured by both click listeners: removal sends it to the server, and edit passes it on
		// as address_id.
		int id =    items.get(position).address_book_id;

		tvRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index sent is place.indexOf of this row's Place, which matches position
				// while items and place are the same list.
				AddressOperation("KanCart.User.Address.Remove",id,place.indexOf(items.get(position)));
			}
		});
		
		tvEdit = (TextView)v.findViewById(R.id.tv_edit_address);
		tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),changeUserAddress.class);	
				intent.putExtra("address_id", id);
				intent.putExtra("operation", "Edit");
				startActivityForResult(intent, Const.REQUEST_CODE_CHANGE_ADDRESS);
			}
		});
		 
		tvName.setText(items.get(position).firstname + " " +items.get(position).lastname);

		// Empty company, address2 and state hide their rows; these fields must be non-null, or
		// equals throws.
		if(items.get(position).company.equals(""))
		{
			tvCompany.setVisibility(View.GONE);
		} else
		{
			tvCompany.setText(items.get(position).company);
		}
		tvAddress1.setText(items.get(position).address1);
		
		if(items.get(position).address2.equals(""))
		{
			tvAddress2.setVisibility(View.GONE);
		} else
		{
			tvAddress2.setText(items.get(position).address2);
		}
		// For example, city "Springfield" and postcode "12345" render as "Springfield - 12345".
		tvCity.setText(items.get(position).city + " - "+ items.get(position).postcode);
		
		if(items.get(position).state.equals(""))
		{
			tvZone.setVisibility(View.GONE);
		} else
		{
			tvZone.setText(items.get(position).state);
		}
		tvCountry.setText(items.get(position).country_name);
		return v;
	}
	
}

}
