/*
 * Loads a JSON list of currency records over HTTP, parses it with Gson, and fills the rate texts,
 * differences, dates and two line charts before revealing the main layout. Control runs from
 * onCreate, or from a reported reconnection, into fetchJson, whose OkHttp callback posts
 * getCurrenciesJson, generateChart and every view update to the UI thread. currencyDataList is
 * replaced on each successful fetch and read later by the click listeners. PreferenceManager
 * counters decide when the rating dialog and the interstitial ad appear. The connectivity receiver
 * is registered in onCreate and unregistered in onDestroy, and the activity makes itself its
 * listener in onResume.
 */
package com.welribex

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.welribex.model.CurrencyData
import com.github.aakira.expandablelayout.ExpandableRelativeLayout
import com.github.ybq.android.spinkit.style.DoubleBounce
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.stepstone.apprating.listener.RatingDialogListener

import java.io.IOException
import java.io.StringReader

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.view.LineChartView

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Gets network changes through onNetworkConnectionChanged and the rating dialog's button presses
 * through the three RatingDialogListener callbacks.
 */
class MainActivity : AppCompatActivity(),
    ConnectionReceiver.ConnectivityReceiverListener, RatingDialogListener {

    private lateinit var myReceiver: ConnectionReceiver
    private lateinit var adManager: AdManager
    private lateinit var interstitialAd: InterstitialAd

    lateinit var prefManager: PreferenceManager
    lateinit var relativeLayout: RelativeLayout
    lateinit var progressBar: ProgressBar
    lateinit var expandableLayoutDolar: ExpandableRelativeLayout
    lateinit var expandableLayoutEuro: ExpandableRelativeLayout
    /**
     * Positions are fixed: entry 0 is read as the dollar, entry 1 as the euro and entry 2 as the
     * official rate, so a response needs at least three entries.
     */
    lateinit var currencyDataList: List<CurrencyData>
    private lateinit var chart: LineChartView
    lateinit var actualValueDolar: TextView
    lateinit var actualValueEuro: TextView
    lateinit var actualValueOficial: TextView
    lateinit var differenceValueDolar: TextView
    lateinit var differenceValueEuro: TextView
    lateinit var actualDateDolar: TextView
    lateinit var actualDateEuro: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        relativeLayout = findViewById(R.id.relativeLayoutMain)
        // Hidden until a fetch succeeds; the response handler makes it visible again and hides the
        // spinner.
        relativeLayout.visibility = View.INVISIBLE

        progressBar = findViewById(R.id.spin_kit)

        prefManager = PreferenceManager(this)
        if (prefManager.isFirstTimeLaunch) {
            prefManager.isFirstTimeLaunch = false
        }

        // Gives the lateinit list a value before the network callback replaces it.
        currencyDataList = emptyList()

        // The callback posts its work with runOnUiThread, and that work runs only after onCreate
        // returns, so the views looked up below are assigned before the callback uses them.
        fetchJson()

        actualValueDolar = findViewById(R.id.actual_value_dolar)
        actualValueEuro = findViewById(R.id.actual_value_euro)
        actualValueOficial = findViewById(R.id.actual_value_oficial)
        differenceValueDolar = findViewById(R.id.difference_value_dolar)
        differenceValueEuro = findViewById(R.id.difference_value_euro)
        actualDateDolar = findViewById(R.id.actual_date_dolar)
        actualDateEuro = findViewById(R.id.actual_date_euro)

        expandableLayoutDolar = findViewById(R.id.expandableLayoutDolar)
        expandableLayoutEuro = findViewById(R.id.expandableLayoutEuro)

        myReceiver = ConnectionReceiver()
        // Must be matched by the unregisterReceiver call in onDestroy.
        registerReceiver(myReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        loadAdNetwork()

        // While prompts are enabled, each launch adds one to the stored count.
        if (!prefManager.isFirstTimeLaunch) {
            if (prefManager.showRating) {
                prefManager.ratingCount = prefManager.ratingCount + 1
            }
        }

        // Example: a stored count of 2 becomes 3 here, is reset to 0, and the dialog opens on this
        // launch.
        if (prefManager.ratingCount == 3) {
            if (prefManager.showRating) {
                prefManager.ratingCount = 0
                showRating()
            }
        }
    }

    fun showInterstitial() {
        // Shows the ad only once it has loaded; otherwise the call does nothing.
        if (adManager.getInterstitialAd()!!.isLoaded) {
            interstitialAd = AdManager.interstitialAd!!
            interstitialAd.show()
        }
    }

    fun showRating() {
        getDialog(this).create(this).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared listener stops later broadcasts from reaching this destroyed
        // activity.
        unregisterReceiver(myReceiver)
        ConnectionReceiver.connectivityReceiverListener = null
    }

    override fun onNeutralButtonClicked() {}

    /**
     * Prompts stop on the second cancel: the first sees cancel 0 and raises it to 1, and the
     * second sees 1 and turns showRating off.
     */
    override fun onNegativeButtonClicked() {
        if (prefManager.cancel == 1) {
            prefManager.showRating = false
        }
        prefManager.cancel = prefManager.cancel + 1
    }

    /**
     * Any rating turns the prompt off. Ratings of 3 or less only show a thank-you toast, while 4
     * or more open the app's store page.
     */
    override fun onPositiveButtonClicked(rate: Int, comment: String) {
        prefManager.showRating = false

        if (rate <= 3) {
            Toast.makeText(this, getString(R.string.rating_app), Toast.LENGTH_SHORT).show()
        } else {
            val marketUri = Uri.parse("market://details?id=com.welribex")
            val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
            startActivity(marketIntent)
        }
    }

    private fun loadAdNetwork() {
        // A new AdManager is created on every call, and this runs both at start and after each
        // reconnection.
        adManager = AdManager(this)
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adManager.getRequestAd())
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        connectedMessage(isConnected)
    }

    override fun onResume() {
        super.onResume()
        ConnectionReceiver.connectivityReceiverListener = this
    }

    /**
     * Offline, shows the notice and the spinner over the hidden content. Online, reloads the
     * banner and fetches again, and the response handler later reveals the content.
     */
    fun connectedMessage(isConnected: Boolean) {
        val textNotConnected: TextView = findViewById(R.id.textNotConnected)
        if (!isConnected) {
            textNotConnected.visibility = TextView.VISIBLE
            relativeLayout.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
        } else {
            loadAdNetwork()
            progressBar.visibility = View.VISIBLE
            fetchJson()
            val doubleBounce = DoubleBounce()
            progressBar.indeterminateDrawable = doubleBounce
            textNotConnected.visibility = TextView.GONE
        }
    }

    fun fetchJson() {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(System.getProperty("rates.url", "https://rates.example/divisas/divisas_dolar.json"))
            .build()

        client.newCall(request).enqueue(object : Callback {
            // Runs on OkHttp's background thread, so the parsing, the charts and every view change
            // below are posted with runOnUiThread. An error status is handled as a failure.
            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status is closed and routed to onFailure, so the content stays hidden
                // behind the spinner.
                if (!response.isSuccessful) {
                    response.close()
                    return onFailure(call, IOException("HTTP " + response.code()))
                }
                // The body is read here on the background thread, because string() does blocking
                // I/O and consumes the body.
                val body = response.body()!!.string()
                runOnUiThread {
                    getCurrenciesJson(body)
                    generateChart()
                    // Index 6 is read as the current value and date, so the first two lists need
                    // at least seven points. A shorter list throws on the UI thread.
                    actualValueDolar.text = getActualValue(currencyDataList[0].currencyList[6].value)
                    actualValueEuro.text = getActualValue(currencyDataList[1].currencyList[6].value)
                    actualValueOficial.text =
                        getActualValue(currencyDataList[2].currencyList[0].value)
                    differenceValueDolar =
                        getDifference(currencyDataList[0].currencyList, differenceValueDolar)
                    differenceValueEuro =
                        getDifference(currencyDataList[1].currencyList, differenceValueEuro)
                    actualDateDolar.text = currencyDataList[0].currencyList[6].day.toString()
                    actualDateEuro.text = currencyDataList[1].currencyList[6].day.toString()

                    // Listeners are set again on every fetch, replacing the old ones. They read
                    // currencyDataList when tapped, so they use the latest data.
                    val imageViewCalcDolar: ImageView = findViewById(R.id.calc_img_dolar)
                    imageViewCalcDolar.setOnClickListener {
                        val intent = Intent(
                            this@MainActivity,
                            CalculatorActivity::class.java
                        )
                        intent.putExtra("currency", "dolar")
                        intent.putExtra("value", currencyDataList[0].currencyList[6].value)
                        startActivity(intent)
                    }

                    val imageViewCalcEuro: ImageView = findViewById(R.id.calc_img_eur)
                    imageViewCalcEuro.setOnClickListener {
                        val intent = Intent(
                            this@MainActivity,
                            CalculatorActivity::class.java
                        )
                        intent.putExtra("currency", "euro")
                        intent.putExtra("value", currencyDataList[1].currencyList[6].value)
                        startActivity(intent)
                    }

                    val imageViewChartDolar: ImageView = findViewById(R.id.chart_img_dolar)
                    imageViewChartDolar.setOnClickListener {
                        expandableLayoutDolar.toggle()
                        // Both chart buttons share chartCount, so every fifth tap on either one
                        // shows the interstitial. Taps one to four raise the count to 4, and the
                        // fifth tap resets it to 0.
                        if (prefManager.chartCount == 4) {
                            prefManager.chartCount = 0
                            showInterstitial()
                        } else {
                            prefManager.chartCount = prefManager.chartCount + 1
                        }
                    }

                    val imageViewChartEuro: ImageView = findViewById(R.id.chart_img_eur)
                    imageViewChartEuro.setOnClickListener {
                        expandableLayoutEuro.toggle()
                        if (prefManager.chartCount == 4) {
                            prefManager.chartCount = 0
                            showInterstitial()
                        } else {
                            prefManager.chartCount = prefManager.chartCount + 1
                        }
                    }

                    // The layouts are made visible and then collapsed, so both charts start closed
                    // and open only through the chart buttons.
                    expandableLayoutDolar.visibility = View.VISIBLE
                    expandableLayoutDolar.collapse()

                    expandableLayoutEuro.visibility = View.VISIBLE
                    expandableLayoutEuro.collapse()

                    progressBar.visibility = View.GONE
                    relativeLayout.visibility = View.VISIBLE
                }
            }

            // Failures are only logged, with no retry. A new fetch happens only when a
            // connectivity change reports a connection.
            override fun onFailure(call: Call, e: IOException) {
                Log.d("ERROR", e.stackTrace.toString())
            }
        })
    }

    fun getCurrenciesJson(jsonString: String) {
        val stringReader = StringReader(jsonString)
        // The TypeToken keeps the generic List<CurrencyData> type for Gson. The parsed list
        // replaces the previous one completely.
        val listType = object : TypeToken<List<CurrencyData>>() {}.type
        currencyDataList = GsonBuilder().create().fromJson(stringReader, listType)
    }

    /**
     * Only entries named exactly "dolar" or "euro" get a chart. Other entries, such as the
     * official rate, are skipped.
     */
    fun generateChart() {
        for (currencyData in currencyDataList) {
            if (currencyData.name == "dolar") {
                createChartUI(currencyData, "#008000", R.id.chart_dolar)
            } else if (currencyData.name == "euro") {
                createChartUI(currencyData, "#0000FF", R.id.chart_euro)
            }
        }
    }

    /**
     * Builds one line with a point per list entry. The x value is the entry's index and the axis
     * label comes from getDay, so five entries give x values 0 to 4.
     */
    fun createChartUI(currencyData: CurrencyData, color: String, chartId: Int) {
        val selectedValues = ArrayList<PointValue>()
        val axisValues = ArrayList<AxisValue>()

        val axisX = Axis()
        val axisY = Axis()

        val line = Line(selectedValues)
        line.setHasLabels(false)
        // Value labels appear only for a tapped point, which works because value selection is
        // turned on below.
        line.setHasLabelsOnlyForSelected(true)
        // The formatter shows selected values with two decimal places.
        line.formatter = SimpleLineChartValueFormatter(2)

        val lines: ArrayList<Line> = ArrayList()
        lines.add(line)
        val data = LineChartData()
        data.lines = lines

        axisX.textColor = Color.BLACK
        axisY.textColor = Color.BLACK
        axisX.textSize = 12
        data.axisXBottom = axisX
        data.isValueLabelBackgroundEnabled = false
        data.valueLabelTextSize = 16

        for (i in 0..currencyData.currencyList.size-1) {
            selectedValues.add(PointValue(i.toFloat(), currencyData.currencyList[i].value))
            val axisValue = AxisValue(i.toFloat())
            axisValue.setLabel(getDay(currencyData.currencyList[i].day))
            axisValues.add(axisValue)
        }

        // The color argument is a hex string, for example "#008000" for the dollar line.
        line.color = Color.parseColor(color)

        this.chart = findViewById(chartId)
        this.chart.lineChartData = data
        this.chart.isZoomEnabled = false
        this.chart.isValueSelectionEnabled = true
        axisX.values = axisValues
    }
}
