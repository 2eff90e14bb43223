package com.quametro.pisaen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quametro.sdk.wechat.WeChatShare;

/**
 * Relays share responses to the WeChatShare that the game initialised and then closes itself.
 */
public class WXEntryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WeChatShare.HandleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatShare.HandleIntent(getIntent());
        finish();
    }
}
