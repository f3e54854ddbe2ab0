/*
 * Shows the welcome layout and opens WelcomeThemeActivity when the start button is tapped.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renrolin.simplenotepad.R
import com.google.android.material.button.MaterialButton

class WelcomeActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate after setContentView, because the view lookup needs the inflated
     * layout.
     */
    lateinit var start: MaterialButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        start = findViewById(R.id.start)
        // The activity is not finished here, so Back from the theme screen returns to it.
        start.setOnClickListener {
            val intent = Intent(this, WelcomeThemeActivity::class.java)
            startActivity(intent)

        }

    }
}
