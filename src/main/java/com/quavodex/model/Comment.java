package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    public String dateAdded;
    public String customersName;
    public String reviewsRating;
    public String reviewsText;
}
