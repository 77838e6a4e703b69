/*
 * User profile fields bound by Jackson; on logout, UserOperation deletes the stored copy of this
 * type from the User bucket.
 */
package com.quavodex.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class user {

    public String firstname;
    public String lastname;
    public String email;
    public String telephone;
    public String fax;
    public String  balance;
    public String newslatter;
}
