/*
 * Wraps one private SharedPreferences file in typed properties for the first-launch flag, the
 * rating state and a chart counter. Each getter reads straight from the file with its own default.
 * Each setter writes through the single editor made in the constructor and commits synchronously,
 * so the value is stored by the time the assignment returns.
 */
package com.welribex

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager {

    internal var _context: Context
    internal var pref: SharedPreferences
    internal var editor: SharedPreferences.Editor
    internal var PRIVATE_MODE = Context.MODE_PRIVATE

    constructor(_context: Context) {
        this._context = _context
        pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until something stores false.
     */
    var isFirstTimeLaunch: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_LAUNCH, true)
        set(isFirstTime) {
            editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
            editor.commit()
        }

    /**
     * When nothing has been stored, ratingCount starts at 1, while cancel and chartCount start at
     * 0.
     */
    var ratingCount : Int
        get() = pref.getInt(RATING_COUNT, 1)
        set(value) {
            editor.putInt(RATING_COUNT, value)
            editor.commit()
        }

    var showRating : Boolean
        get() = pref.getBoolean(SHOW_RATING, true)
        set(value) {
            editor.putBoolean(SHOW_RATING, value)
            editor.commit()
        }

    var cancel : Int
        get() = pref.getInt(CANCEL_RATING, 0)
        set(value) {
            editor.putInt(CANCEL_RATING, value)
            editor.commit()
        }

    var chartCount : Int
        get() = pref.getInt(CHART_COUNT, 0)
        set(value) {
            editor.putInt(CHART_COUNT, value)
            editor.commit()
        }

    /**
     * The keys and the file name live in the companion, so every instance reads and writes the
     * same entries.
     */
    companion object {

        // Sharedpref file name
        private var PREF_NAME = "dolar Paralelo"
        private var RATING_COUNT = "ratingCount"
        private var CHART_COUNT = "chartCount"

        // All Shared Preferences Keys
        private var IS_FIRST_TIME_LAUNCH = "isFirstTimeLaunch"
        private var SHOW_RATING = "showRating"
        private var CANCEL_RATING = "cancelRating"
    }
}
