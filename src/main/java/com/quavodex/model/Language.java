/*
 * Language code and display name, bound by Jackson with unknown fields ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Language {
    public String language_code;
    public String language_name;

}
