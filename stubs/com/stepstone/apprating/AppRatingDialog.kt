// Stand-in for the rating dialog library (not served by any registry): an AlertDialog holding a
// RatingBar and a comment box that shows what the Builder was given, and hands its three buttons
// to the host activity's RatingDialogListener.
package com.stepstone.apprating

import android.app.Activity
import android.app.AlertDialog
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.stepstone.apprating.listener.RatingDialogListener

class AppRatingDialog private constructor(private val dialog: AlertDialog) {

    /**
     * This shows a plain AlertDialog at once, unlike the library, which shows its dialog through a
     * DialogFragment.
     */
    fun show() = dialog.show()

    class Builder {
        private var positiveButtonText = ""
        private var negativeButtonText = ""
        private var neutralButtonText = ""
        private var noteDescriptions: List<String> = emptyList()
        private var defaultRating = 0
        private var title = ""
        private var description = ""
        private var commentInputEnabled = false
        private var defaultComment = ""
        private var hint = ""
        private var starColor = 0
        private var hintTextColor = 0
        private var commentBackgroundColor = 0
        private var windowAnimation = 0
        private var cancelable = true
        private var canceledOnTouchOutside = true

        fun setPositiveButtonText(text: String) = apply { positiveButtonText = text }
        fun setNegativeButtonText(text: String) = apply { negativeButtonText = text }
        fun setNeutralButtonText(text: String) = apply { neutralButtonText = text }
        fun setNoteDescriptions(notes: List<String>) = apply { noteDescriptions = notes }
        fun setDefaultRating(rating: Int) = apply { defaultRating = rating }
        fun setTitle(text: String) = apply { title = text }
        fun setDescription(text: String) = apply { description = text }
        fun setCommentInputEnabled(enabled: Boolean) = apply { commentInputEnabled = enabled }
        fun setDefaultComment(text: String) = apply { defaultComment = text }
        fun setStarColor(colorRes: Int) = apply { starColor = colorRes }
        fun setHint(text: String) = apply { hint = text }
        fun setHintTextColor(colorRes: Int) = apply { hintTextColor = colorRes }
        fun setCommentBackgroundColor(colorRes: Int) = apply { commentBackgroundColor = colorRes }
        fun setWindowAnimation(styleRes: Int) = apply { windowAnimation = styleRes }
        fun setCancelable(value: Boolean) = apply { cancelable = value }
        fun setCanceledOnTouchOutside(value: Boolean) = apply { canceledOnTouchOutside = value }

        fun create(activity: Activity): AppRatingDialog {
            val listener = activity as RatingDialogListener
            val note = TextView(activity)
            val ratingBar = RatingBar(activity)
            ratingBar.numStars = 5
            ratingBar.stepSize = 1f
            ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
                note.text = noteDescriptions.getOrElse(rating.toInt() - 1) { "" }
            }
            ratingBar.rating = defaultRating.toFloat()
            if (starColor != 0) {
                ratingBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, starColor))
            }
            val comment = EditText(activity)
            comment.setText(defaultComment)
            comment.hint = hint
            if (hintTextColor != 0) comment.setHintTextColor(ContextCompat.getColor(activity, hintTextColor))
            if (commentBackgroundColor != 0) {
                comment.setBackgroundColor(ContextCompat.getColor(activity, commentBackgroundColor))
            }
            comment.visibility = if (commentInputEnabled) View.VISIBLE else View.GONE

            val content = LinearLayout(activity)
            content.orientation = LinearLayout.VERTICAL
            content.setPadding(16, 16, 16, 0)
            content.addView(ratingBar, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            content.addView(note)
            content.addView(comment)

            val dialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(description)
                .setView(content)
                .setPositiveButton(positiveButtonText) { _, _ ->
                    listener.onPositiveButtonClicked(ratingBar.rating.toInt(), comment.text.toString())
                }
                .setNegativeButton(negativeButtonText) { _, _ -> listener.onNegativeButtonClicked() }
                .setNeutralButton(neutralButtonText) { _, _ -> listener.onNeutralButtonClicked() }
                .setCancelable(cancelable)
                .create()
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.window?.setWindowAnimations(windowAnimation)
            return AppRatingDialog(dialog)
        }
    }
}
