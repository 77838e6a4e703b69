/*
 * Declares three callback methods whose bodies are empty and do nothing.
 */
package com.quavodex.volley;

import android.graphics.drawable.BitmapDrawable;

public class ImageLoader
{
    public void onPreExecute() {}
    public void doInBackground(Void... params) {}
    public void onPostExecute(BitmapDrawable result) {}
}
