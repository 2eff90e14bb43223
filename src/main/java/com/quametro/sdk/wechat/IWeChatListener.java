/*
 * Contract through which share outcomes reach the caller: success, or failure with a message.
 */
package com.quametro.sdk.wechat;

interface IWeChatListener {
    public void OnSuccess();
    public void OnFail(String message);
    public void OnNoWeChatCallBack();
}
