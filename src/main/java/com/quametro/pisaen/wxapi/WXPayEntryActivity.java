/*
 * Activity that takes WeChat Open SDK intents and passes them to an API built with the static app
 * id. It forwards pay responses to the static callback, then closes itself. setAppId must be
 * called before the activity is created, because mAppId is read only in onCreate.
 */
package com.quametro.pisaen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    private IWXAPI api;
    private static String mAppId = "";
    private static WXPayCallback mWXPayCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, mAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the new one, so the API handles this
        // delivery and not the one that created the activity.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Only pay responses are forwarded and end the activity; any other response type leaves it
        // open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            Log.d("WXEntryActivity", "onResp errCode=" + resp.errCode + ", errStr:" + resp.errStr);
            if(mWXPayCallback != null)
            {
                String err_str = resp.errStr;
                // A null errStr becomes "", so onPayResp never sees null.
                if (err_str == null) err_str = "";
                mWXPayCallback.onPayResp(resp.errCode, err_str);
            }
            finish();
        }
    }

    public static void setAppId(String appId)
    {
        mAppId = appId;
    }

    public static void setPayCallback(WXPayCallback callback)
    {
        mWXPayCallback = callback;
    }

}
