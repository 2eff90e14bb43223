/*
 * Drives one-tap phone-number login through the gateway auth SDK from the current Unity activity.
 * Initialize creates the SDK helper with a listener that records whether the environment check
 * passed. CheckEnvironment hands that result to a callback at once if it is known, or later when
 * the listener fires. GetToken runs only after a passed check: it replaces the listener, installs
 * click handling and a landscape dialog layout, and asks for a token, reporting through
 * RequestTokenCallback and closing the page when a token or an error arrives. The helper,
 * listener, callbacks and check flags are shared fields, so Initialize must come before
 * CheckEnvironment or GetToken, and Dispose resets them.
 */
package bao.account.mobileauth;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import bao.account.mobilesignin.R;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberAuthHelper {
    private static final String TAG = NumberAuthHelper.class.getSimpleName();
    /**
     * Timeout handed both to the pre-login acceleration and to the token request.
     */
    private static final int TimeOut= 5000;

    PhoneNumberAuthHelper _helper;
    boolean _enableLog;
    private TokenResultListener _listener;
    /**
     * Set by the check listener once the SDK answers, whether pass or fail, and cleared only by
     * Dispose.
     */
    boolean _isEnvironmentChecked;
    /**
     * True only when the check answer carries code 600024; it stays false until then, which makes
     * GetToken refuse.
     */
    boolean _environmentCheckResult;
    /**
     * Raw SDK answer of the check, passed as the message to the CheckEnvironment callback; null
     * until the first answer.
     */
    String _environmentCheckResultMessage;
    private RequestTokenCallback _requestTokenCallback;
    private BooleanCallback _checkEnvironmentCallback;
    /**
     * Last token taken from a 600000 answer; Dispose does not clear it.
     */
    String _token;
    private BooleanCallback _initializeCallback;

    /**
     * Stores the callback, replacing any earlier one; if the check has not answered yet nothing is
     * sent now, and the check listener sends the result to this callback when it arrives.
     */
    public void CheckEnvironment(BooleanCallback callback) {
        _checkEnvironmentCallback = callback;
        if (_isEnvironmentChecked) {
            SendCheckEnvironmentCallback();
        }
    }

    /**
     * Asks the SDK to prepare the login page ahead of GetToken; both outcomes are only logged, so
     * a failure here does not block a later token request.
     */
    void AccelerateLoginPage(int timeout) {
        _helper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                if (_enableLog) {
                    Log("AccelerateLoginPage success: " + vendor);
                }
            }

            @Override
            public void onTokenFailed(String vendor, String ret) {
                if (_enableLog) {
                    Log("AccelerateLoginPage failed: " + vendor);
                }
            }
        });
    }

    /**
     * After this, _helper is null, so Initialize must run again before any other method, and its
     * environment check again before CheckEnvironment answers.
     */
    public void Dispose() {
        _helper = null;
        _listener = null;
        _requestTokenCallback = null;
        // The CheckEnvironment callback is not cleared, so after a new Initialize the next check
        // result still goes to it.
        _isEnvironmentChecked = false;
        _environmentCheckResult = false;
    }

    public String GetCarriersName() {
        return _helper.getCurrentCarrierName();
    }

    public void GetToken(boolean protocolChecked, RequestTokenCallback callback) {
        // Refuses at once, without storing the callback, unless the check answered with 600024;
        // this includes calls made before the answer arrives.
        if (!_environmentCheckResult) {
            callback.HandleOnGetTokenCallback(false, "", "sdk not available");
            return;
        }

        _requestTokenCallback = callback;
        // Replaces the check listener set in InitializeSDK, so from here on SDK results go to this
        // token listener.
        _listener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    String code = tokenRet.getCode();
                    // 600001 is only logged and leaves the page open; codes other than 600001 and
                    // 600000 are ignored here.
                    if ("600001".equals(code)) {
                        if (_enableLog) {
                            Log("Open auth ui success: " + ret);
                        }
                    }
                    if ("600000".equals(code)) {
                        if (_enableLog) {
                            Log("Get token success: " + ret);
                        }
                        _token = tokenRet.getToken();
                        // The caller gets the token before the page closes and the listener is
                        // detached, so later SDK events no longer reach it.
                        SendGetTokenCallback(true, _token, "");
                        _helper.quitLoginPage();
                        _helper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is reported as a failed request carrying the exception
                    // message, and the page closes.
                    SendGetTokenCallback(false, "", e.getMessage());
                    _helper.quitLoginPage();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    String code = tokenRet.getCode();
                    if (_enableLog) {
                        Log("Open auth ui failed: " + code);
                    }
                    // The SDK's failure code becomes the error message of the failed request.
                    SendGetTokenCallback(false, "", code);
                    _helper.quitLoginPage();
                } catch (Exception e) {
                    e.printStackTrace();
                    SendGetTokenCallback(false, "", e.getMessage());
                    _helper.quitLoginPage();
                }
            }
        };

        // Click handling and page layout are set on the helper before getLoginToken opens the
        // page.
        SetupLoginUI(protocolChecked);

        _helper.setAuthListener(_listener);
        _helper.getLoginToken(UnityPlayer.currentActivity, TimeOut);
    }

    /**
     * Must run before any other method, since _helper exists only after it; the callback and log
     * flag are stored first because InitializeSDK and its listener read them.
     */
    public void Initialize(String sdkInfo, BooleanCallback callback, boolean enableDebugLog) {
        _initializeCallback = callback;
        _enableLog = enableDebugLog;
        InitializeSDK(sdkInfo);
    }

    private void InitializeSDK(String sdkInfo) {
        _listener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    if (_enableLog) {
                        Log("Check environment success: " + ret);
                    }
                    _isEnvironmentChecked = true;
                    _environmentCheckResultMessage = ret;
                    TokenRet token = TokenRet.fromJson(ret);
                    // Only 600024 counts as a pass: the CheckEnvironment callback then gets true
                    // and the login page is pre-loaded. Any other code arriving through
                    // onTokenSuccess counts as a fail.
                    if ("600024".equals(token.getCode())) {
                        _environmentCheckResult = true;
                        SendCheckEnvironmentCallback();
                        AccelerateLoginPage(TimeOut);
                    } else {
                        _environmentCheckResult = false;
                        SendCheckEnvironmentCallback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                // A failure answer still marks the check as done, so a later CheckEnvironment
                // replies at once with false and this message.
                _isEnvironmentChecked = true;
                _environmentCheckResult = false;
                _environmentCheckResultMessage = ret;
                if (_enableLog) {
                    Log("Check environment failed：" + ret);
                }
                SendCheckEnvironmentCallback();
            }
        };

        // The listener passed here receives the checkEnvAvailable answer below.
        _helper = PhoneNumberAuthHelper.getInstance(UnityPlayer.currentActivity, _listener);
        _helper.setAuthSDKInfo(sdkInfo);
        // 2: 一键登录服务
        _helper.checkEnvAvailable(2);
        // Reports success as soon as the check is started, not when it answers; the check outcome
        // reaches only the CheckEnvironment callback.
        SendInitializeCallback(true, "Success");
    }

    void Log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Closes the page and reports a failed token request whose message is the UI event code, for
     * example 700000 for the close button.
     */
    void RequiresToQuit(String code) {
        _helper.quitLoginPage();
        SendGetTokenCallback(false, "", code);
    }

    /**
     * Reports true only when an answer arrived and it was a pass; with no callback registered the
     * result is dropped, and CheckEnvironment sends it later.
     */
    void SendCheckEnvironmentCallback() {
        if (_checkEnvironmentCallback != null) {
            _checkEnvironmentCallback.HandleOnBooleanCallback(_isEnvironmentChecked && _environmentCheckResult, _environmentCheckResultMessage);
        }
    }

    /**
     * Both send helpers do nothing when no callback is registered.
     */
    void SendGetTokenCallback(boolean result, String token, String errorMessage) {
        if (_requestTokenCallback != null) {
            _requestTokenCallback.HandleOnGetTokenCallback(result, token, errorMessage);
        }
    }

    private void SendInitializeCallback(boolean result, String message) {
        if (_initializeCallback != null) {
            _initializeCallback.HandleOnBooleanCallback(result, message);
        }
    }

    /**
     * Sets the UI event handler and the dialog layout; GetToken calls it before each token
     * request, so every request rebuilds them.
     */
    private void SetupLoginUI(final boolean protocolChecked) {
        _helper.setUIClickListener((code, context, json) -> {
            JSONObject jsonObj;
            try {
                // An empty payload gives null, while malformed JSON gives an empty object whose
                // opt lookups return defaults (false or an empty string).
                if (!TextUtils.isEmpty(json)) {
                    jsonObj = new JSONObject(json);
                } else {
                    jsonObj = null;
                }
            } catch (JSONException e) {
                jsonObj = new JSONObject();
            }

            String logText;

            // 只记录日志的事件直接返回，其余已记录的事件关闭授权页
            switch (code) {
                case "700000":
                    logText = "点击了授权页默认返回按钮";
                    break;

                case "700001":
                    Log("点击了授权页默认切换其他登录方式");
                    return;

                case "700002":
                    Log("点击了登录，没有勾选同意");
                    return;

                case "700003":
                    Log("checkbox状态变为" + jsonObj.optBoolean("isChecked"));
                    return;

                case "700004":
                    Log("点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                    return;

                case "700010":
                    logText = "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制";
                    break;

                case "700011":
                    logText = "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制";
                    break;

                // Unknown event codes are ignored and the page stays open.
                default:
                    return;
            }

            // Only the three cases that break out of the switch reach here; each logs and then
            // closes the page with a failure carrying its code.
            Log(logText);
            RequiresToQuit(code);
        });
        // On API level 26 the page follows the orientation of the activity below it; on every
        // other level it is forced to sensor landscape.
        int orientation = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        int winWDP = ScreenUtils.px2dp(UnityPlayer.currentActivity, ScreenUtils.getPhoneWidthPixels(UnityPlayer.currentActivity));
        // Screen size is taken in dp, and every size below derives from the height.
        int winHDP = ScreenUtils.px2dp(UnityPlayer.currentActivity, ScreenUtils.getPhoneHeightPixels(UnityPlayer.currentActivity));
        double percentHeight = 0.55; //dialog占屏幕比例
        // Example: a 1080 px high screen at density 3 gives winHDP 360 and dialogHeight (int)(360
        // × 0.55) = 198. That makes dialogWidth 396, a 2:1 dialog, and logBtnWidth (int)(396 ×
        // 0.414) = 163. The button height below is then (int)(163 × 0.25) = 40.
        int dialogHeight = (int) (winHDP * percentHeight);
        int dialogWidth = dialogHeight * 2;
        int logBtnWidth = (int) (dialogWidth * 0.414);

        _helper.setAuthPageUseDayLight(false);
        _helper.setProtocolChecked(protocolChecked);
        int privacyOffsetY = 20;
        int topOffset = (dialogHeight - 50);
        // Integer division runs first: with dialogHeight 198, topOffset is 148, 148 / 10 = 14, so
        // logoOffset is 28, which is also the login button's Y offset.
        int logoOffset = topOffset /10 * 2 ;
        _helper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder().
                setLayout(R.layout.custom_land_dialog, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The custom close button reuses code 700000, so the caller sees the same
                        // failure as for the default back button.
                        findViewById(R.id.btn_close).setOnClickListener((v) -> {
                            RequiresToQuit("700000");
                        });
                        // These are dp values turned into pixels below; with logoOffset 28 and
                        // dialogWidth 396 the icon container gets a top margin of 128 dp and a
                        // width of 138 dp.
                        int logoTop = logoOffset + 100; //logo外圈距离顶部的高度
                        int logoDiameter = dialogWidth/2 - 60; //logo外圈直径
                        //动态设置图标容器的上边距和宽度
                        View iconContainer = findViewById(R.id.container_icon);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
                        layoutParams.topMargin = ScreenUtils.dp2px(getContext(), logoTop);
                        layoutParams.width = ScreenUtils.dp2px(getContext(), logoDiameter);
                    }
                }).build());

        // The dialog width, height and login button sizes come from the values computed above, and
        // the privacy state is set from protocolChecked, matching setProtocolChecked.
        _helper.setAuthUIConfig(new AuthUIConfig.Builder()
                //背景
                .setPageBackgroundPath("frame")
                //弹窗位置相关
                .setDialogBottom(false)
                //页面切换动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setDialogWidth(dialogWidth)
                //设置弹窗高度
                .setDialogHeight(dialogHeight)
                .setScreenOrientation(orientation)
                //隐藏导航栏
                .setNavHidden(true)
                //隐藏logo
                .setLogoHidden(true)
                //隐藏slogan
                .setSloganHidden(true)
                //隐藏切换账号
                .setSwitchAccHidden(true)
                //号码栏的偏移
                .setNumberFieldOffsetX(0).setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumFieldOffsetY(0)
                //号码字体大小
                .setNumberSizeDp(20)
                .setNumberColor(0xfffa5f6d)
                //登录按钮
                .setLogBtnOffsetX(0).setLogBtnOffsetY(logoOffset).setLogBtnMarginLeftAndRight(0)
                .setLogBtnHeight((int) (logBtnWidth * 0.25))
                .setLogBtnWidth(logBtnWidth)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnBackgroundPath("login_button")
                .setLogBtnTextColor(0xffffffff)
                //选择框
                .setUncheckedImgPath("checkbox_0")
                .setCheckedImgPath("checkbox_1")
                .setProtocolGravity(Gravity.LEFT)
                /*隐私协议拼接*/
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setAppPrivacyOne("《使用条款》", "https://www.app.example/terms")
                .setAppPrivacyTwo("《隐私协议》", "https://www.app.example/privacy")
                .setAppPrivacyThree("《儿童个人信息保护规则》", "https://www.app.example/privacy/child-protection")

                .setPrivacyConectTexts(new String[]{",", "", "和"})
                .setAppPrivacyColor(0xff614793, 0xff614793)

                //隐私协议距离底部的边距
                .setPrivacyOffsetY_B(privacyOffsetY)
                .setPrivacyState(protocolChecked)
                .create()
        );
    }
}
