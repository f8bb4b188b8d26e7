// Stand-in for the spinner animation library (not served by any registry): one plain solid circle.
package com.github.ybq.android.spinkit.style

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

class DoubleBounce : ShapeDrawable(OvalShape()) {
    init {
        paint.color = Color.parseColor("#3F51B5")
        intrinsicWidth = 48
        intrinsicHeight = 48
    }
}
