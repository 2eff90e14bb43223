/*
 * Holds the listeners, both page configs, the SDK info and the agreement state set through its
 * setters, and getLoginToken reads them all. In this stub, the environment check and the pre-login
 * only test that the SDK info is non-empty, with no request to the carrier. The SDK checks
 * cellular data and prefetches the number from the carrier.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK (a sign-in service that can't be had here).
 * The environment check passes when the SDK info is non-empty; the login page is a Dialog on the
 * activity, the registered layout laid over the whole page with the drawables AuthUIConfig names;
 * the token, issued when login is pressed with the agreement box ticked, is derived from the SDK
 * info and the moment. Results reach the listener as JSON that TokenRet reads.
 */
public class PhoneNumberAuthHelper {
    static final String ENV_AVAILABLE = "600024";
    static final String PAGE_SHOWN = "600001";
    static final String TOKEN_SUCCESS = "600000";
    static final String FAILED = "600099";
    static final String BACK = "700000";
    static final String LOGIN_UNCHECKED = "700002";
    static final String PROTOCOL_CHANGED = "700003";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private AuthUIControlClickListener uiClickListener;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig;
    private String sdkInfo;
    private Dialog page;
    private boolean protocolChecked;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    /** Answers later on the main thread, as the check of a real network would. */
    public void checkEnvAvailable(int type) {
        handler.post(() -> {
            if (TextUtils.isEmpty(sdkInfo)) {
                report(false, FAILED, "empty SDK info", null);
            } else {
                report(true, ENV_AVAILABLE, "environment available", null);
            }
        });
    }

    /**
     * Answers at once on the calling thread and ignores the timeout, whereas the SDK prefetches
     * from the carrier within it and answers later.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (TextUtils.isEmpty(sdkInfo)) {
            listener.onTokenFailed(getCurrentCarrierName(), "empty SDK info");
        } else {
            listener.onTokenSuccess(getCurrentCarrierName());
        }
    }

    public String getCurrentCarrierName() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : telephony.getSimOperatorName();
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the page on the activity's UI thread and reports it shown. Login issues the token while
     * the agreement box is ticked and reports 700002 otherwise; the box reports 700003 when pressed.
     */
    public void getLoginToken(Context context, int timeout) {
        ((Activity) context).runOnUiThread(() -> {
            // The timeout is not used in this stub, while the SDK gives up on the token once it
            // runs out.
            View custom = LayoutInflater.from(context).inflate(xmlConfig.layoutId, null);
            xmlConfig.delegate.attach(custom);
            Drawable background = drawable(context, uiConfig.pageBackgroundPath);
            Drawable loginButton = drawable(context, uiConfig.logBtnBackgroundPath);
            Drawable unchecked = drawable(context, uiConfig.uncheckedImgPath);
            Drawable checked = drawable(context, uiConfig.checkedImgPath);
            if (background == null || loginButton == null || unchecked == null || checked == null) {
                report(false, FAILED, "missing page drawable", null);
                return;
            }
            FrameLayout content = new FrameLayout(context);
            content.setBackground(background);
            content.addView(custom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            LinearLayout controls = new LinearLayout(context);
            controls.setOrientation(LinearLayout.VERTICAL);
            controls.setGravity(Gravity.CENTER_HORIZONTAL);
            Button login = new Button(context);
            login.setBackground(loginButton);
            login.setText("Login");
            login.setTextColor(uiConfig.logBtnTextColor);
            controls.addView(login);
            ImageView privacy = new ImageView(context);
            privacy.setImageDrawable(protocolChecked ? checked : unchecked);
            privacy.setContentDescription("Agree");
            controls.addView(privacy);
            content.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

            privacy.setOnClickListener(v -> {
                protocolChecked = !protocolChecked;
                privacy.setImageDrawable(protocolChecked ? checked : unchecked);
                uiClickListener.onClick(PROTOCOL_CHANGED, context, "{\"isChecked\": " + protocolChecked + "}");
            });
            login.setOnClickListener(v -> {
                if (!protocolChecked) {
                    uiClickListener.onClick(LOGIN_UNCHECKED, context, null);
                    return;
                }
                // A name-based UUID of the SDK info and the clock, not a carrier token that a
                // server could exchange for the phone number as the SDK's token can.
                String token = UUID.nameUUIDFromBytes((sdkInfo + "@" + System.currentTimeMillis()).getBytes()).toString();
                report(true, TOKEN_SUCCESS, "token issued", token);
            });

            page = new Dialog(context) {
                @Override
                public void onBackPressed() {
                    uiClickListener.onClick(BACK, context, null);
                }
            };
            page.requestWindowFeature(Window.FEATURE_NO_TITLE);
            page.setContentView(content);
            page.show();
            float density = context.getResources().getDisplayMetrics().density;
            page.getWindow().setLayout((int) (uiConfig.dialogWidth * density), (int) (uiConfig.dialogHeight * density));
            report(true, PAGE_SHOWN, "page shown", null);
        });
    }

    /** Removes the page. */
    public void quitLoginPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void setProtocolChecked(boolean checked) {
        protocolChecked = checked;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
        protocolChecked = config.privacyState;
    }

    private static Drawable drawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }

    private void report(boolean success, String code, String msg, String token) {
        if (listener == null) {
            return;
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("code", code);
        ret.addProperty("msg", msg);
        ret.addProperty("vendorName", getCurrentCarrierName());
        ret.addProperty("token", token);
        if (success) {
            listener.onTokenSuccess(ret.toString());
        } else {
            listener.onTokenFailed(ret.toString());
        }
    }
}
