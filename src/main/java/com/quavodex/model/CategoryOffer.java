/*
 * Plain holder of a label, a status and a list of Offer entries.
 */
package com.quavodex.model;

import com.quavodex.JSONParser.Offer;

import java.util.ArrayList;

public class CategoryOffer {
    public String label;
      public String status;
    public ArrayList<Offer> categoryoffers;
}
