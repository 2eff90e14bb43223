package com.prisania.newabc.iflytek;

public final class R {

    @SuppressWarnings("unused")
    private R() {
    }

}
