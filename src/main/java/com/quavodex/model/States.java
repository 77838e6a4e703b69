/*
 * Zone with a numeric id, a name and a code, bound by Jackson.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class States {

    public int zone_id;
    public String name;
    public String code;
}
