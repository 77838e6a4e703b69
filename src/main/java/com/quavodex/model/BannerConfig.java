/*
 * Jackson-bound banner record with a status, a category id and an image; unknown JSON fields are
 * ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerConfig {

    public String status;
    public String category_id;
    public String image;
}
