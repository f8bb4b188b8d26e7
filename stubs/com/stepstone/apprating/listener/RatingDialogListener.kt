// Stand-in for the rating dialog library (not served by any registry): the host activity's callbacks.
package com.stepstone.apprating.listener

interface RatingDialogListener {
    fun onPositiveButtonClicked(rate: Int, comment: String)
    fun onNegativeButtonClicked()
    fun onNeutralButtonClicked()
}
