package com.quavodex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Small key-value store on SharedPreferences. The app keeps the ids of the wishlist products in
 * it under "love_ids"; clear() empties it on logout.
 */
public class TinyDB {

    /**
     * Preferences file of its own, so clear() removes nothing but these lists.
     */
    private static final String PREFS_NAME = "tinydb";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the list under the key as its numbers joined by commas.
     */
    public void putListInt(String key, ArrayList<Integer> list, Context context) {
        // [3, 17, 24] is stored as "3,17,24". An empty list stores an empty string, which
        // getListInt reads back as an empty list. apply writes to disk later, but the preferences
        // change in memory at once, so a following getListInt already sees the list.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, TextUtils.join(",", list)).apply();
    }

    /**
     * Returns the list stored under the key, or an empty list when there is none.
     */
    public ArrayList<Integer> getListInt(String key, Context context) {
        String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Without this check, splitting an empty string gives one empty element, which
        // Integer.valueOf rejects.
        if (stored.length() > 0) {
            for (String number : stored.split(",")) {
                list.add(Integer.valueOf(number));
            }
        }
        return list;
    }

    /**
     * Removes every stored list.
     */
    public void clear() {
        // Clears every key in this file, love_ids included.
        preferences.edit().clear().apply();
    }
}
