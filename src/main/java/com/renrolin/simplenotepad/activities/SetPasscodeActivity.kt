/*
 * Lets the user create a four-digit passcode, or change an existing one, using an on-screen digit
 * pad that types into a text field. A TextWatcher on that field reacts once it holds four digits.
 * After 200 ms it clears the field and advances the step counter `initial`. A new code is entered
 * and then confirmed; a change first checks the stored code, then takes the new code and its
 * confirmation. The code is kept in the "pref" SharedPreferences under "pass_shared", where an
 * empty value means none is set. On a confirmed match the code is saved, an ad is shown through
 * AdsHandling, and the app restarts at StartScreenActivity.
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
import androidx.biometric.BiometricManager

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.objects.AdsHandling
import com.google.firebase.analytics.FirebaseAnalytics

class SetPasscodeActivity : AppCompatActivity() {

    lateinit var txt: TextView
    /**
     * Pad digits are appended here, and its text watcher drives the whole flow.
     */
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
    /**
     * Deletes the last digit.
     */
    lateinit var backs: ImageView
    /**
     * Shown with a done icon here, but it only warns about short input and never submits.
     */
    lateinit var finger: ImageView

    // Step of the passcode flow; savedpass holds the first entry until it is confirmed
    var initial: Int = 0
    var savedpass: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is read and applied before setContentView, because views inflated earlier
        // would not pick it up.
        val sharedPreferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val theme: Int = sharedPreferences.getInt("theme", R.style.RedTheme)
        // Read once, so the mode (create or change) is fixed for the life of this activity, even
        // after a new code is saved.
        val passShared: String? = sharedPreferences.getString("pass_shared", "")

        setTheme(theme)
        setContentView(R.layout.activity_set_passcode)

        // Analytics failures are swallowed so the screen still opens.
        try {
            FirebaseAnalytics.getInstance(this).logEvent("SetPasscodeActivity", Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, "SetPasscodeActivity")
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SetPasscodeActivity")
            })
        } catch (e: Exception) {}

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

        finger.setImageResource(R.drawable.ic_done_passcode)

        if (passShared == "") {
            txt.text = getString(R.string.set_passcode)
        } else {
            txt.text = getString(R.string.enter_old_passcode)
        }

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
        // For example, "123" becomes "12". setText moves the cursor to the start, so it is put
        // back at the end. The watcher sees length 2 and does nothing.
        backs.setOnClickListener {
            val text: String = passtxt.text.toString()
            if (text.isNotEmpty()) {
                val newText = text.substring(0, text.length - 1)
                passtxt.setText(newText)
            }
            passtxt.setSelection(passtxt.length())
        }

        finger.setOnClickListener {
            // With four digits the watcher has already acted, so this only matters for shorter
            // input.
            if (passtxt.text.toString().length < 4) {
                Toast.makeText(this, getString(R.string.short_passcode), Toast.LENGTH_SHORT).show()
            }
        }

        passtxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // This runs on every change, including the field being cleared by the delayed block;
            // that leaves length 0, which is ignored. Only exactly four characters start a step. A
            // fifth tap within the delay gives length 5, which does not trigger again.
            override fun afterTextChanged(s: Editable) {
                val typedpass = s.toString()
                if (s.length == 4) {
                    // The delay lets the fourth digit appear before the field is cleared.
                    // typedpass was captured at length four, so any later taps are not part of the
                    // entry.
                    Handler(Looper.getMainLooper()).postDelayed({
                        passtxt.setText("")

                        // Create path: step 0 keeps the first entry, and step 1 compares the
                        // confirmation against it.
                        if (passShared == "") {
                            if (initial == 0) {
                                initial = 1
                                txt.text = getString(R.string.confirm_passcode)
                                savedpass = typedpass
                            } else {
                                if (savedpass == typedpass) {
                                    Toast.makeText(
                                        this@SetPasscodeActivity,
                                        getString(R.string.passcode_created),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    val editor: SharedPreferences.Editor =
                                        getSharedPreferences("pref", MODE_PRIVATE).edit()
                                    editor.putString("pass_shared", savedpass)

                                    val biometricManager: BiometricManager =
                                        BiometricManager.from(this@SetPasscodeActivity)
                                    // If strong biometrics are unavailable on this device,
                                    // biometricstatus is forced to false; otherwise it is left as
                                    // it was.
                                    if (biometricManager.canAuthenticate(
                                            BiometricManager.Authenticators.BIOMETRIC_STRONG
                                        ) != BiometricManager.BIOMETRIC_SUCCESS
                                    ) {
                                        editor.putBoolean("biometricstatus", false)
                                    }

                                    // apply writes asynchronously but commits both keys together.
                                    editor.apply()

                                    // Navigation waits for the ad callback. finishAffinity then
                                    // closes this activity and the ones below it in the task, so
                                    // back does not return here.
                                    AdsHandling.showAd(this@SetPasscodeActivity, this@SetPasscodeActivity) {
                                        val intent: Intent = Intent(
                                            this@SetPasscodeActivity,
                                            StartScreenActivity::class.java
                                        )
                                        startActivity(intent)
                                        finishAffinity()
                                    }

                                } else {
                                    Toast.makeText(
                                        this@SetPasscodeActivity,
                                        getString(R.string.passcodes_not_matching),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // A mismatch restarts from the first entry. savedpass is
                                    // simply overwritten on the next attempt.
                                    initial = 0
                                    txt.text = getString(R.string.set_passcode)
                                }
                            }
                        } else {
                            // Change path: step 0 checks the old code, step 1 takes the new one,
                            // and step 2 confirms it. A wrong old code keeps the user at step 0.
                            if (initial == 0) {
                                if (passShared == typedpass) {
                                    initial = 1
                                    txt.text = getString(R.string.set_passcode)
                                } else {
                                    Toast.makeText(
                                        this@SetPasscodeActivity,
                                        getString(R.string.incorrect_passcode),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else if (initial == 1) {
                                // Taking this branch implies the old code was already verified at
                                // step 0.
                                initial = 2
                                savedpass = typedpass
                                txt.text = getString(R.string.confirm_passcode)
                            } else {
                                if (savedpass == typedpass) {
                                    Toast.makeText(
                                        this@SetPasscodeActivity,
                                        getString(R.string.passcode_changed),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    val editor: SharedPreferences.Editor =
                                        getSharedPreferences("pref", MODE_PRIVATE).edit()
                                    // Unlike the create path, a change leaves biometricstatus
                                    // untouched.
                                    editor.putString("pass_shared", savedpass)
                                    editor.apply()

                                    AdsHandling.showAd(this@SetPasscodeActivity, this@SetPasscodeActivity) {
                                        val intent: Intent = Intent(
                                            this@SetPasscodeActivity,
                                            StartScreenActivity::class.java
                                        )
                                        startActivity(intent)
                                        finishAffinity()
                                    }

                                } else {
                                    Toast.makeText(
                                        this@SetPasscodeActivity,
                                        getString(R.string.passcodes_not_matching),
                                        Toast.LENGTH_SHORT
                                    ).show()

                                    // The reset goes to step 1 rather than 0, so the old code need
                                    // not be entered again. Trace with stored 1234: 1234 moves to
                                    // step 1, 5678 to step 2, and 5670 mismatches back to step 1.
                                    // Then 5678 and 5678 save the new code.
                                    initial = 1
                                    txt.text = getString(R.string.set_passcode)
                                }
                            }
                        }
                    }, 200)
                }
            }
        })
    }

    /**
     * These fields are not put in the saved instance state, so a recreated activity (for example
     * after rotation) starts again at step 0 regardless.
     */
    override fun onDestroy() {
        initial = 0
        savedpass = ""
        super.onDestroy()
    }
}
