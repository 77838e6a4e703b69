/*
 * Sets up process-wide objects when the application starts: an HTTP client with a 20 second
 * timeout, and a Picasso image loader that downloads through OkHttp with a disk cache. onCreate
 * stores the instance so that getInstance can hand it out, and before onCreate runs getInstance
 * returns null.
 */
package com.quavodex.volley;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.quavodex.model.Country;

import java.io.File;
import java.util.ArrayList;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();
	private static AppController mInstance;
	public boolean isLogin=false;
	public static String sessionKey="";
	public String Status_code;
	public AsyncHttpClient client;
	public static int cartItem=0;
    public ArrayList<Country> countries;
	public String UNAME;
	public Picasso picasso;

	@Override
	public void onCreate() {
		super.onCreate();
		client = new AsyncHttpClient();
		client.setTimeout(20000);
		Log.d("onCreate","Application Class");
		mInstance = this;

		String PACKAGE_NAME = getApplicationContext().getPackageName();
		OkHttpClient okHttpClient = new OkHttpClient();
		// The cache sits under the external storage app-data folder for this package. Its size is
		// Integer.MAX_VALUE bytes, so in effect it has no size limit.
		File cacheDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ "/Android/data/" + PACKAGE_NAME + "/cache");
		Cache cache = new Cache(cacheDirectory, Integer.MAX_VALUE);

		okHttpClient.setCache(cache);
		OkHttpDownloader okHttpDownloader = new OkHttpDownloader(okHttpClient);
		picasso  = new Picasso.Builder(getApplicationContext()).downloader(okHttpDownloader).build();

	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}


}
