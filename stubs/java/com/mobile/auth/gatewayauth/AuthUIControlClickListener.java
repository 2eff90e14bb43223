package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK (a sign-in service that can't be had here).
 */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
