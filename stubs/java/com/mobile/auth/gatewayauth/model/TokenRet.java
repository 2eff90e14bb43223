package com.mobile.auth.gatewayauth.model;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK (a sign-in service that can't be had here).
 */
public class TokenRet {
    private String code;
    private String token;

    public static TokenRet fromJson(String json) {
        return new TokenRet();
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
