/*
 * Checks how WeChatShare reports share outcomes. answer() sends a response through MMessageActV2
 * and reads the started intent back from the shadow application. It adds the token extra and
 * launches WXEntryActivity, whose handling reaches the listener given to Init. A success becomes
 * OnSuccess, errCode -2 becomes OnFail with a message carrying the code, and each answering
 * activity finishes. Without WeChat installed, IsInstalled and OpenCustomerServiceChat both return
 * false.
 */
package com.quametro.sdk.wechat

import android.app.Activity
import android.os.Bundle
import com.quametro.pisaen.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeChatShareTest {
    private val events = mutableListOf<String>()
    /**
     * Init runs while the test instance is built, so its listener is registered before any answer
     * arrives.
     */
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

    /** WeChat's own answer to a share: the intent it sends to the app's WXEntryActivity. */
    private fun answer(resp: SendMessageToWX.Resp): WXEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // The token extra is added to the captured intent before WXEntryActivity is built from it.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun shareAnswersReachTheListener() {
        val shared = answer(SendMessageToWX.Resp().apply { errCode = 0 })
        val cancelled = answer(SendMessageToWX.Resp().apply { errCode = -2; errStr = "cancelled" })

        assertEquals("success", events[0])
        assertTrue(events[1].startsWith("WeChatShare失败：分享网页"))
        // The failure message carries the errCode on a new line after its prefix.
        assertTrue(events[1].contains("\n分享失败errCode-2"))
        // Exactly one event per answer, in the order the answers were sent.
        assertEquals(2, events.size)
        assertTrue(shared.isFinishing && cancelled.isFinishing)
    }

    @Test
    fun withoutWeChatNothingOpens() {
        assertFalse(share.IsInstalled())
        assertFalse(share.OpenCustomerServiceChat("corp", "https://work.example/kf"))
    }
}
