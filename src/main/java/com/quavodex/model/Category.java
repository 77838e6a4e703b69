/*
 * Jackson-bound, Serializable category that nests its child categories as the same type. It also
 * carries a product total, a parent id and a parent flag.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {

    public String thumb_image;
    public String cid;
    public String name;
    public String description;
    public String total_product;
    public boolean is_parent;
    public int count;
    public String parent_cid;
    public ArrayList<Category> categories;
}
