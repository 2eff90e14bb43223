/*
 * Receives the IMEI from AndroidMiscTools, an empty string when unavailable.
 */
package com.quametro.pisaen;

public interface AndroidMiscToolsListener
{
    void onImeiGet(String imei);
}
