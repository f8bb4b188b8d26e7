// Stand-in for the expandable layout library (not served by any registry): a RelativeLayout that
// folds to no height and unfolds to its content's height.
package com.github.aakira.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout

class ExpandableRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    fun collapse() = setExpanded(false)

    fun toggle() = setExpanded(layoutParams.height == 0)

    private fun setExpanded(expanded: Boolean) {
        layoutParams.height = if (expanded) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        requestLayout()
    }
}
