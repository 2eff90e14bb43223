package com.quametro.pisaen;

/**
 * The listener passed in is not stored, and getImei has no body.
 */
public class AndroidMiscTools
{
    public AndroidMiscTools(AndroidMiscToolsListener listener)
    {
    }
    public void getImei()
    {
    }
}
