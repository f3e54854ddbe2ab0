/*
 * Reads the saved theme and passcode from the "pref" preferences, reuses the set-passcode layout,
 * and turns its digit buttons into a keypad that appends to a text field. A text watcher checks
 * the entry 200 ms after it reaches four characters, then clears the field. A match first runs
 * AdsHandling.showAd. Its callback then empties the stored passcode, opens StartScreenActivity and
 * finishes the task's activities. A mismatch only shows a toast.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.objects.AdsHandling
import com.google.firebase.analytics.FirebaseAnalytics

class RemovePasscodeActivity : AppCompatActivity() {
    lateinit var txt: TextView
    lateinit var passtxt: EditText
    lateinit var one: Button
    lateinit var two: Button
    lateinit var three: Button
    lateinit var four: Button
    lateinit var five: Button
    lateinit var six: Button
    lateinit var seven: Button
    lateinit var eight: Button
    lateinit var nine: Button
    lateinit var zero: Button
    lateinit var finger: ImageView
    lateinit var backs: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val theme = prefs.getInt("theme", R.style.RedTheme)
        // Read once here, so the comparison below uses this snapshot; a missing key yields an
        // empty string.
        val passshared = prefs.getString("pass_shared", "")
        // Applied before setContentView so the inflated layout picks up the stored theme style.
        setTheme(theme)
        setContentView(R.layout.activity_set_passcode)


        // Any analytics failure is swallowed so the screen still opens.
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "RemovePasscodeActivity")
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RemovePasscodeActivity")
            mFirebaseAnalytics.logEvent("RemovePasscodeActivity", bundle)
        } catch (e: Exception) { }


        txt = findViewById(R.id.txt)
        passtxt = findViewById(R.id.passtxt)
        one = findViewById(R.id.one)
        two = findViewById(R.id.two)
        three = findViewById(R.id.three)
        four = findViewById(R.id.four)
        five = findViewById(R.id.five)
        six = findViewById(R.id.six)
        seven = findViewById(R.id.seven)
        eight = findViewById(R.id.eight)
        nine = findViewById(R.id.nine)
        zero = findViewById(R.id.zero)
        backs = findViewById(R.id.backs)
        finger = findViewById(R.id.finger)

        // The fingerprint image is reused as a confirm button with a done icon.
        finger.setImageResource(R.drawable.ic_done_passcode)
        txt.text = getString(R.string.enter_old_passcode)
        one.setOnClickListener { passtxt.append("1") }
        two.setOnClickListener { passtxt.append("2") }
        three.setOnClickListener { passtxt.append("3") }
        four.setOnClickListener { passtxt.append("4") }
        five.setOnClickListener { passtxt.append("5") }
        six.setOnClickListener { passtxt.append("6") }
        seven.setOnClickListener { passtxt.append("7") }
        eight.setOnClickListener { passtxt.append("8") }
        nine.setOnClickListener { passtxt.append("9") }
        zero.setOnClickListener { passtxt.append("0") }
        // Removes one trailing character, e.g. "123" becomes "12". The cursor is moved back to the
        // end so later appends stay in order.
        backs.setOnClickListener {
            val data = passtxt.text.toString()
            if (data.isNotEmpty()) {
                passtxt.setText(data.substring(0, data.length - 1))
            }
            passtxt.setSelection(passtxt.length())
        }
        // This only warns on entries under four characters, e.g. "12". A four-character entry has
        // already been handled by the text watcher.
        finger.setOnClickListener {
            if (passtxt.text.toString().length < 4) {
                Toast.makeText(this, getString(R.string.short_passcode), Toast.LENGTH_SHORT).show()
            }
        }
        passtxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) { }
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            

        ) { }
            override fun afterTextChanged(s: Editable) {
                val data = s.toString()
                // Check the passcode shortly after the fourth digit is entered
                if (data.length == 4) {
                    // The check below uses the captured four-character string. Digits typed during
                    // the 200 ms delay are discarded when the field is cleared.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        // Clearing fires afterTextChanged again with length 0, which does not
                        // schedule another check.
                        passtxt.setText("")
                        if (data == passshared) {

                            // The preference change and navigation happen only inside this
                            // callback, after AdsHandling hands control back.
                            AdsHandling.showAd(this@RemovePasscodeActivity
                                , this@RemovePasscodeActivity) {
                                Toast.makeText(
                                    this@RemovePasscodeActivity,
                                    getString(R.string.passcode_removed),
                                    Toast.LENGTH_SHORT
                                ).show()

                                val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
                                // Storing an empty string marks the passcode as removed; apply
                                // writes it asynchronously.
                                editor.putString("pass_shared", "")
                                editor.apply()
                                val intent = Intent(this@RemovePasscodeActivity, StartScreenActivity::class.java)
                                startActivity(intent)
                                // Closes this activity and those below it in the task, so Back
                                // cannot return to the passcode screens.
                                finishAffinity()
                            }

                        } else {
                            // The field is already empty, so the user can simply type four new
                            // digits.
                            Toast.makeText(
                                this@RemovePasscodeActivity,
                                getString(R.string.incorrect_passcode),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }, 200)
                }
            }
        })
    }
}
