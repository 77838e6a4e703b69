/*
 * Jackson-bound banner entry with an image, a link and a title; unknown JSON fields are skipped.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner_images {

    public String image;
    public String link;
    public String title;

}
