/*
 * Robolectric tests of CalculatorActivity opened for the dollar at 25.5. Keypad buttons are found
 * by their label and clicked, then the amount and both result fields are read back as text to
 * check the arithmetic, truncation, delete, clear, the length limit and the interstitial on back
 * press.
 */
package com.welribex

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CalculatorActivityTest {
    private lateinit var activity: CalculatorActivity

    @Before
    fun open() {
        // MainActivity creates the AdManager before its calc buttons can open this screen.
        AdManager(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), CalculatorActivity::class.java)
            .putExtra("currency", "dolar").putExtra("value", 25.5f)
        activity = Robolectric.buildActivity(CalculatorActivity::class.java, intent).setup().get()
    }

    @Test
    fun convertsTypedAmountBothWays() {
        val icon = activity.findViewById<ImageView>(R.id.currency_actual).drawable
        assertEquals(R.drawable.ic_dolar, shadowOf(icon).createdFromResId)
        assertEquals("a $$:", text(R.id.bolivarA))
        // The banner stub starts GONE and turns VISIBLE only in loadAd, so this shows the activity
        // requested a banner.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adViewCalculator).visibility)
        press("1", "0")
        assertEquals("255.0", text(R.id.currencyABolivar))
        // 10 / 25.5 = 0.39215..., so the quotient is cut to four decimals, not rounded (rounding
        // would give 0.3922).
        assertEquals("0.3921", text(R.id.bolivaresA))
        press("C")
        assertEquals("", text(R.id.calcMonto) + text(R.id.currencyABolivar) + text(R.id.bolivaresA))

        activity.onBackPressed()
        // The ads stub writes one InterstitialAd line per show(), and only when an ad is loaded,
        // then closes the ad at once, which lets the activity finish.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deleteRecomputesThenClears() {
        press("1", "2", "Borrar")
        assertEquals("1", text(R.id.calcMonto))
        assertEquals("25.5", text(R.id.currencyABolivar))
        assertEquals("0.0392", text(R.id.bolivaresA))
        press("Borrar")
        assertEquals("", text(R.id.calcMonto) + text(R.id.currencyABolivar) + text(R.id.bolivaresA))
        press("Borrar")
        assertEquals("", text(R.id.calcMonto))
    }

    @Test
    fun amountLongerThanFifteenIsNotConverted() {
        press(*"123456789012345".map { it.toString() }.toTypedArray())
        // 123456789012345 x 25.5 is printed in full, not in exponent form.
        assertEquals("3148148119814797.5", text(R.id.currencyABolivar))
        press("9")
        assertEquals("1234567890123459", text(R.id.calcMonto))
        // A sixteenth digit enters the amount, but the product still comes from the fifteen-digit
        // value.
        assertEquals("3148148119814797.5", text(R.id.currencyABolivar))
    }

    @Test
    fun tinyAmountIsCutInPlainForm() {
        press("0", ".", "0", "0", "0", "0", "0", "1")
        // 0.0000001 / 25.5 is about 3.9e-9 and shows as zeros, not in exponent form.
        assertEquals("0.0000", text(R.id.bolivaresA))
    }

    private fun press(vararg keys: String) = keys.forEach { key ->
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT)
        // FIND_VIEWS_WITH_TEXT matches any text containing the key regardless of case, so "1"
        // could also find "10". The exact-text Button filter picks the key, and first() throws if
        // there is none.
        found.first { it is Button && it.text == key }.performClick()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
}
