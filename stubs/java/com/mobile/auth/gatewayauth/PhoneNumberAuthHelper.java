package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK (a sign-in service that can't be had here).
 */
public class PhoneNumberAuthHelper {
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper();
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int type) {
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
    }

    public String getCurrentCarrierName() {
        return "";
    }

    public void setAuthListener(TokenResultListener listener) {
    }

    public void getLoginToken(Context context, int timeout) {
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void setProtocolChecked(boolean checked) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }
}
