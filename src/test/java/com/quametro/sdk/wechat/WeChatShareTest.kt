package com.quametro.sdk.wechat

import android.app.Activity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeChatShareTest {
    private val events = mutableListOf<String>()
    private val share = WeChatShare().apply {
        Init(Robolectric.buildActivity(Activity::class.java).setup().get(), "wx-app", object : IWeChatListener {
            override fun OnSuccess() {
                events.add("success")
            }

            override fun OnFail(message: String) {
                events.add(message)
            }

            override fun OnNoWeChatCallBack() {
                events.add("no wechat")
            }
        })
    }

    @Test
    fun shareAnswersReachTheListener() {
        share.onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        share.onResp(SendMessageToWX.Resp().apply { errCode = -2; errStr = "cancelled" })

        assertEquals("success", events[0])
        assertTrue(events[1].startsWith("WeChatShare失败：分享网页"))
        assertTrue(events[1].contains("\n分享失败errCode-2"))
        assertEquals(2, events.size)
    }

    @Test
    fun withoutWeChatNothingOpens() {
        assertFalse(share.IsInstalled())
        assertFalse(share.OpenCustomerServiceChat("corp", "https://work.example/kf"))
    }
}
