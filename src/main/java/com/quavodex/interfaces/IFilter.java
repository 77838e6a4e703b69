/*
 * Single callback that takes a position, a second int flag and an Intent.
 */
package com.quavodex.interfaces;

import android.content.Intent;

public interface IFilter {

    public void FilterProduct(int position, int movetosecond, Intent intent);
}
