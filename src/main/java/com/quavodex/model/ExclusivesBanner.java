/*
 * Banner entry with an id, a category id and an image, bound by Jackson; SpecialBannerlist holds a
 * list of these.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExclusivesBanner {


    public String id;
    public String cat_id;
    public String image;
}
