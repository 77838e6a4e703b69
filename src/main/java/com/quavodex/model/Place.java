/*
 * Serializable, Jackson-bound address that OrderDetails uses for both shipping and billing. It
 * holds names, two address lines, postcode, company, country, state, city, contact fields and an
 * address book id.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Place implements Serializable {
    public String firstname;
    public String lastname;
    public String address1;
    public String address2;
    public String postcode;
    public String company;
    public int country_id;
    public String country_name;
    public String state;
    public String telephone;
    public String fax;
    public String email;
    public String city;
    public int address_book_id;
}
