/*
 * Payment method id, code, title and description, bound by Jackson with unknown fields ignored.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethodModel {

    public String pm_id;
    public String pm_code;
    public String pm_title;
    public String description;
}
