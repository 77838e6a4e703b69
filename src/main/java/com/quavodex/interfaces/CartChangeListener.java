/*
 * Single no-argument callback that implementers use to react when the cart changes.
 */
package com.quavodex.interfaces;

public interface CartChangeListener {
    public void onCartChanged();
}
