/*
 * Launches the app through StartApp and checks its dialogs by what they show, what they write to
 * the "app" preferences and which intents they start. ShadowDialog keeps the latest dialog across
 * launches, so the helpers compare against it, and each started intent is read off the application
 * shadow. Tests run the main looper by hand with idle(), so a click and the work it posts finish
 * before the assertions.
 */
package com.teltalix.boulometregratuit

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.teltalix.boulometregratuit.dialogs.GoPremiumDialog
import com.teltalix.boulometregratuit.dialogs.RateAppDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Remove ads, the rate prompt and the camera permission, from the app's start. The store and
 * settings screens are other apps: the intents started are what the tests see.
 */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the rate prompt keeps its counters in: launch_count, show_later and dontshowagain,
     * as these tests read and seed them.
     */
    private val preferences = app.getSharedPreferences("app", Context.MODE_PRIVATE)

    /**
     * Runs the tasks already posted to the main looper, such as work a click or a dialog posts,
     * without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(dialog: Dialog, buttonId: Int) {
        dialog.findViewById<Button>(buttonId).performClick()
        idle()
    }

    /**
     * Pops the next intent started from the application, so each call consumes one; null means
     * nothing more was started.
     */
    private fun nextStartedUri() = shadowOf(app).nextStartedActivity?.data

    private fun storeUri(packageName: String) = Uri.parse("market://details?id=$packageName")

    /** Launches the app and returns the rate prompt if it shows. */
    private fun launchForRatePrompt(): RateAppDialog? {
        // The latest dialog outlives a launch, so a prompt counts only if it is new since this
        // point and still showing; null if the latest dialog is of another type.
        val before = ShadowDialog.getLatestDialog()
        StartApp.launch()
        return (ShadowDialog.getLatestDialog() as? RateAppDialog)?.takeIf { it !== before && it.isShowing }
    }

    @Test
    fun removeAdsOpensGoPremiumWhoseStoreButtonOpensThePaidAppAndWhoseOtherButtonCloses() {
        val activity = StartApp.launch().get()
        activity.binding.removeAdsButton.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as GoPremiumDialog
        click(dialog, R.id.go_premium_dialog_positive)
        assertFalse(dialog.isShowing)
        assertEquals(storeUri(app.getString(R.string.premium_package_name)), nextStartedUri())

        activity.binding.removeAdsButton.performClick()
        idle()
        val again = ShadowDialog.getLatestDialog() as GoPremiumDialog
        assertNotSame(dialog, again)
        click(again, R.id.go_premium_dialog_negative)
        assertFalse(again.isShowing)
        assertNull(nextStartedUri())
    }

    @Test
    fun theRatePromptShowsFromTheThirdLaunchSaysLaterThenNeverThenStops() {
        // Launches one and two write launch_count 1 and 2 with no prompt; the third is the first
        // to show it, with Later on its negative button.
        assertNull(launchForRatePrompt())
        assertNull(launchForRatePrompt())
        val first = launchForRatePrompt()!!
        val negative = first.findViewById<Button>(R.id.rate_dialog_negative)
        assertEquals(app.getString(R.string.later), negative.text)
        click(first, R.id.rate_dialog_negative)
        assertFalse(first.isShowing)
        assertFalse(preferences.getBoolean("show_later", true))

        // Once show_later is false the very next launch prompts again, now with Never, and that
        // answer sets dontshowagain so later launches stay silent.
        val second = launchForRatePrompt()!!
        assertEquals(app.getString(R.string.never), second.findViewById<Button>(R.id.rate_dialog_negative).text)
        click(second, R.id.rate_dialog_negative)
        assertTrue(preferences.getBoolean("dontshowagain", false))
        assertNull(launchForRatePrompt())
        assertNull(nextStartedUri())
    }

    @Test
    fun ratingOpensThisAppsStorePageAndStopsThePrompt() {
        // Seeds two launches so the next one is the third; commit writes synchronously, before
        // MainActivity reads the count.
        preferences.edit().putInt("launch_count", 2).commit()
        val dialog = launchForRatePrompt()!!
        click(dialog, R.id.rate_dialog_positive)
        assertFalse(dialog.isShowing)
        assertTrue(preferences.getBoolean("dontshowagain", false))
        assertEquals(storeUri(BuildConfig.APPLICATION_ID), nextStartedUri())
        assertNull(launchForRatePrompt())
    }

    @Test
    fun withNoStoreAppTheStorePageOpensOnTheWeb() {
        val web = Uri.parse("https://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}")
        preferences.edit().putInt("launch_count", 2).commit()
        val dialog = launchForRatePrompt()!!
        // With activity checking on, an intent no activity resolves can't start; only the web URL
        // gets a handler below, so the market intent fails and the web page is what opens.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        click(dialog, R.id.rate_dialog_positive)
        assertEquals(web, nextStartedUri())
    }

    @Test
    fun aCameraRefusedWithARationaleIsAskedAgain() {
        val activity = StartApp.launch(grantCamera = false).get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Set between the request and the answer, so the app sees a rationale is due when it
        // handles the denial.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        StartApp.answerCameraRequest(activity, PackageManager.PERMISSION_DENIED)
        // A new request object means the app asked for the camera again rather than sending the
        // user to the settings.
        assertNotSame(request, shadowOf(activity).lastRequestedPermission)
        assertNull(ShadowDialog.getLatestDialog())
        activity.binding.takePhoto.performClick()
        idle()
        assertNull(activity.binding.capturedImage.drawable)
    }

    @Test
    fun aCameraRefusedForGoodLeadsToTheSettingsAndIsCheckedAgainOnReturn() {
        val controller = StartApp.launch(grantCamera = false)
        val activity = controller.get()
        StartApp.answerCameraRequest(activity, PackageManager.PERMISSION_DENIED)
        // With no rationale, Robolectric's default, the denial counts as refused for good and
        // brings up this AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.camera_permission_title),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(app.getString(R.string.camera_permission_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.intent.data)

        // Mirrors leaving for the settings: the screen stops, the camera is granted there, and on
        // return the result arrives between restart and resume; it is a cancelled result, so the
        // camera start can't rest on the result code.
        controller.pause().stop()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller.restart()
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        controller.resume()
        idle()
        // The camera logs "start: " followed by its lens, preview and flash, so only the text
        // before the colon is compared; being the last log line, it follows the return.
        assertEquals("start", ShadowLog.getLogsForTag("Fotoapparat").last().msg.substringBefore(':'))
    }
}
