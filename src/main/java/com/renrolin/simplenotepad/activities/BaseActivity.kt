/*
 * Loads saved settings from the private "pref" SharedPreferences into the shared sharedPrefValues
 * holder, and creates the local DatabaseHandler plus Firebase Realtime Database and Storage root
 * references. Activities that extend this class get these values filled in during onCreate and
 * refreshed in onResume. Subclasses therefore read settings from sharedPrefValues and do not query
 * preferences themselves.
 */
package com.renrolin.simplenotepad.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.other.DatabaseHandler
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/**
 * Subclasses must call super.onCreate before reading sharedPrefValues; otherwise they see whatever
 * an earlier activity left there.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key comes with a fallback used when it is absent, so a fresh install gets RedTheme,
        // lato_regular, font size 1, zero flags and empty strings.
        sharedPrefValues.prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        sharedPrefValues.themeint = sharedPrefValues.prefs.getInt("theme", R.style.RedTheme)
        sharedPrefValues.uid = sharedPrefValues.prefs.getString("uid", "")!!
        sharedPrefValues.fontname = sharedPrefValues.prefs.getInt("font", R.font.lato_regular)
        sharedPrefValues.fontsize = sharedPrefValues.prefs.getInt("fontsize", 1)
        sharedPrefValues.premiumuser = sharedPrefValues.prefs.getInt("premiumuser", 0)
        sharedPrefValues.homepopup = sharedPrefValues.prefs.getInt("homepopup", 0)
        sharedPrefValues.promote = sharedPrefValues.prefs.getInt("promote", 0)
        sharedPrefValues.pass_shared = sharedPrefValues.prefs.getString("pass_shared", "")!!
        sharedPrefValues.backgroundurlString = sharedPrefValues.prefs.getString("backgroundurl", "")!!
        // This fallback is a string resource, so it follows the device language rather than a
        // fixed literal.
        sharedPrefValues.homeCategory =
            sharedPrefValues.prefs.getString("homeCategory", getString(R.string.all_notes))!!
        // A new editor is taken from the newly fetched prefs, so later writes through
        // sharedPrefValues target this same "pref" file.
        sharedPrefValues.prefsEditor = sharedPrefValues.prefs.edit()
        // The handler gets the current activity as its context, so each activity replaces the
        // previous one's handler.
        sharedPrefValues.db = DatabaseHandler(this)
        sharedPrefValues.fDatabase = Firebase.database.reference
        sharedPrefValues.fStorage = FirebaseStorage.getInstance().reference
    }


    /**
     * Repeats the onCreate loading so values changed in another activity are picked up on return.
     * Keep both blocks in step when adding a key.
     */
    override fun onResume() {
        super.onResume()
        sharedPrefValues.prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        sharedPrefValues.themeint = sharedPrefValues.prefs.getInt("theme", R.style.RedTheme)
        sharedPrefValues.uid = sharedPrefValues.prefs.getString("uid", "")!!
        sharedPrefValues.fontname = sharedPrefValues.prefs.getInt("font", R.font.lato_regular)
        sharedPrefValues.fontsize = sharedPrefValues.prefs.getInt("fontsize", 1)
        sharedPrefValues.premiumuser = sharedPrefValues.prefs.getInt("premiumuser", 0)
        sharedPrefValues.homepopup = sharedPrefValues.prefs.getInt("homepopup", 0)
        sharedPrefValues.promote = sharedPrefValues.prefs.getInt("promote", 0)
        sharedPrefValues.pass_shared = sharedPrefValues.prefs.getString("pass_shared", "")!!
        sharedPrefValues.backgroundurlString = sharedPrefValues.prefs.getString("backgroundurl", "")!!
        sharedPrefValues.homeCategory =
            sharedPrefValues.prefs.getString("homeCategory", getString(R.string.all_notes))!!
        sharedPrefValues.prefsEditor = sharedPrefValues.prefs.edit()
        sharedPrefValues.db = DatabaseHandler(this)
        sharedPrefValues.fDatabase = Firebase.database.reference
        sharedPrefValues.fStorage = FirebaseStorage.getInstance().reference

    }

}
