/*
 * Jackson-bound popular category block: a label and two lists of Offer entries, one named grid and
 * one named list.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quavodex.JSONParser.Offer;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PopularCategory {
    public String label;

    public ArrayList<Offer> popular_categories_grid;
    public ArrayList<Offer> popular_categories_list;
}
