/*
 * Sends web-page shares and customer-service chat requests to WeChat through its open SDK, and
 * reports share results to an IWeChatListener. Init creates and registers the API client and
 * stores this instance in a static slot. HandleIntent takes WeChat's reply intent and routes it to
 * that stored instance. Its onResp then turns share responses into OnSuccess or OnFail. Before
 * sending, ShareWebpageToWX shrinks the thumbnail to a 150x150 PNG and tags the request with a
 * time-based transaction id.
 */
package com.quametro.sdk.wechat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bridges WeChat sharing and customer-service chat. Init must run before any other method, because
 * api and context are assigned only there. Share results reach the listener only through onResp,
 * which WeChat's answer reaches through WXEntryActivity and HandleIntent.
 */
public class WeChatShare extends Activity implements IWXAPIEventHandler {

    private Context context;
    /**
     * Set in Init before the instance becomes reachable from HandleIntent, so onResp finds it
     * assigned unless Init was given null.
     */
    private IWeChatListener weChatListener = null;
    private static final String TAG_WECHAT = "微信";
    private static void DoLog(String message) {
        Log.d(TAG_WECHAT, message);
    }
    private static void DoError(String message) {
        Log.d(TAG_WECHAT,message);
    }
    private IWXAPI api;
    private int PERMISSION_REQUEST_CODE = 123;
    // The instance the game initialised last, which receives WeChat's answers.
    private static WeChatShare initialised = null;

    /**
     * 初始化
     * @param context Context
     * @param appId String
     * @param weChatListener IWeChatListener
     */
    public void Init(Context context,String appId, IWeChatListener weChatListener) {
        this.context = context;
        this.weChatListener=weChatListener;
        // The final true asks the SDK to check the app signature; registerApp then links appId
        // with the installed WeChat client.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        // Stored last, after api exists, so HandleIntent never sees an instance without a client;
        // a later Init on another instance takes over all replies.
        initialised = this;
    }

    /**
     * 处理微信回调，由WXEntryActivity调用
     * @param intent Intent
     */
    public static void HandleIntent(Intent intent) {
        // Before any Init the reply is dropped silently; otherwise the stored instance is both the
        // client and the event handler, so onResp and onReq run on it.
        if (initialised != null) {
            initialised.api.handleIntent(intent, initialised);
        }
    }

    /**
     * 微信是否安装
     * @return boolean
     */
    public boolean IsInstalled()
    {
        return api.isWXAppInstalled();
    }
    /**
     * 判断是否满足安装检测权限
     * @return boolean
     */
    public boolean CheckPermission()
    {
        // Below Android 6.0 (API 23) permissions are granted at install time, so no runtime check
        // is made and true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        else if (this.context.checkSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            return false;
        }
    }


    // 调整Bitmap信息，缩放为150x150的PNG
    private static byte[] FitBitmapInfo(byte[] thumbData)
    {
        try {
            // A null array throws here, and undecodable bytes give a null bitmap that makes the
            // scaling throw; either way the error is logged and null returned, so the share goes
            // without a thumbnail.
            Bitmap thumbBmp = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);

            int bmpSize = 150;

            // Scales to exactly 150 by 150 without keeping proportions, so a 300x100 image is
            // halved in width and stretched by 1.5 in height.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumbBmp, bmpSize, bmpSize, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not change the output.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            return baos.toByteArray();
        } catch (Exception e) {
            DoError(e.toString());
        }
        return null;
    }

    /**
     * 分享Web网页
     * @param scene  分享场景 微信好友SendMessageToWX.Req.WXSceneSession  微信朋友圈 SendMessageToWX.Req.WXSceneTimeline
     * @param url 链接URL
     * @param title 标题
     * @param description 描述
     * @param thumbData 小图标
     */
    public void ShareWebpageToWX(final int scene,String url, String title, String description, byte[] thumbData)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // May be null when the thumbnail could not be processed.
        msg.thumbData = FitBitmapInfo(thumbData);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("webpage");//必须使用唯一transaction
        req.message = msg;
        req.scene = scene;
        // This callback only reports whether the request was handed to WeChat; the user's actual
        // outcome arrives later through onResp.
        api.sendReq(req, new SendReqCallback() {
            @Override
            public void onSendFinish(boolean success) {
                DoLog(String.format("分享 %d 结果 %s",scene,success?"true":"false"));
            }
        });
    }

    /**
     * 打开微信客户聊天，判断是否支持此API
     * @param corpId String corpID
     * @param url String url
     */
    public boolean OpenCustomerServiceChat(String corpId,String url) {
        boolean isOk=false;
        // Sent only when the installed WeChat reports a supported-API value at or above this
        // threshold; otherwise nothing is sent and false is returned.
        if(api.getWXAppSupportAPI()>=671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corpId;
            req.url = url;
            api.sendReq(req);
            isOk=true;
        }
        // True means the request was sent, not that the chat actually opened.
        return isOk;
    }

    private String BuildTransaction(String type) {
        // A null type yields the bare millisecond time; "webpage" at millisecond 1234 yields
        // "webpage1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    // 将Bitmap转换成字节
    public byte[] bitmapToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes the whole bitmap as lossless PNG at its own size; unlike FitBitmapInfo, no
        // scaling happens.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * Activity subclasses need a public no-argument constructor so the framework can create them.
     */
    public WeChatShare(){ }

    @Override
    public void onResp(BaseResp resp) {
        // Only share responses reach the listener; all others are ignored. errCode 0 counts as
        // success, and any other code becomes a multi-line failure message.
        if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            if(resp.errCode==0){
                weChatListener.OnSuccess();
            }
            else {
                String openId ="\n分享失败openId"+resp.openId;
                String transaction ="\n分享失败transaction"+resp.transaction;
                String errCode ="\n分享失败errCode"+resp.errCode;
                String errStr ="\n分享失败errStr"+resp.errStr;

                // The four detail parts follow the prefix, each on its own line; a null errStr
                // appears as the text null.
                String errMsg ="WeChatShare失败：分享网页"+openId+transaction+errCode+errStr;
                weChatListener.OnFail(errMsg);
            }
        }
    }
    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq request) {
    }

    /**
     * Permission request results are ignored; CheckPermission only reads the current grant state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

 }
