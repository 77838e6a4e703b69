/*
 * Plain holder for an image string and its thumbnail string.
 */
package com.quavodex.model;

public class ItemImage {

    public String image;
    public String thumb_image;
}
