package com.welribex

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

import com.welribex.model.Currency
import com.stepstone.apprating.AppRatingDialog

import java.util.Arrays

// Muestra Toast
fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

// Obtiene el día formateado
fun getDay(date: String?): String {
    // Expects a non-null date containing "/" and returns the text before the first slash.
    return date!!.substring(0, date.indexOf("/"))
}

// Obtiene el valor actual de las divisas
fun getActualValue(value: Float): String {
    return value.toString() + " Bs"
}

// Obtiene la diferencia con el día actual
fun getDifference(currencyList: List<Currency>, textView: TextView): TextView {
    // Compares entry 6 with entry 5, so the list needs at least seven items.
    val difference: Float = currencyList[6].value - currencyList[5].value
    var positive = false
    when {
        // Zero counts as a rise, so it is shown in green with a "+" sign.
        difference >= 0 -> {
            textView.setTextColor(Color.parseColor("#008000"))
            positive = true
        }
        else -> textView.setTextColor(Color.parseColor("#FF0000"))
    }
    // Plain notation, so that the cut below never reaches an exponent such as "1.0E-4".
    var differenceValue: String = difference.toBigDecimal().let { it.setScale(maxOf(it.scale(), 1)) }.toPlainString()
    var decimals = differenceValue.substring(differenceValue.indexOf("."))
    // Cuts rather than rounds to two decimals, e.g. -0.456 becomes "-0.45".
    if (decimals.length > 3) {
        decimals = differenceValue.substring(0, differenceValue.indexOf(".") + 3)
        differenceValue = decimals
    }
    if (positive) {
        differenceValue = "+$differenceValue"
    }
    textView.text = differenceValue
    return textView
}

// Limita los decimales
fun limitDecimals(value: String): String {
    var valueLimited: String = value
    val decimals: String = value.substring(value.indexOf("."))
    // Keeps at most four decimals by cutting, e.g. "3.141592" becomes "3.1415". The value must
    // contain a ".".
    if (decimals.length > 5) {
        valueLimited = value.substring(0, value.indexOf(".") + 5)
    }
    return valueLimited
}

// Copia al portapapeles un dato específico
fun Context.copyToClipboard(text: CharSequence) {
    val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("label", text)
    clipboard.primaryClip = clip
}

// Recupera datos a mostrar en el Dialog para calificar la App
fun getDialog(activity: MainActivity): AppRatingDialog.Builder {
    // One description per star, from one to five, in order.
    val noteDescriptions = Arrays.asList(
                activity.getString(R.string.rate_very_bad),
                activity.getString(R.string.rate_not_good),
                activity.getString(R.string.rate_ok), activity.getString(R.string.rate_very_good),
                activity.getString(R.string.rate_excellent)
        )

    // Starts at four stars, and the dialog can only be closed through its buttons.
    return AppRatingDialog.Builder()
            .setPositiveButtonText(activity.getString(R.string.rate_submit))
            .setNegativeButtonText(activity.getString(R.string.rate_cancel))
            .setNeutralButtonText(activity.getString(R.string.rate_later))
            .setNoteDescriptions(noteDescriptions)
            .setDefaultRating(4)
            .setTitle(activity.getString(R.string.rate_title))
            .setDescription(activity.getString(R.string.rate_desc))
            .setCommentInputEnabled(true)
            .setDefaultComment(activity.getString(R.string.rate_comment))
            .setStarColor(R.color.starColor)
            .setHint(activity.getString(R.string.rate_hint))
            .setHintTextColor(R.color.colorPrimaryLight)
            .setCommentBackgroundColor(R.color.colorGrayLight)
            .setWindowAnimation(R.style.MyDialogFadeAnimation)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
}

// Suma de los números desde el 1 al X pasado por parámetro. Esto se usa para saber el valor total
// semanal.
fun weeksTotalAmount(weekTotal: Double): Double {
    // Gives n(n+1)/2, e.g. 4 gives 2.5 * 4 = 10.
    return (1 + weekTotal) / 2 * weekTotal
}
