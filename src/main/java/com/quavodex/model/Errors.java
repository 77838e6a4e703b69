/*
 * Error code and message pair bound by Jackson; unknown fields are skipped.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Errors {

    public String code;
    public String message;
}
