/*
 * Holds app-wide mutable settings and service handles in one singleton that every caller reads and
 * writes directly, and no code here persists these values.
 */
package com.renrolin.simplenotepad.functions

import android.content.SharedPreferences
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.other.DatabaseHandler
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.StorageReference

object sharedPrefValues {
    /**
     * Each plain field has a default, so it can be read before anything assigns it.
     */
    var themeint : Int = R.style.RedTheme
    var fontname : Int = R.font.lato_regular
    var uid : String = ""
    var premiumuser : Int = 0
    var promote  : Int = 0
    var fontsize : Int = 1
    var searchPageFlag : Int = 0
    var saveFlag : Int = 0
    var pass_shared : String = ""
    var backgroundurlString : String = ""
    var homepopup : Int = 0
    var homeCategory : String = ""
    /**
     * The lateinit handles must be assigned before they are first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fDatabase : DatabaseReference
    lateinit var fStorage : StorageReference
    lateinit var db : DatabaseHandler
    lateinit var prefs : SharedPreferences
    lateinit var prefsEditor : SharedPreferences.Editor
}
