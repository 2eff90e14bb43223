/*
 * Receives a WeChat pay result code and message; the message is never null.
 */
package com.quametro.pisaen.wxapi;

public interface WXPayCallback
{
    void onPayResp(int errCode, String errStr);
}
