/*
 * Checks that AndroidMiscTools.getImei gives the listener the device IMEI while READ_PHONE_STATE
 * is granted, and an empty string once the telephony service refuses. UnityPlayer.currentActivity
 * is set to a live activity before the tools are created.
 */
package com.quametro.pisaen

import android.Manifest
import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidMiscToolsTest {
    @Test
    fun imeiReachesTheListenerOrEmptyWhenRefused() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        val telephony = shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setImei("356938035643809")
        val received = mutableListOf<String>()
        val tools = AndroidMiscTools { received.add(it) }

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        tools.getImei()
        // Robolectric's TelephonyManager refuses through its own switch.
        telephony.setReadPhoneStatePermission(false)
        tools.getImei()

        // A refusal still calls the listener once, with an empty string rather than no call.
        assertEquals(listOf("356938035643809", ""), received)
    }
}
