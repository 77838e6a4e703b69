/*
 * Shows an HTML product description as formatted text on a white panel. The text goes into the
 * arguments, and onCreateView reads it from there, so a recreated fragment shows the same
 * description.
 */
package com.quavodex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodex.NavigationDrawer;
import com.quavodex.R;

public class DescriptionFragment extends Fragment {

    /**NavigationDrawer*/
    private NavigationDrawer context;

    private String strDesc;
    public DescriptionFragment() {
    }

    /**
     * Constructor
     *
     * @param navigationDrawer NavigationDrawer
     */
    public DescriptionFragment(NavigationDrawer navigationDrawer,String strDesc)
    {
        Bundle args = new Bundle();
        args.putString("strDesc", strDesc);
        setArguments(args);
        this.context = navigationDrawer;
        this.strDesc = strDesc;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.product_discription, container, false);
        context = (NavigationDrawer) getActivity();
        strDesc = getArguments().getString("strDesc");
        TextView Discription = (TextView) v.findViewById(R.id.tv_description);
        // Html.fromHtml turns the markup into styled text, so tags such as <b> show as formatting
        // rather than literally.
        Discription.setText(Html.fromHtml(strDesc));
        // The size 16 is in scaled pixels, so it follows the user's font size setting; the padding
        // is 20 pixels on every side.
        Discription.setTextSize(16);
        Discription.setPadding(20,20,20,20);
        Discription.setBackgroundColor(getResources().getColor(R.color.white));
        Discription.setTextColor(getResources().getColor(R.color.primary_font_dark_color));
        return v;
    }
}
