/*
 * Gates the notes app behind a four-digit passcode or a biometric prompt, then shows an ad and
 * opens MainActivity with the incoming notification and sharedText extras. It also runs a two-way
 * cloud sync: cloudDatabaseDownload reads the user's Realtime Database node page by page and adds
 * notes missing locally, syncDatabaseProcessing decides which local notes the cloud lacks,
 * cloudDatabaseUpload writes them one at a time, and lastSyncDetailsSaver records the sync. The
 * forgot-passcode dialog chains three steps: a recovery sync, then wiping local data and signing
 * out, then restarting at StartScreenActivity. Each step is enabled only after the one before it
 * succeeds. The key lists and dataRecoveryFlag carry state across these asynchronous callbacks.
 */
package com.renrolin.simplenotepad.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.datamodels.DataItemNoteChild
import com.renrolin.simplenotepad.datamodels.FirebaseDataItemNote
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.objects.AdsHandling
import com.renrolin.simplenotepad.objects.OrientationUtils
import com.renrolin.simplenotepad.other.BannerAdsManager
import com.renrolin.simplenotepad.other.DatabaseHandler
import com.google.android.gms.ads.AdSize
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.File
import java.util.Date
import java.util.concurrent.Executor

class PasscodeActivity : AppCompatActivity() {

    lateinit var backs: ImageView
    lateinit var biometricPrompt: BiometricPrompt
    lateinit var db: DatabaseHandler
    /**
     * 0 for a sync started from the sync icon, 1 for step 1 of the forgot-passcode dialog; it
     * decides whether a failed upload aborts the sync and whether a finished sync enables step 2.
     */
    var dataRecoveryFlag: Int = 0
    lateinit var eight: Button
    lateinit var executor: Executor
    lateinit var fDatabase: DatabaseReference
    lateinit var fStorage: StorageReference
    lateinit var finger: ImageView
    lateinit var five: Button
    lateinit var forgotpasscode: ImageView
    lateinit var four: Button
    lateinit var nine: Button
    lateinit var one: Button
    lateinit var passtxt: EditText
    /**
     * Read from preferences; 0 loads a banner ad, any other value hides the ad frame.
     */
    var premiumuser: Int = 0
    lateinit var progressDialog: Dialog
    lateinit var progressTextview: TextView
    lateinit var promptInfo: BiometricPrompt.PromptInfo
    lateinit var seven: Button
    lateinit var six: Button
    /**
     * Assigned only when the forgot-passcode dialog is opened, and reassigned to the new dialog's
     * views each time it is opened.
     */
    lateinit var step1Button: MaterialButton
    lateinit var step2Button: MaterialButton
    lateinit var step3Button: MaterialButton
    lateinit var sync: ImageView
    lateinit var three: Button
    lateinit var two: Button
    lateinit var txt: TextView
    lateinit var zero: Button
    /**
     * Empty means not signed in; it picks the sync icon and the forgot-passcode message, and step
     * 2 resets it.
     */
    var uid: String = ""
    /**
     * The stored passcode that the four typed digits are compared with.
     */
    var pass_shared: String = ""
    /**
     * Every key read from the cloud during the current download, whether or not the note already
     * existed locally.
     */
    var cloudCreatedList = arrayListOf<String>()
    /**
     * Created-time keys of all local notes, read after the download has added the cloud notes.
     */
    var offlineCreatedList = arrayListOf<String>()
    /**
     * Keys still to be uploaded, walked by index in cloudDatabaseUpload.
     */
    var pendingCreatedList = arrayListOf<String>()
    var cloudPhotosList = arrayListOf<String>()
    var offlinePhotosList = arrayListOf<String>()
    var pendingPhotosList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val theme = sharedPreferences.getInt("theme", R.style.RedTheme)
        uid = sharedPreferences.getString("uid", "")!!
        pass_shared = sharedPreferences.getString("pass_shared", "")!!
        val biometricstatus = sharedPreferences.getBoolean("biometricstatus", true)
        premiumuser = sharedPreferences.getInt("premiumuser", 0)
        val backgroundUrl = sharedPreferences.getString("backgroundurl", "")!!

        // The theme must be applied before setContentView, or the layout would be inflated with
        // the default theme.
        setTheme(theme)
        setContentView(R.layout.activity_passcode)

