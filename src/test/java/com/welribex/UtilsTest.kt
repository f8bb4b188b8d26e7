/*
 * A single Robolectric test of the app's top-level helpers: the toast and clipboard extensions,
 * weeksTotalAmount, the text getDifference writes, and a Parcel round trip of CurrencyData.
 */
package com.welribex

import android.content.ClipboardManager
import android.content.Context
import android.os.Parcel
import android.widget.TextView
import com.welribex.model.Currency
import com.welribex.model.CurrencyData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun helpersAndParcelRoundTrip() {
        val context = RuntimeEnvironment.getApplication()
        context.toast("Hola")
        assertEquals("Hola", ShadowToast.getTextOfLatestToast())
        context.copyToClipboard("36.5")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("36.5", clipboard.primaryClip!!.getItemAt(0).text)
        // For 7.0 the total is 28.0, four times the argument.
        assertEquals(28.0, weeksTotalAmount(7.0), 0.0)

        val difference = TextView(context)
        getDifference(List(7) { Currency(null, if (it == 6) 30.0001f else 30.0f) }, difference)
        // A rise of about 0.0001 shows as a plus sign and two zero decimals.
        assertEquals("+0.00", difference.text.toString())
        getDifference(List(7) { Currency(null, if (it == 6) 1.0E7f else 0.0f) }, difference)
        // A large difference is printed in full, not in exponent form.
        assertEquals("+10000000.0", difference.text.toString())

        val data = CurrencyData("dolar", listOf(Currency("07/12/2026", 36.5f), Currency(null, 0.1f)))
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // This rewinds the parcel so reading starts at the first written value, and the null day
        // must survive for the objects to be equal.
        parcel.setDataPosition(0)
        assertEquals(data, CurrencyData.CREATOR.createFromParcel(parcel))
    }
}
