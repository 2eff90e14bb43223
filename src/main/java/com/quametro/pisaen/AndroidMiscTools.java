package com.quametro.pisaen;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * Reads the device IMEI through the TelephonyManager of Unity's current activity and hands it to
 * the listener; an empty string when the platform refuses it.
 */
public class AndroidMiscTools
{
    private final AndroidMiscToolsListener listener;

    public AndroidMiscTools(AndroidMiscToolsListener listener)
    {
        this.listener = listener;
    }
    public void getImei()
    {
        String imei = null;
        try
        {
            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getImei();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        listener.onImeiGet(imei != null ? imei : "");
    }
}
