/*
 * Manufacturer id, name and image, all strings, bound by Jackson with unknown fields ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class manufacturers {

    public String manufacturers_id;
    public String manufacturers_name;
    public String manufacturers_image;
}
