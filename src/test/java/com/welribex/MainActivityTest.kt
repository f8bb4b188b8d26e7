/*
 * Robolectric tests of MainActivity against a local MockWebServer whose dispatcher answers every
 * request with the current body and code, optionally stalled by the hold latch. serve() publishes
 * the server URL in the rates.url system property, so each test sets body or code before
 * launching. The download finishes off the main thread and posts its results back, so the helpers
 * pump the main looper until the content turns visible or an ERROR log appears. Rating prompts,
 * interstitials and connectivity are checked through Robolectric shadows and the log lines written
 * by the ads stub.
 */
package com.welribex

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.github.ybq.android.spinkit.style.DoubleBounce
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import lecho.lib.hellocharts.view.LineChartView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and starts
     * from these defaults.
     */
    private val server = MockWebServer()
    /**
     * The dollar rises from 36.0 to 36.5 between the sixth and seventh days.
     */
    private var body = rates(36.0f, 36.5f)
    private var code = 200
    /**
     * A count of zero makes await() return at once. A test that sets it to one stalls every
     * response until countDown().
     */
    private var hold = CountDownLatch(0)

    @Before
    fun serve() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The dispatcher runs on the server's own thread, so blocking here delays the
                // reply without blocking the test.
                hold.await()
                return MockResponse().setResponseCode(code).setBody(body)
            }
        }
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("rates.url", server.url("/divisas/divisas_dolar.json").toString())
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun showsRatesChartsAndOpensCalculator() {
        val activity = launchWithRates()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.spin_kit).visibility)
        assertEquals("36.5 Bs", text(activity, R.id.actual_value_dolar))
        assertEquals("40.0 Bs", text(activity, R.id.actual_value_euro))
        assertEquals("35.5 Bs", text(activity, R.id.actual_value_oficial))
        assertEquals("07/12/2026", text(activity, R.id.actual_date_dolar))
        // This is the seventh value minus the sixth, 36.5 - 36.0, shown with its sign.
        assertEquals("+0.5", text(activity, R.id.difference_value_dolar))
        assertEquals("+0.0", text(activity, R.id.difference_value_euro))
        // The flat euro gives a difference of zero, which gets a plus sign and green rather than
        // red.
        assertEquals(Color.parseColor("#008000"), activity.findViewById<TextView>(R.id.difference_value_euro).currentTextColor)

        val chart = activity.findViewById<LineChartView>(R.id.chart_euro).lineChartData
        assertEquals(Color.BLUE, chart.lines[0].color)
        assertEquals(7, chart.lines[0].values.size)
        // There are seven points, one per day, and the last label is the first two characters of
        // 07/12/2026.
        assertEquals("07", String(chart.axisXBottom.values[6].labelAsChars))

        assertEquals(0, activity.expandableLayoutDolar.layoutParams.height)
        activity.findViewById<View>(R.id.chart_img_dolar).performClick()
        // Each tap on the chart icon toggles the layout between height 0 and WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.expandableLayoutDolar.layoutParams.height)
        activity.findViewById<View>(R.id.chart_img_dolar).performClick()
        assertEquals(0, activity.expandableLayoutDolar.layoutParams.height)

        activity.findViewById<View>(R.id.calc_img_eur).performClick()
        val calculator = shadowOf(activity).nextStartedActivity
        assertEquals(CalculatorActivity::class.java.name, calculator.component!!.className)
        assertEquals("euro", calculator.getStringExtra("currency"))
        // The calculator receives the currency's name and its latest value.
        assertEquals(40.0f, calculator.getFloatExtra("value", 0f))
    }

    @Test
    fun fallingRateIsCutToTwoDecimalsInRed() {
        body = rates(37.0f, 36.544f)
        val activity = launchWithRates()
        // 36.544 - 37.0 = -0.456, which is cut to two decimals rather than rounded to -0.46.
        assertEquals("-0.45", text(activity, R.id.difference_value_dolar))
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.difference_value_dolar).currentTextColor)
    }

    @Test
    fun failedDownloadKeepsSpinner() {
        // With the server down, the connection fails before any response arrives.
        server.shutdown()
        val activity = launch()
        idleUntil { ShadowLog.getLogsForTag("ERROR").isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.spin_kit).visibility)
        assertEquals(View.INVISIBLE, activity.relativeLayout.visibility)
    }

    @Test
    fun errorStatusCountsAsFailedDownload() {
        code = 500
        body = "Internal Server Error"
        val activity = launch()
        idleUntil { ShadowLog.getLogsForTag("ERROR").isNotEmpty() }
        // HTTP 500 is logged once under ERROR and handled like a connection failure, so the
        // spinner stays up.
        assertEquals(1, ShadowLog.getLogsForTag("ERROR").size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.spin_kit).visibility)
    }

    @Test
    fun downloadReachesListAndChartsOnlyOnMainThread() {
        hold = CountDownLatch(1)
        val activity = launch()
        hold.countDown()
        val end = System.currentTimeMillis() + 10000
        // This waits, for up to ten seconds, until the download thread has posted to the main
        // looper, without running that work yet.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(activity.currencyDataList.isEmpty())
        // Before the looper runs, the list is empty and the dollar chart has no bottom axis, so
        // both are set only by the posted main-thread work.
        assertNull(activity.findViewById<LineChartView>(R.id.chart_dolar).lineChartData.axisXBottom)
        shadowOf(Looper.getMainLooper()).idle()
        // After idling the list holds dolar, euro and oficial.
        assertEquals(3, activity.currencyDataList.size)
    }

    @Test
    fun offlineThenOnlineReloads() {
        val activity = launchWithRates()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val notConnected = activity.findViewById<View>(R.id.textNotConnected)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING))
        // The network is reported as connecting, not connected. With the shared listener cleared,
        // the broadcast changes nothing on screen.
        ConnectionReceiver.connectivityReceiverListener = null
        broadcastConnectivity(activity)
        assertEquals(View.GONE, notConnected.visibility)

        ConnectionReceiver.connectivityReceiverListener = activity
        broadcastConnectivity(activity)
        assertEquals(View.VISIBLE, notConnected.visibility)
        // With the activity as listener, losing the connection shows the notice, hides the content
        // and brings back the spinner.
        assertEquals(View.INVISIBLE, activity.relativeLayout.visibility)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)

        body = rates(36.5f, 38.0f)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        broadcastConnectivity(activity)
        assertEquals(View.GONE, notConnected.visibility)
        assertTrue(activity.progressBar.indeterminateDrawable is DoubleBounce)
        // Reconnecting downloads again, and the new body replaces the dollar rate.
        idleUntil { activity.relativeLayout.visibility == View.VISIBLE }
        assertEquals("38.0 Bs", text(activity, R.id.actual_value_dolar))
    }

    @Test
    fun everyFifthChartTapShowsInterstitial() {
        val activity = launchWithRates()
        repeat(2) {
            activity.findViewById<View>(R.id.chart_img_dolar).performClick()
            activity.findViewById<View>(R.id.chart_img_eur).performClick()
        }
        // Four taps across both chart icons show nothing, and the fifth tap shows one ad, so the
        // count is shared by both icons.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        activity.findViewById<View>(R.id.chart_img_eur).performClick()
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
        // The stub's show() clears isLoaded, so true here means another ad was requested after the
        // first was shown.
        assertTrue(AdManager.interstitialAd!!.isLoaded)
        activity.findViewById<View>(R.id.chart_img_dolar).performClick()
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
    }

    @Test
    fun secondLaunchAsksRatingAndHighStarsOpenStore() {
        launch()
        // The first launch asks nothing, and the second shows the rating dialog preset to four
        // stars.
        assertNull(ShadowDialog.getLatestDialog())
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(4f, find(dialog, RatingBar::class.java).rating)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Submitting four stars opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=com.welribex"), store.data)
        repeat(3) { launch() }
        // After a rating is given, three more launches show no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun lowStarsOnlyThank() {
        launch()
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog, RatingBar::class.java).rating = 2f
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        // Two stars only show the thank-you toast and start no activity.
        assertEquals(activity.getString(R.string.rating_app), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun secondCancelStopsPrompts() {
        launch()
        launch()
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        click(first, DialogInterface.BUTTON_NEGATIVE)
        repeat(3) { launch() }
        // After one cancel, the prompt comes back within three launches.
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotSame(first, second)
        click(second, DialogInterface.BUTTON_NEGATIVE)
        repeat(3) { launch() }
        assertSame(second, ShadowDialog.getLatestDialog())
        // After the second cancel, no dialog appears again and the stored flag is off.
        assertFalse(PreferenceManager(second.context).showRating)
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * This returns once the content is visible, or after ten seconds, in which case the following
     * assertions fail.
     */
    private fun launchWithRates(): MainActivity {
        val activity = launch()
        idleUntil { activity.relativeLayout.visibility == View.VISIBLE }
        return activity
    }

    private fun broadcastConnectivity(activity: MainActivity) {
        // The receiver runs on the main looper, so idling delivers the broadcast before the test
        // reads the views.
        activity.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idling runs the work the button click posts to the main looper, such as the dialog
        // listener.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // This polls every 20 ms for up to ten seconds, idling the main looper each turn so that
        // work posted by the download thread runs. On timeout it returns without failing.
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun <T : View> find(dialog: Dialog, type: Class<T>): T {
        // This is a depth-first search for the first view of the given type, and the !! below
        // throws if the dialog has none.
        fun search(view: View): T? = if (type.isInstance(view)) type.cast(view) else
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { search(group.getChildAt(it)) } }
        return search(dialog.window!!.decorView)!!
    }

    // Dollar and euro with seven days each (the euro flat at 40), then the official rate.
    private fun rates(previous: Float, latest: Float): String {
        fun week(name: String, sixth: Float, seventh: Float) = """{"name":"$name","currencyList":[""" +
            (1..7).joinToString(",") { """{"day":"0$it/12/2026","value":${if (it == 7) seventh else if (it == 6) sixth else 30.0f}}""" } + "]}"
        return "[" + week("dolar", previous, latest) + "," + week("euro", 40.0f, 40.0f) +
            """,{"name":"oficial","currencyList":[{"day":"07/12/2026","value":35.5}]}]"""
    }
}
