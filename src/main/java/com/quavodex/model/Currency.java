/*
 * Currency code, symbol and description, bound by Jackson; unknown JSON fields are ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency {
    public String currency_code;
    public String currency_symbol;
    public String description;
}
