/*
 * Cart callback; CartOperation passes it the response's info object as JSON text.
 */
package com.quavodex.interfaces;

public interface ICartOperation {

    public void onCartChanged(String response);
}
