/*
 * Two-step callback: onPreExecute comes first, then onComplete reports a Boolean outcome.
 */
package com.quavodex.interfaces;

public interface BackPressListener {
    void onPreExecute();

    void onComplete(Boolean isBack);
}