        // Analytics runs inside a try with the exception ignored, so a logging failure cannot stop
        // the lock screen from opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PasscodeActivity")
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PasscodeActivity")
            firebaseAnalytics.logEvent("PasscodeActivity", bundle)
        } catch (e: Exception) {
        }

        db = DatabaseHandler(this@PasscodeActivity)

        // Both extras are null when absent and are forwarded unchanged to MainActivity on unlock.
        val notification = intent.getStringExtra("notification")
        val sharedText = intent.getStringExtra("sharedText")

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
        txt = findViewById(R.id.txt)
        passtxt = findViewById(R.id.passtxt)
        sync = findViewById(R.id.sync)
        forgotpasscode = findViewById(R.id.forgotpasscode)
        val backgroundImage: ImageView = findViewById(R.id.backgroundImage)

        txt.setText(getString(R.string.enter_passcode2))

        // Digit buttons only append; the TextWatcher below checks the code once the field reaches
        // four characters.
        one.setOnClickListener {
            passtxt.append("1")
        }

        two.setOnClickListener {
            passtxt.append("2")
        }

        three.setOnClickListener {
            passtxt.append("3")
        }

        four.setOnClickListener {
            passtxt.append("4")
        }

        five.setOnClickListener {
            passtxt.append("5")
        }

        six.setOnClickListener {
            passtxt.append("6")
        }

        seven.setOnClickListener {
            passtxt.append("7")
        }

        eight.setOnClickListener {
            passtxt.append("8")
        }

        nine.setOnClickListener {
            passtxt.append("9")
        }

        zero.setOnClickListener {
            passtxt.append("0")
        }

        // Backspace drops the last character when there is one. It then moves the cursor to the
        // end so that later appends follow the remaining digits.
        backs.setOnClickListener {
            val text: String = passtxt.text.toString()

            if (text.length > 0) {
                passtxt.setText(text.substring(0, text.length - 1))
            }
            passtxt.setSelection(passtxt.length())
        }

        // A non-empty value without "http" means the picture was saved locally, so it is loaded
        // from the cache file with both caches off so a replaced file shows. Any other value, an
        // empty one included, is handed to Glide as it is.
        if (!(backgroundUrl.contains("http")) && (backgroundUrl != "")) {
            Glide.with(this)
                .load(Uri.fromFile(File(application.cacheDir, "/images/background.jpg")))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(backgroundImage)
        } else {
            Glide.with(this)
                .load(backgroundUrl)
                .into(backgroundImage)
        }

        fDatabase = Firebase.database.reference
        fStorage = FirebaseStorage.getInstance().getReference()
        // The sync and forgot-passcode steps read these shared values, which only BaseActivity sets.
        sharedPrefValues.db = db
        sharedPrefValues.fDatabase = fDatabase
        sharedPrefValues.uid = uid
        sharedPrefValues.prefsEditor = sharedPreferences.edit()

        // A stored code such as "1,2,3,4" becomes "1234" and is written back synchronously, so it
        // can equal the four digits the keypad produces.
        if (pass_shared.contains(",")) {
            pass_shared = pass_shared.replace(",", "")
            val prefsEditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            prefsEditor.putString("pass_shared", pass_shared)
            prefsEditor.commit()
        }

        // With biometrics on, which is the default when the preference is missing, the prompt
        // opens at once and the finger icon reopens it. Only a successful authentication is
        // handled; the negative button leaves the user on the keypad.
        if (biometricstatus) {
            finger.setImageResource(R.drawable.ic_baseline_fingerprint_24)
            executor = ContextCompat.getMainExecutor(this)
            biometricPrompt = BiometricPrompt(this,
                executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(
                        result: BiometricPrompt.AuthenticationResult,
                    ) {
                        super.onAuthenticationSucceeded(result)

                        // The unlock continues inside the ad callback. Calling finish removes this
                        // screen, so Back from MainActivity does not return to it.
                        AdsHandling.showAd(this@PasscodeActivity, this@PasscodeActivity) {
                            val intent =
                                Intent(this@PasscodeActivity, MainActivity::class.java)
                            intent.putExtra("notification", notification)
                            intent.putExtra("sharedText", sharedText)
                            startActivity(intent)
                            finish()
                        }
                    }
                })

            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name) + " - " + getString(R.string.biometric_unlock))
                .setSubtitle(getString(R.string.biometric_message))
                .setNegativeButtonText(getString(R.string.use_passcode))
                .build()

            biometricPrompt.authenticate(promptInfo)

            finger.setOnClickListener {
                biometricPrompt.authenticate(promptInfo)
            }
        } else {
            // Without biometrics the finger icon only warns about a short entry; a full four-digit
            // entry is checked by the watcher.
            finger.setImageResource(R.drawable.ic_done_passcode_24dp)
            finger.setOnClickListener {
                if (passtxt.text.toString().length < 4) {
                    Toast.makeText(
                        this@PasscodeActivity,
                        getString(R.string.short_passcode),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        passtxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val passcode = s.toString()
                // Only an entry of exactly four characters is checked. The code is captured before
                // the 200 ms delay, so clearing the field does not change what is compared. The
                // clear fires this watcher again with length 0, which does nothing. Example:
                // typing 1, 2, 3, 4 against a stored "1234" unlocks; 1, 2, 3, 5 shows the
                // incorrect-passcode toast and leaves an empty field.
                if (passcode.length == 4) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        passtxt.setText("")
                        if (passcode.equals(pass_shared)) {

                            AdsHandling.showAd(this@PasscodeActivity, this@PasscodeActivity) {
                                val intent =
                                    Intent(this@PasscodeActivity, MainActivity::class.java)
                                intent.putExtra("notification", notification)
                                intent.putExtra("sharedText", sharedText)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            Toast.makeText(
                                this@PasscodeActivity,
                                getString(R.string.incorrect_passcode),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }, 200)
                }
            }
        })

        if (uid.length > 0) {
            sync.setImageResource(R.drawable.ic_sync_passcode_24dp)
        } else {
            sync.setImageResource(R.drawable.ic_cloud_off_passcode_24dp)
        }

        // One progress dialog is built here and shared by the plain sync and the recovery sync.
        // lastSyncDetailsSaver or syncFailed closes it.
        progressDialog = Dialog(this@PasscodeActivity)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.dialogbox_progress)
        progressTextview = progressDialog.findViewById(R.id.progressTextview)

        // The sync icon always starts a plain sync with flag 0; when no user is signed in it shows
        // a warning instead of syncing.
        sync.setOnClickListener {
            dataRecoveryFlag = 0
            if (uid.length > 0) {
                progressDialog.show()
                progressTextview.text = getString(R.string.syncing_notes)
                cloudDatabaseDownload("")
            } else {
                val dialogBuilder =
                    MaterialAlertDialogBuilder(this@PasscodeActivity).setCancelable(true)
                dialogBuilder.setTitle(R.string.cloud_off_warning_title)
                dialogBuilder.setMessage(R.string.cloud_off_warning_message)
                dialogBuilder.setPositiveButton(R.string.okay) { dialog, id -> }
                val alert = dialogBuilder.create()
                alert.show()
            }
        }

        // Each click inflates a fresh dialog. Steps 2 and 3 start disabled and dimmed to 0.3
        // alpha, which enforces the order 1, 2, 3. When no user is signed in, the steps are
        // hidden.
        forgotpasscode.setOnClickListener {
            val alertView = LayoutInflater.from(this@PasscodeActivity)
                .inflate(R.layout.dialogbox_forgot_passcode, null)
            val messageTextview = alertView.findViewById<TextView>(R.id.messageTextview)
            val stepsLinearlayout = alertView.findViewById<LinearLayout>(R.id.stepsLinearlayout)
            step1Button = alertView.findViewById(R.id.step1Button)
            step2Button = alertView.findViewById(R.id.step2Button)
            step3Button = alertView.findViewById(R.id.step3Button)

            step2Button.isEnabled = false
            step3Button.isEnabled = false
            step2Button.setAlpha(0.3f)
            step3Button.setAlpha(0.3f)

            if (uid.length > 0) {
                messageTextview.setText(R.string.forgot_passcode_signedin_message)
            } else {
                messageTextview.setText(R.string.forgot_passcode_not_signedin_message)
                stepsLinearlayout.visibility = View.GONE
            }

            val dialog = AlertDialog.Builder(this@PasscodeActivity)
                .setCancelable(true)
                .setView(alertView)
                .create()
            dialog.show()

            // This is the only place that sets the flag to 1, so a successful finish reaches
            // syncComplete and enables step 2.
            step1Button.setOnClickListener {
                dataRecoveryFlag = 1
                progressDialog.show()
                progressTextview.text = getString(R.string.syncing_notes)
                cloudDatabaseDownload("")
            }

            // Deletes all local data: the note tables, every stored preference including the
            // passcode and theme, and the Firebase session. Clearing uid in memory makes a later
            // tap on the sync icon show the warning.
            step2Button.setOnClickListener {
                uid = ""
                db.clearTables()
                val prefsEditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                prefsEditor.clear()
                prefsEditor.commit()
                FirebaseAuth.getInstance().signOut()
                step3Button.isEnabled = true
                step3Button.setAlpha(1f)
                Toast.makeText(
                    this@PasscodeActivity,
                    getString(R.string.cleared_success),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // finishAffinity closes this task's activities, so StartScreenActivity opens without
            // this lock screen behind it.
            step3Button.setOnClickListener {
                AdsHandling.showAd(this@PasscodeActivity, this@PasscodeActivity) {
                    val intent = Intent(this@PasscodeActivity, StartScreenActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                }
            }
        }

        val adViewFrameLayout = findViewById<FrameLayout>(R.id.adView)
        // Non-premium users get a banner sized for the current orientation, with a fluid size in
        // landscape.
        if (premiumuser == 0) {
            if (OrientationUtils.isPortrait(this)) {
                val bannerAdsManager = BannerAdsManager(this, adViewFrameLayout)
                bannerAdsManager.loadPortraitBanner(getString(R.string.banner_ad_unit_id))
            } else {
                val bannerAdsManager = BannerAdsManager(this, adViewFrameLayout)
                bannerAdsManager.loadLandScapeBanner(
                    getString(R.string.banner_ad_unit_id),
                    AdSize.FLUID
                )
            }
        } else {
            adViewFrameLayout.visibility = View.GONE
        }

    }

    /**
     * Reads the user's node ordered by key in pages of 256. An empty next starts at the first key;
     * otherwise startAfter skips the last key already read. Each page is requested only from the
     * previous page's callback, and the first empty page hands over to syncDatabaseProcessing.
     * Example: 600 cloud notes are read as pages of 256, 256 and 88, then an empty page ends the
     * download.
     */
    private fun cloudDatabaseDownload(next: String) {
        // A sync starts on the first page with the key lists of any earlier sync emptied
        if (next == "") {
            cloudCreatedList.clear()
            pendingCreatedList.clear()
        }
        val query: Query = when (next) {
            "" -> {
                sharedPrefValues.fDatabase.child("${sharedPrefValues.uid}/").orderByKey()
                    .limitToFirst(256)
            }
            else -> {
                sharedPrefValues.fDatabase.child("${sharedPrefValues.uid}/").orderByKey()
                    .startAfter(next)
                    .limitToFirst(256)
            }
        }

        // A single-value listener reads once and does not stay attached.
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val count = dataSnapshot.childrenCount

                if (count > 0) {
                    var lastKey = ""
                    for (snapshot in dataSnapshot.children) {
                        // Every cloud key is recorded, including notes already stored locally, so
                        // processing can tell which local notes the cloud lacks.
                        cloudCreatedList.add(snapshot.key!!)

                        val dataItem = snapshot.getValue(FirebaseDataItemNote::class.java)

                        // The key is the note's created time as a number. A note is added only
                        // when no local note has that time and the value could be mapped. Missing
                        // fields become empty text or 0, and the note is stored with the same 1
                        // that updateSyncStatus writes after an upload.
                        if (sharedPrefValues.db.isNoteCreatedTimePresent(snapshot.key!!
                                .toLong()) == 0 && dataItem != null
                        ) {
                            val title = dataItem.titleContent ?: ""
                            val note = dataItem.noteContent ?: ""
                            val category = dataItem.categoryContent ?: ""
                            val pinned = dataItem.pinned ?: 0

                            sharedPrefValues.db.addNote(
                                snapshot.key!!.toLong(),
                                title,
                                note,
                                category,
                                pinned,
                                1
                            )
                        }

                        if (snapshot.key.toString() == "null") {
                            lastKey = ""
                        } else {
                            lastKey = snapshot.key!!
                        }
                    }
                    // Fetch the next page, starting after the last key of this one
                    cloudDatabaseDownload(lastKey)
                } else {
                    syncDatabaseProcessing()
                }
            }

            // A failed read ends the sync; the key lists keep their contents until the next sync
            // clears them.
            override fun onCancelled(databaseError: DatabaseError) {
                syncFailed()
            }
        })
    }

    /**
     * Handles three cases. With local notes but nothing in the cloud, every local key is uploaded.
     * With both sides empty, the sync is only recorded. Otherwise the pending keys are the local
     * keys the cloud lacks, plus any from getPendingSyncList not already included. Example: local
     * 1, 2, 3, 4 (4 just downloaded), cloud 2, 3, 4 and pending-sync 3 give pending 1, 3.
     */
    private fun syncDatabaseProcessing() {

        if (sharedPrefValues.db.countNotes() != 0 && cloudCreatedList.size == 0) {
            pendingCreatedList = sharedPrefValues.db.getNoteCreatedList()
            cloudDatabaseUpload(0)
        } else if (sharedPrefValues.db.countNotes() == 0 && cloudCreatedList.size == 0) {
            lastSyncDetailsSaver()
        } else {
            offlineCreatedList = sharedPrefValues.db.getNoteCreatedList()

            for (i in 0 until offlineCreatedList.size) {
                if (!cloudCreatedList.contains(offlineCreatedList[i])) {
                    pendingCreatedList.add(offlineCreatedList[i])
                }
            }

            sharedPrefValues.db.getPendingSyncList()
                .forEach { if (!pendingCreatedList.contains(it)) pendingCreatedList.add(it) }

            if (pendingCreatedList.size == 0) {
                lastSyncDetailsSaver()
            } else {
                cloudDatabaseUpload(0)
            }
        }
    }

    /**
     * Uploads the pending notes one at a time; the next index starts only from the previous
     * write's callback. A key whose local note no longer exists is skipped. Once the index passes
     * the end, the sync is recorded.
     */
    private fun cloudDatabaseUpload(index: Int) {
        if (index < pendingCreatedList.size) {
            val noteList = sharedPrefValues.db.getANoteByCreatedTime(pendingCreatedList[index])
            if (noteList.size != 0) {
                val title = noteList[0].titleContent
                val note = noteList[0].noteContent
                val category = noteList[0].categoryContent
                val pinned = noteList[0].pinned

                val dataItemNoteChild = DataItemNoteChild(
                    titleContent = title,
                    noteContent = note,
                    categoryContent = category,
                    pinned = pinned
                )

                // The note is written under its created-time key, the same key the download
                // parses, so the next download sees it and does not add it twice.
                sharedPrefValues.fDatabase.child(sharedPrefValues.uid)
                    .child(pendingCreatedList[index]).setValue(dataItemNoteChild)
                    .addOnSuccessListener {
                        // Marks the local note as synced before moving on.
                        sharedPrefValues.db.updateSyncStatus(pendingCreatedList[index].toLong(), 1)
                        cloudDatabaseUpload(index + 1)
                    }.addOnFailureListener {
                        // A recovery sync stops at a failed upload, so step 2 is not offered while
                        // a note is missing from the cloud; a plain sync leaves it pending.
                        if (dataRecoveryFlag == 1) syncFailed() else cloudDatabaseUpload(index + 1)
                    }
            } else {
                cloudDatabaseUpload(index + 1)
            }
        } else {
            lastSyncDetailsSaver()
        }
    }

    /**
     * Every successful sync path ends here, including one with nothing to upload. The time is
     * stored in milliseconds through the shared editor, and commit writes it synchronously. The
     * dismiss is skipped while the activity is finishing, and any exception from it is ignored.
     */
    fun lastSyncDetailsSaver() {
        val date = Date()
        sharedPrefValues.prefsEditor.putLong("synctime", date.time)
        sharedPrefValues.prefsEditor.commit()

        Toast.makeText(
            this@PasscodeActivity,
            getString(R.string.synced_successfully),
            Toast.LENGTH_SHORT
        ).show()

        try {
            if (!this.isFinishing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
        }
        // Only a recovery sync unlocks step 2 of the forgot-passcode dialog.
        if (dataRecoveryFlag == 1) {
            syncComplete()
        }
    }

    /** Ends a sync that could not finish: nothing is recorded as synced and step 2 stays off. */
    fun syncFailed() {
        progressDialog.dismiss()
        Toast.makeText(
            this@PasscodeActivity,
            getString(R.string.something_went_wrong),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Reached only after a recovery sync, which is started from the dialog that assigned
     * step2Button.
     */
    fun syncComplete() {
        step2Button.isEnabled = true
        step2Button.setAlpha(1f)
    }
}
