/*
 * Robolectric tests of the premium features screen check four things. The four switches must show
 * the stored flags. A user who is not premium gets an ad and a dialog instead of stored flags. A
 * premium user's switches and updatePremiumFeatures write the preferences, and Up finishes the
 * screen. keys and switchIds line up by index, so each switch is checked against its own
 * preference key.
 */
package com.pridavan.familygpstracker.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.pridavan.familygpstracker.utils.Constants
import com.vgmsecurity.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PremiumFeatureActivityTest {
    private val keys = listOf(Constants.IS_PREMIUM_USER, Constants.IS_ANTI_HACKING, Constants.IS_ANTI_VIRUS, Constants.IS_HACKING_ALERT)
    private val switchIds = listOf(R.id.premiumSwitch, R.id.antiTheftSwitch, R.id.antiVirusSwitch, R.id.hackingSwitch)

    private fun preferences() =
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Builds whatever activity the launch intent names and casts it, so the tests fail unless
     * PremiumFeatureActivity is the launcher.
     */
    private fun open(): PremiumFeatureActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, launch).setup().get() as PremiumFeatureActivity
    }

    private fun Activity.switch(id: Int) = findViewById<SwitchCompat>(id)

    /**
     * Idles the main looper so that work posted by the button's listener has run before the
     * assertions.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherShowsStoredSwitchesAndRestoringStoresNothing() {
        preferences().edit().putBoolean(Constants.IS_ANTI_VIRUS, true).commit()
        val activity = open()

        assertEquals("Premium Features", activity.supportActionBar!!.title)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // Only the stored anti-virus flag is on; keys that are missing read as off.
        assertEquals(listOf(false, false, true, false), switchIds.map { activity.switch(it).isChecked })
        // Restoring the switches must write nothing back, so the preferences still hold just the
        // one entry.
        assertEquals(mapOf(Constants.IS_ANTI_VIRUS to true), preferences().all)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun switchOnForUserWhoIsNotPremiumShowsAdThenDialog() {
        val activity = open()

        activity.switch(R.id.hackingSwitch).isChecked = true
        // The InterstitialAd stub logs its ad unit id each time it is shown, so exactly one log
        // line means one ad was shown.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").single().msg.contains(activity.getString(R.string.interstitial_id)))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Enable Premium Features", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertFalse(shadowOf(dialog).isCancelable)
        // Declining unchecks the switch and stores false for its key.
        dialog.click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.switch(R.id.hackingSwitch).isChecked)
        assertEquals(false, preferences().all[Constants.IS_HACKING_ALERT])

        activity.switch(R.id.antiTheftSwitch).isChecked = true
        (ShadowDialog.getLatestDialog() as AlertDialog).click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(PaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.switch(R.id.antiTheftSwitch).isChecked)
        assertFalse(preferences().contains(Constants.IS_ANTI_HACKING))

        // Called on the class, yet it reaches the open screen. For a user who is not premium it
        // turns every switch on without storing true.
        PremiumFeatureActivity.updatePremiumFeatures(true)
        assertTrue(switchIds.all { activity.switch(it).isChecked })
        assertFalse(preferences().all.containsValue(true))
    }

    @Test
    fun premiumUserStoresSwitchesAndUpdatePremiumFeatures() {
        // Marks the user premium through PaymentActivity's result handling, so toggles here are
        // stored without any dialog.
        makePremium()
        val activity = open()

        activity.switch(R.id.premiumSwitch).isChecked = true
        assertEquals(true, preferences().all[Constants.IS_PREMIUM_USER])
        activity.switch(R.id.premiumSwitch).isChecked = false
        assertEquals(false, preferences().all[Constants.IS_PREMIUM_USER])
        assertNull(ShadowDialog.getLatestDialog())

        PremiumFeatureActivity.updatePremiumFeatures(true)
        assertTrue(switchIds.all { activity.switch(it).isChecked })
        assertEquals(List(4) { true }, keys.map { preferences().all[it] })
        PremiumFeatureActivity.updatePremiumFeatures(false)
        assertFalse(switchIds.any { activity.switch(it).isChecked })
        assertEquals(List(4) { false }, keys.map { preferences().all[it] })
    }

    @Test
    fun upFinishesTheScreen() {
        val activity = open()

        // The Up arrow arrives as the android.R.id.home menu item.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
