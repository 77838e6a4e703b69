/*
 * Shows a message in a long-duration toast whose view is inflated from the toast_error_msg layout;
 * no JSON is read here.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodex.R;

//To show Error and toast

public class ErrorParser {
    Context context;
    String TAG = ErrorParser.class.getSimpleName();

    public ErrorParser(Context context){
        this.context=context;
    }

    public void showTextError(String data){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast_error_msg, null);
        Toast customtoast = new Toast(context);
        customtoast.setView(toastView);
        // The text view is looked up inside the inflated toast view, so tv_error_msg must exist in
        // toast_error_msg for setText to work.
        TextView tv_msg = (TextView)toastView.findViewById(R.id.tv_error_msg);
        tv_msg.setText(data);
        customtoast.setDuration(Toast.LENGTH_LONG);
        customtoast.show();
    }
}
