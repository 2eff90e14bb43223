package com.quametro.sdk.wechat;

public final class R {
    private R() {}
}
