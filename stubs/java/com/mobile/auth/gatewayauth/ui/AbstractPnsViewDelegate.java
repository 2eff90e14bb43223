package com.mobile.auth.gatewayauth.ui;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK (a sign-in service that can't be had here).
 */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the stand-in page once it has inflated the registered layout. */
    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public Context getContext() {
        return rootView.getContext();
    }
}
