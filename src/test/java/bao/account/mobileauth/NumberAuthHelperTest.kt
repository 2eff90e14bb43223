/*
 * Drives NumberAuthHelper under Robolectric with callbacks collected into lists, treating the
 * latest dialog as the login page and operating it by clicking views and idling the main looper.
 * The tests cover initialisation and the environment check, the page layout at a known density,
 * the agreement gating the token, and closing the page.
 */
package bao.account.mobileauth

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.RelativeLayout
import bao.account.mobilesignin.R
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NumberAuthHelperTest {
    private val helper = NumberAuthHelper()
    private val checks = mutableListOf<Boolean>()
    private val results = mutableListOf<Triple<Boolean, String, String>>()

    @Before
    fun setUp() {
        // 360dp high at density 3, the example in SetupLoginUI
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi")
        // Each test gets a freshly created and resumed activity as UnityPlayer.currentActivity,
        // whose telephony service is later shadowed.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Posted callbacks and dialog work only run when this is called, so several checks are made
     * before and after it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun checkEnvironment() = helper.CheckEnvironment { ok, _ -> checks += ok }
    private fun getToken(checked: Boolean = true) = helper.GetToken(checked) { ok, token, message -> results += Triple(ok, token, message) }
    private fun page() = ShadowDialog.getLatestDialog()

    /** Presses the page's control that shows this word or description, as a player would. */
    private fun press(word: String) {
        val found = ArrayList<View>()
        // Matches on visible text or content description; single() fails the test unless exactly
        // one view matches, so each word must be unique on the page.
        page().window!!.decorView.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        idle()
    }

    @Test
    fun signInDeliversTheTokenOnceOnASizedPage() {
        val inits = mutableListOf<String>()
        // Initialize answers at once, but the first environment check records nothing until the
        // main looper has run; after idling and a second check, both answers read true.
        helper.Initialize("app-info", { ok, message -> inits += "$ok $message" }, true)
        checkEnvironment()
        assertEquals(listOf("true Success") to listOf<Boolean>(), inits to checks)
        idle()
        checkEnvironment()
        assertEquals(listOf(true, true), checks)
        val telephony = UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setSimOperatorName("CMCC")
        assertEquals("CMCC", helper.GetCarriersName())

        getToken()
        // The layout params are in pixels at density 3 from setUp, so 128dp becomes 384 and 138dp
        // becomes 414.
        val icon = page().findViewById<View>(R.id.container_icon)!!.layoutParams as RelativeLayout.LayoutParams
        // dialog 198 x 396dp: icon 28 + 100 = 128dp down, 396 / 2 - 60 = 138dp wide
        assertEquals(384 to 414, icon.topMargin to icon.width)
        idle()
        assertEquals(0, results.size)
        press("Login")
        assertEquals(1, results.size)
        assertEquals(true to "", results[0].first to results[0].third)
        // The token's value is not fixed, only non-empty, and the page has dismissed itself after
        // delivering it.
        assertFalse(results[0].second.isEmpty())
        assertFalse(page().isShowing)
    }

    @Test
    fun emptySdkInfoFailsTheCheckAndTokensAreRefused() {
        // With empty sdk info a token is refused the same way before and after the environment
        // check, and that check answers false once.
        helper.Initialize("", { _, _ -> }, false)
        getToken()
        checkEnvironment()
        idle()
        getToken()
        assertEquals(listOf(false), checks)
        assertEquals(List(2) { Triple(false, "", "sdk not available") }, results)

        // After Dispose the old result is gone: the new check answers once, when it is done.
        helper.Dispose()
        helper.Initialize("app-info", { _, _ -> }, false)
        checkEnvironment()
        idle()
        // checks is never cleared, so the earlier false stays and the new check appends a single
        // true.
        assertEquals(listOf(false, true), checks)
    }

    @Test
    fun uncheckedAgreementHoldsTheTokenUntilTheBoxIsTicked() {
        helper.Initialize("app-info", { _, _ -> }, true)
        idle()
        // With the agreement unticked, pressing Login delivers nothing and keeps the page open.
        getToken(false)
        press("Login")
        assertEquals(0, results.size)
        assertTrue(page().isShowing)
        // Agree ticks the box, after which Login delivers the token and closes the page; the
        // helper's log under its tag must show both the unticked press and the checkbox change.
        press("Agree")
        press("Login")
        assertEquals(true, results.single().first)
        assertFalse(page().isShowing)
        val logged = ShadowLog.getLogsForTag("NumberAuthHelper").map { it.msg }
        assertTrue(logged.containsAll(listOf("点击了登录，没有勾选同意", "checkbox状态变为true")))
    }

    @Test
    fun closeButtonAndBackControlQuitThePageWith700000() {
        helper.Initialize("app-info", { _, _ -> }, false)
        idle()
        getToken()
        // The close button and the back press both dismiss the page at once, and both requests end
        // with an empty token and the message "700000".
        page().findViewById<View>(R.id.btn_close)!!.performClick()
        assertFalse(page().isShowing)
        getToken()
        // page() now returns the second dialog, the one the second getToken opened.
        page().onBackPressed()
        assertFalse(page().isShowing)
        idle()
        assertEquals(List(2) { Triple(false, "", "700000") }, results)
    }
}
