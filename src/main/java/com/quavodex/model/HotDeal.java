/*
 * Jackson-bound deal list: a status plus HoteDealItem products, with unknown fields ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotDeal {

    public String status;
    public ArrayList<HoteDealItem> products;
}
