/*
 * Converts an amount, typed digit by digit, between bolivares and the currency named in the
 * intent, at the rate also passed in the intent. Digit buttons add to the amount text and
 * recompute both results, while delete and deleteAll trim or clear it. The banner reuses
 * AdManager's shared request, and pressing back shows the shared interstitial if it has loaded.
 */
package com.welribex

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import java.math.BigDecimal

class CalculatorActivity : AppCompatActivity() {

    lateinit var interstitialAd : InterstitialAd
    lateinit var currency : String
    /**
     * Exchange rate taken from the "value" extra, which falls back to 0 when the extra is missing.
     */
    var value : Float = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calculator_layout_1)

        currency = intent.getStringExtra("currency")
        value = intent.getFloatExtra("value", 0.0f)

        val currencyActual = findViewById<ImageView>(R.id.currency_actual)
        val bolivarA = findViewById<TextView>(R.id.bolivarA)

        // Only "dolar" and "euro" change the icon and label; any other currency keeps the layout's
        // defaults.
        if (currency == "dolar"){
            currencyActual.setImageResource(R.drawable.ic_dolar)
            bolivarA.text = "a $$:"
        }
        else if (currency == "euro"){
            currencyActual.setImageResource(R.drawable.ic_euro)
            bolivarA.text = "a €€:"
        }

        val adViewCalculator = findViewById<AdView>(R.id.adViewCalculator)

        // Depends on an AdManager having been built earlier in the process, so that the shared
        // request is already set.
        adViewCalculator.loadAd(AdManager.adRequest)

    }

    override fun onBackPressed() {
        // The interstitial is shown only if it has already loaded, and finish runs either way, so
        // the screen closes behind the ad.
        if (AdManager.interstitialAd!!.isLoaded) {
            interstitialAd = AdManager.interstitialAd!!
            interstitialAd.show()
        }
        finish()
    }

    /**
     * Receives the tapped digit's view, adds its text to the amount, and recomputes both results.
     */
    fun calculate(view: View){
        val number = view as TextView
        val calcMontoT = findViewById<TextView>(R.id.calcMonto)
        var calcMonto = calcMontoT.text.toString()
        calcMonto += number.text.toString()
        val currencyABolivarT = findViewById<TextView>(R.id.currencyABolivar)
        val bolivaresAT = findViewById<TextView>(R.id.bolivaresA)
        calcMontoT.text = calcMonto
        // Amounts longer than 15 characters are shown but not converted
        if (calcMonto.length <= 15) {
            val bigMontoCalc = BigDecimal(calcMonto)
            // The rate goes through its float string form into BigDecimal, so amount "12" at rate
            // 2.5 gives 30.0.
            val calcMontoA = bigMontoCalc.multiply(BigDecimal(value.toString()))
            currencyABolivarT.text = calcMontoA.toString()

            // The reverse direction divides as a double, so 12 / 2.5 gives 4.8. toPlainString
            // turns exponent forms such as 1.0E-5 into plain digits before limitDecimals gets the
            // value.
            val bigMontoBs = calcMonto.toDouble() / value
            val calcMontoS = BigDecimal(bigMontoBs.toString()).toPlainString()
            bolivaresAT.text = limitDecimals( calcMontoS)
        }
    }

    fun deleteAll(view : View) {
        val calcMontoT = findViewById<TextView>(R.id.calcMonto)
        val currencyABolivarT = findViewById<TextView>(R.id.currencyABolivar)
        val bolivaresAT = findViewById<TextView>(R.id.bolivaresA)

        calcMontoT.text = ""
        currencyABolivarT.text = ""
        bolivaresAT.text = ""
    }

    fun delete(view : View){
        val calcMontoT = findViewById<TextView>(R.id.calcMonto)
        val currencyABolivarT = findViewById<TextView>(R.id.currencyABolivar)
        val bolivaresAT = findViewById<TextView>(R.id.bolivaresA)

        if (calcMontoT.text.isNotEmpty()){

            // Removes the last character and recomputes from what remains; once the amount is
            // empty, both results are cleared instead.
            var calcMonto = calcMontoT.text.subSequence(0, (calcMontoT.text.length -1)).toString()
            calcMontoT.text = calcMonto
            if (calcMonto.isNotEmpty()){
                val bigMontoCalc = BigDecimal(calcMonto)
                val calcMontoA = bigMontoCalc.multiply(BigDecimal(value.toString()))
                currencyABolivarT.text = calcMontoA.toString()

                val bigMontoBs = calcMonto.toDouble() / value
                val calcMontoS = BigDecimal(bigMontoBs.toString()).toPlainString()
                bolivaresAT.text = limitDecimals( calcMontoS)
            }else{
                currencyABolivarT.text = ""
                bolivaresAT.text = ""
            }
        }
    }




}
