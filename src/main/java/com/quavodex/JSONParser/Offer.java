/*
 * Plain holder whose public string fields Jackson fills by name, skipping any JSON properties it
 * has no field for.
 */
package com.quavodex.JSONParser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer {


    public String id;
    public String cat_id;
    public String title;
    public String image;
    public String name;
    public String total_product;
}
