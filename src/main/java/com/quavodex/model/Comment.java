/*
 * Serializable review entry bound by Jackson: date, reviewer name, rating and text; ItemDetails
 * keeps a list of these.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
    public String dateAdded;
    public String customersName;
    public String reviewsRating;
    public String reviewsText;
}
