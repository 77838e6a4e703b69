/*
 * Price filter option that holds a filter value and its display text. Jackson can bind it from
 * JSON, and Android can pass it between components as a Parcelable.
 */
package com.quavodex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceFilter implements Parcelable {

    public String Price_Filter;
    public String view_price;
    /**
     * CREATOR rebuilds instances through the Parcel constructor, which Android requires for every
     * Parcelable.
     */
    public static final Parcelable.Creator<PriceFilter> CREATOR = new Parcelable.Creator<PriceFilter>() {
        public PriceFilter createFromParcel(Parcel in) {
            return new PriceFilter(in);
        }

        public PriceFilter[] newArray(int size) {
            return new PriceFilter[size];
        }
    };

    /**
     * Jackson uses this no-argument constructor before it sets the public fields.
     */
    public PriceFilter() {
    }

    public PriceFilter(String Price_Filter, String view_price) {
        this.Price_Filter = Price_Filter;
        this.view_price = view_price;

    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in PriceFilter(Parcel): Price_Filter first, then
     * view_price.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Price_Filter);
        dest.writeString(view_price);
    }

    /**
     * Reads in the same order writeToParcel writes; changing either side alone would swap the two
     * values.
     */
    public PriceFilter(Parcel in) {
        this.Price_Filter = in.readString();
        this.view_price = in.readString();
    }

    public Object indexOf(String string) {
        return null;
    }

}
