/*
 * Checks that WXPayEntryActivity handles only pay responses. A share response leaves the activity
 * open and the callback untouched, while a PayResp reaches the callback as code and message and
 * finishes the activity.
 */
package com.quametro.pisaen.wxapi

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest {
    @Test
    fun payAnswerReachesTheCallbackAndFinishes() {
        val answers = mutableListOf<Pair<Int, String>>()
        WXPayEntryActivity.setAppId("wx-app")
        WXPayEntryActivity.setPayCallback { code, message -> answers.add(code to message) }

        val other = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        other.onResp(SendMessageToWX.Resp().apply { errCode = 0 })
        assertFalse(other.isFinishing)

        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        activity.onResp(PayResp().apply { errCode = -2; errStr = null })
        // A null errStr reaches the callback as an empty string, and the share response added
        // nothing before it.
        assertEquals(listOf(-2 to ""), answers)
        assertTrue(activity.isFinishing)
    }
}
