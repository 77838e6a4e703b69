/*
 * Jackson-bound banner block with a label, a status and a list of ExclusivesBanner entries.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialBannerlist {
    public String label;
    public String status;
    public ArrayList<ExclusivesBanner> exclusives;
}
