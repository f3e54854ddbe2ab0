/*
 * Builds the settings screen: onCreate reads stored values through sharedPrefValues, binds every
 * row of activity_settings, writes a status label into each row and attaches a click handler that
 * opens a dialog or another screen. Choices are written to the "pref" SharedPreferences file.
 * Theme, font, font size and background changes then start StartScreenActivity and call
 * finishAffinity instead of updating this screen in place. Many choices check
 * sharedPrefValues.premiumuser and send free users to PurchaseActivity. Reminder changes set or
 * cancel one repeating AlarmManager broadcast to AlarmReceiver, keyed by request code 0, through
 * the switch listener and turnonalarm. Several actions run behind AdsHandling.showAd, and onCreate
 * ends by loading a banner for free users.
 */
package com.renrolin.simplenotepad.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.adapters.RecyclerAdapterBackgrounds
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.objects.AdsHandling
import com.renrolin.simplenotepad.objects.OrientationUtils
import com.renrolin.simplenotepad.other.AlarmReceiver
import com.renrolin.simplenotepad.other.BannerAdsManager
import com.renrolin.simplenotepad.other.PermissionUtils
import com.google.android.gms.ads.AdSize
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Holds one lateinit view field per settings row. onCreate binds them, and the dialogs and helper
 * methods below read or update them afterwards.
 */
class SettingsActivity : BaseActivity() {

    /**
     * Account details copied from sharedPrefValues.prefs in onCreate. Each read passes an
     * empty-string default, so a missing key yields "" rather than null before the non-null
     * assertion.
     */
    var photourl=""
    var displayname=""
    var displayemail=""
    /**
     * Gate for the repeat spinner's listener in the reminder dialog. The dialog clears it before
     * wiring the spinner, and the listener swallows one callback while it is false.
     */
    var spinnercheck = true

    /**
     * Every lateinit view below is assigned by findViewById in onCreate. Reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar : MaterialToolbar
    lateinit var accountLinearlayout : LinearLayout
    lateinit var profileimg : ImageView
    lateinit var profilename: TextView
    lateinit var profilemail: TextView

    /**
     * Passcode row; its label shows On or Off depending on whether a passcode string was stored
     * when onCreate ran.
     */
    lateinit var passcodelin : LinearLayout
    lateinit var passcodestatus : TextView

    /**
     * Recycle bin row; its label is the count of binned notes, computed in onCreate and again in
     * onResume.
     */
    lateinit var recyclebinlin : LinearLayout
    lateinit var recyclebinstatus : TextView

    /**
     * Print row; its label says Available or Locked according to the premium flag.
     */
    lateinit var printlin : LinearLayout
    lateinit var printstatus : TextView

    /**
     * Membership row; its label and click target both depend on whether premiumuser equals 1.
     */
    lateinit var membershiplin : LinearLayout
    lateinit var membershipstatus: TextView

    /**
     * Reminder row; its On/Off label is also updated by the reminder dialog's switch and by
     * turnonalarm.
     */
    lateinit var reminderlin : LinearLayout
    lateinit var reminderstatus : TextView

    /**
     * Theme row; its label is matched against sharedPrefValues.themeint.
     */
    lateinit var themelin : LinearLayout
    lateinit var themestatus : TextView

    /**
     * Background row; an empty stored background string means the default background.
     */
    lateinit var backgroundlin : LinearLayout
    lateinit var backgroundstatus : TextView

    lateinit var shareapplin : LinearLayout

    lateinit var privacylin : LinearLayout

    lateinit var adpersonalizationlin : LinearLayout

    /**
     * Font row; its label is matched against sharedPrefValues.fontname, a font resource id.
     */
    lateinit var fontlin : LinearLayout
    lateinit var fontstatus : TextView

    /**
     * Font size row; its label maps the stored sizes 0, 1 and 2 to small, medium and large.
     */
    lateinit var fontsizelin: LinearLayout
    lateinit var fontsizestatus: TextView


    /**
     * Sets the theme, binds the views and then runs one block per row. Each block writes the row's
     * current status and registers its click handler. Nothing is saved until the user acts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style is applied before setContentView because a theme only affects views inflated
        // after it is set. The same themeint value is later compared to pick the theme row's
        // label.
        setTheme(sharedPrefValues.themeint)
        setContentView(R.layout.activity_settings)

        photourl= sharedPrefValues.prefs.getString("photourl","")!!
        displayname= sharedPrefValues.prefs.getString("displayname","")!!
        displayemail= sharedPrefValues.prefs.getString("email","")!!
        // Used only for the reminder row's first label. The reminder dialog reads this flag again
        // from the "pref" file each time it opens.
        var setAlarm = sharedPrefValues.prefs.getBoolean("setalarm", true)

        //Linking With Layout
        toolbar = findViewById(R.id.toolbar)
        // findViewById here must run after setContentView above, or every lookup returns null and
        // the non-null field types fail.
        accountLinearlayout = findViewById(R.id.accountLinearlayout)
        profileimg = findViewById(R.id.profileimg)
        profilename = findViewById(R.id.profilename)
        profilemail = findViewById(R.id.profilemail)

        passcodelin = findViewById(R.id.passcodelin)
        passcodestatus = findViewById(R.id.passcodestatus)

        recyclebinlin = findViewById(R.id.recyclebinlin)
        recyclebinstatus = findViewById(R.id.recyclebinstatus)

        printlin = findViewById(R.id.printlin)
        printstatus = findViewById(R.id.printstatus)

        membershiplin = findViewById(R.id.membershiplin)
        membershipstatus = findViewById(R.id.membershipstatus)

        reminderlin = findViewById(R.id.reminderlin)
        reminderstatus = findViewById(R.id.reminderstatus)

        themelin = findViewById(R.id.themelin)
        themestatus = findViewById(R.id.themestatus)

        backgroundlin = findViewById(R.id.backgroundlin)
        backgroundstatus = findViewById(R.id.backgroundstatus)

        shareapplin = findViewById(R.id.shareapplin)

        privacylin = findViewById(R.id.privacylin)

        adpersonalizationlin = findViewById(R.id.adpersonalizationlin)

        fontlin = findViewById(R.id.fontlin)
        fontstatus = findViewById(R.id.fontstatus)

        fontsizelin = findViewById(R.id.fontsizelin)
        fontsizestatus = findViewById(R.id.fontsizestatus)

        //Setting Up Toolbar
        setSupportActionBar(toolbar)
        // Shows the Up arrow. Pressing it arrives in onOptionsItemSelected as android.R.id.home,
        // which finishes this screen.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        //Display Account Stuff
        if(sharedPrefValues.uid.isNotEmpty()){
            profilename.text=displayname
            profilemail.text=displayemail
            // Glide loads the stored photo address and circleCrop trims the image to a circle
            // before it reaches profileimg.
            Glide.with(this).load(photourl).circleCrop().into(profileimg)
        }
        accountLinearlayout.setOnClickListener{
            // Stores 3 in the shared saveFlag and closes this screen. Nothing in this file reads
            // the flag back.
            sharedPrefValues.saveFlag=3
            finish()
        }


        //Pass Code Settings
        var pass = sharedPrefValues.prefs.getString("pass_shared", "")
        if(pass==""){passcodestatus.text=getString(R.string.off)}else{passcodestatus.text=getString(R.string.on)}
        passcodelin.setOnClickListener {
            if(pass==""){
                // With no passcode, the set-passcode action object is handed to AdsHandling.showAd
                // together with this activity, passed twice.
                AdsHandling.showAd(this,this,OpenSetPasscode(this))
            }else{
                val dialogbox: LayoutInflater = LayoutInflater.from(this@SettingsActivity)
                // Inflated with a null parent because the view is given to the alert dialog
                // through setView rather than attached to a layout here.
                val passcodeDialogbox: View = dialogbox.inflate(R.layout.dialogbox_passcode, null)
                var removebtn= passcodeDialogbox.findViewById<MaterialButton>(R.id.remove)
                var changebtn= passcodeDialogbox.findViewById<MaterialButton>(R.id.change)
                var biometriclin= passcodeDialogbox.findViewById<LinearLayout>(R.id.biometriclin)
                var biometriccheck= passcodeDialogbox.findViewById<CheckBox>(R.id.biometriccheck)
                val dialog = MaterialAlertDialogBuilder(this@SettingsActivity)
                    .setCancelable(true).setView(passcodeDialogbox).create()
                dialog.show()
                //Check if Biometric Available
                val biometricManager = BiometricManager.from(this)
                // The biometric option appears only when BIOMETRIC_STRONG reports
                // BIOMETRIC_SUCCESS. Any other result, such as missing hardware or nothing
                // enrolled, hides the row.
                if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                    // Biometric authentication is available
                    biometriclin.visibility=View.VISIBLE
                } else {
                    biometriclin.visibility=View.GONE
                }
                removebtn.setOnClickListener {
                    // Both buttons pass the open dialog to their action objects, along with the
                    // activity, so those actions receive the dialog itself.
                    AdsHandling.showAd(this,this,OpenRemovePasscode(this,dialog),)
                }
                changebtn.setOnClickListener {
                    AdsHandling.showAd(this,this,OpenSetPasscodeFromDialog(this,dialog))
                }
                // With no saved value the box starts checked, because the default passed here is
                // true.
                biometriccheck.isChecked=sharedPrefValues.prefs.getBoolean("biometricstatus",true)
                // A click listener is used rather than a change listener, so setting isChecked on
                // the line above does not write anything. Only a user tap saves, and commit writes
                // synchronously.
                biometriccheck.setOnClickListener {
                    if(biometriccheck.isChecked){
                        sharedPrefValues.prefsEditor.putBoolean("biometricstatus", true)
                        sharedPrefValues.prefsEditor.commit()
                    }else{
                        sharedPrefValues.prefsEditor.putBoolean("biometricstatus", false)
                        sharedPrefValues.prefsEditor.commit()
                    }
                }
            }
        }


        //Recycle Bin Settings
        var countbin= sharedPrefValues.db.countNoteBin()
        // Builds the label from the count. 0 gives the empty text, 1 gives "1 " plus the singular
        // string, and 5 gives "5 " plus the plural string. onResume repeats this logic so the
        // label refreshes after the bin screen is closed.
        if(countbin==0){
            recyclebinstatus.text=getString(R.string.empty)
        }else if(countbin==1){
            recyclebinstatus.text=countbin.toString()+" "+getString(R.string.journal)
        }else{
            recyclebinstatus.text=countbin.toString()+" "+getString(R.string.journals)
        }
        recyclebinlin.setOnClickListener {
            // Opening the bin goes through AdsHandling.showAd with an action object rather than a
            // direct startActivity.
            AdsHandling.showAd(this,this,OpenRecycleBin(this))
        }


        //Print Journal Settings
        printlin.setOnClickListener {
            // The print row opens through the ad step for every user. Only its label differs by
            // premium state.
            AdsHandling.showAd(this,this,OpenAdvancedPrinting(this))
        }


        //Check For Premium User
        if(sharedPrefValues.premiumuser==1){
            membershipstatus.text=getString(R.string.premium_member)
            printstatus.text=getString(R.string.available)
        }else{
            membershipstatus.text=getString(R.string.free_member)
            printstatus.text=getString(R.string.locked)
        }
        membershiplin.setOnClickListener {
            // Premium members get a dialog with a manage-subscription link, and everyone else goes
            // to PurchaseActivity.
            if(sharedPrefValues.premiumuser==1) {
                var inflater : LayoutInflater = getLayoutInflater();
                var dialogbox= inflater.inflate(R.layout.dialogbox_premium_member, null);
                var managesubbtn= dialogbox.findViewById<TextView>(R.id.manage_subscription)
                val dialog = MaterialAlertDialogBuilder(this).setCancelable(true).setView(dialogbox).create()
                dialog.show()
                managesubbtn.setOnClickListener {
                    // Opens the store's subscription management page through ACTION_VIEW, in
                    // whatever app handles that address.
                    val url = "https://play.google.com/store/account/subscriptions"
                    val i =  Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                }
            }else{
                startActivity(Intent(this, PurchaseActivity::class.java))
            }
        }


        //Reminders Settings
        if(setAlarm) {
            reminderstatus.text = getString(R.string.on)
        }else{
            reminderstatus.text = getString(R.string.off)
        }
        reminderlin.setOnClickListener {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
            // versions skip the request. Request code 1 goes to PermissionUtils.
            var version = Build.VERSION.SDK_INT
            if (version >= Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.requestPermission(this,1,Manifest.permission.POST_NOTIFICATIONS);
            }
            // Reads the "pref" file directly rather than sharedPrefValues.prefs. Every reminder
            // write in this dialog also goes to "pref".
            val sharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
            // Defaults match the rest of this file: 55800000 ms as the stored time and one day
            // (AlarmManager.INTERVAL_DAY) as the repeat.
            var remindertime = sharedPreferences.getLong("remindertime",55800000)
            var repeattime = sharedPreferences.getLong("repeattime", AlarmManager.INTERVAL_DAY)
            var setAlarm = sharedPreferences.getBoolean("setalarm", true)
            // Cleared before the spinner gets its selection and listener. This is what makes the
            // listener ignore the selection callback it receives first.
            spinnercheck=false
            val dialogbox: LayoutInflater = LayoutInflater.from(this)
            val dialogView: View = dialogbox.inflate(R.layout.dialogbox_reminder, null)
            val dialog = MaterialAlertDialogBuilder(this).setCancelable(true).setView(dialogView).create()
            var spinner = dialogView.findViewById<Spinner>(R.id.spinner)
            // Spinner positions must follow the order of R.array.repeat, because the listener maps
            // position 0, 1 and anything else to the daily, weekly and monthly intervals.
            val arrayAdapter = ArrayAdapter(this, R.layout.item_spinner, resources.getStringArray(R.array.repeat))
            arrayAdapter.setDropDownViewResource(R.layout.item_spinner)
            spinner.adapter = arrayAdapter
            var alarmswitch = dialogView.findViewById<SwitchMaterial>(R.id.alarmswitch)
            // The switch's text and checked state both mirror the stored setalarm flag, which
            // defaults to true when never saved.
            alarmswitch.text = if(setAlarm) {
                getString(R.string.on) }else{ getString(R.string.off) }
            alarmswitch.isChecked = setAlarm

            // The switch listener is registered after isChecked is set above, so that initial
            // assignment does not schedule or cancel anything.
            alarmswitch.setOnCheckedChangeListener { _: CompoundButton, check: Boolean ->
                if (check) {
                    alarmswitch.text = getString(R.string.on)
                    reminderstatus.text = getString(R.string.on)
                    // Reassigning the value the switch already has does not fire this listener
                    // again, because CompoundButton notifies only on a real change.
                    alarmswitch.isChecked = true
                    val sharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    // Times are reread from "pref" inside the listener, so a toggle uses whatever
                    // the time picker or spinner saved since the dialog opened.
                    var remindertime = sharedPreferences.getLong("remindertime", 55800000)
                    var repeattime = sharedPreferences.getLong("repeattime", AlarmManager.INTERVAL_DAY)
                    // Request code 0 with an explicit AlarmReceiver intent makes this the same
                    // PendingIntent as every other one in this file. FLAG_IMMUTABLE declares
                    // mutability, which API 31 and later require.
                    var pendingIntent =
                        PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java),
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    var alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // RTC_WAKEUP treats remindertime as wall-clock milliseconds and wakes the
                    // device. Inexact repeating lets the system shift delivery. Because the
                    // PendingIntent matches, this replaces any earlier alarm instead of adding
                    // one.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, remindertime, repeattime, pendingIntent)
                    var editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    editor.putBoolean("setalarm", true)
                    editor.commit()
                    // The toast appears only when reminders are switched on, not when they are
                    // switched off.
                    Toast.makeText( this, getString(R.string.sample_notification_will_be_shown), Toast.LENGTH_SHORT).show()
                } else {
                    alarmswitch.text = getString(R.string.off)
                    reminderstatus.text = getString(R.string.off)
                    alarmswitch.isChecked = false
                    var alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // Cancel finds the alarm because it builds a PendingIntent equal to the one
                    // used when scheduling: same request code, same target class.
                    alarmManager.cancel(PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                    var editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                    editor.putBoolean("setalarm", false)
                    editor.commit()
                }
            }

            // Maps the stored interval back to a position. 604800000 is 7 × 86400000 and
            // 2678400000 is 31 × 86400000. Any other stored value sets no selection, so position 0
            // stays shown.
            if (repeattime == AlarmManager.INTERVAL_DAY) {
                spinner.setSelection(0)
            } else if (repeattime == 604800000.toLong()) {
                spinner.setSelection(1)
            } else if (repeattime == 2678400000.toLong()) {
                spinner.setSelection(2)
            }

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long) {
                    // The first callback is skipped because spinnercheck was cleared when the
                    // dialog opened. Setting the spinner and its first layout both fire
                    // onItemSelected, and that callback only sets the flag back to true. The flag
                    // then stays set, so every later pick in the dialog is handled.
                    if (spinnercheck) {
                        val repeattime: Long
                        // Position 0 maps to INTERVAL_DAY, 1 to seven days and every other
                        // position to 31 days. For example, picking position 2 stores 2678400000.
                        if (position == 0) {
                            //Daily
                            repeattime = AlarmManager.INTERVAL_DAY
                        } else if (position == 1) {
                            // In the weekly branch the switch text is also set to On before the
                            // interval is chosen.
                            alarmswitch.text = getString(R.string.on)
                        //Weekly
                            repeattime = 604800000.toLong()
                        } else {
                            //Monthly
                            repeattime = 2678400000.toLong()
                        }
                        // commit writes synchronously, so the value is on disk before turnonalarm
                        // reads it back 500 ms later.
                        var editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                        editor.putLong("repeattime", repeattime)
                        editor.commit()
                        // Any repeat change also turns reminders on, even if the switch was off.
                        // turnonalarm reschedules with the new interval.
                        turnonalarm(alarmswitch)
                    } else {
                        // Sets the gate back to true after the first callback, so later picks
                        // reach the branch above.
                        spinnercheck = true
                    }
                }
                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
            }

            var alarmtime = dialogView.findViewById<TextView>(R.id.alarmtime)
            // The stored time is shown in the device's zone as a 12-hour time with an AM/PM
            // marker.
            var d = Date(remindertime)
            var sdf = SimpleDateFormat("hh:mm aa")
            alarmtime.text= sdf.format(d)
            alarmtime.setOnClickListener{
                // The picker opens at the current clock time, not at the stored reminder time.
                val cal = Calendar.getInstance()
                val timeSetListener = TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                    var time = hour.toString()+":"+minute.toString()
                    try {
                        var sdf = SimpleDateFormat("HH:mm")
                        val mDate = sdf.parse(time)
                        // The parsed date falls on the epoch date in the device's zone, so only
                        // the time of day is kept. In a UTC zone, 9:05 gives 9 × 3600000 + 5 ×
                        // 60000 = 32700000 ms.
                        val timeChosen = mDate.time
                        sdf = SimpleDateFormat("hh:mm aa")
                        // Reformats the same parsed date for display. "9:5" becomes "09:05 AM".
                        alarmtime.text= sdf.format(mDate)
                        var editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                        editor.putLong("remindertime", timeChosen)
                        editor.commit()
                        // Choosing a time also turns reminders on and reschedules the alarm with
                        // the new start.
                        turnonalarm(alarmswitch)
                    } catch (_: Exception) {
                    }
                }
                // The last argument false asks for a 12-hour picker.
                TimePickerDialog(this, timeSetListener, cal.get(Calendar.HOUR_OF_DAY)
                    , cal.get(Calendar.MINUTE), false).let {
                    it.show()
                    // The dialog buttons exist only after show(), so their colors are set after it
                    // is called.
                    it.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                    it.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                }
            }
            // Shown last, once the switch, spinner and time label are all wired.
            dialog.show()
        }

        //Theme Settings
        if(sharedPrefValues.themeint==R.style.WhiteTheme){
            themestatus.text=getString(R.string.green_theme)
        }else if(sharedPrefValues.themeint==R.style.BlueTheme){
            themestatus.text=getString(R.string.blue_theme)
        }else if(sharedPrefValues.themeint==R.style.BlackTheme){
            themestatus.text=getString(R.string.black_theme)
        }else if(sharedPrefValues.themeint==R.style.PurpleTheme){
            themestatus.text=getString(R.string.purple_theme)
        }else if(sharedPrefValues.themeint==R.style.PinkTheme){
            themestatus.text=getString(R.string.pink_theme)
        }else if(sharedPrefValues.themeint==R.style.TealTheme){
            themestatus.text=getString(R.string.teal_theme)
        }else if(sharedPrefValues.themeint==R.style.GrayTheme){
            themestatus.text=getString(R.string.gray_theme)
        }else if(sharedPrefValues.themeint==R.style.BrownTheme){
            themestatus.text=getString(R.string.brown_theme)
        }else if(sharedPrefValues.themeint==R.style.RedTheme){
            themestatus.text=getString(R.string.red_theme)
        }else if(sharedPrefValues.themeint==R.style.IndigoTheme){
            themestatus.text=getString(R.string.indigo_theme)
        }else if(sharedPrefValues.themeint==R.style.CyanTheme){
            themestatus.text=getString(R.string.cyan_theme)
        }else{
            themestatus.text=getString(R.string.green_theme)
        }
        // Builds the theme picker. It marks locked and current themes, then wires each card to
        // apply its style.
        themelin.setOnClickListener {
            val dialogbox: LayoutInflater = LayoutInflater.from(this@SettingsActivity)
            val themeDialogbox: View = dialogbox.inflate(R.layout.dialogbox_theme, null)
            val dialog = MaterialAlertDialogBuilder(this@SettingsActivity)
                .setCancelable(true).setView(themeDialogbox).create()
            val theme1selection = themeDialogbox.findViewById<ImageView>(R.id.theme1selection)
            val theme2selection = themeDialogbox.findViewById<ImageView>(R.id.theme2selection)
            val theme3selection = themeDialogbox.findViewById<ImageView>(R.id.theme3selection)
            val theme4selection = themeDialogbox.findViewById<ImageView>(R.id.theme4selection)
            val theme5selection = themeDialogbox.findViewById<ImageView>(R.id.theme5selection)
            val theme6selection = themeDialogbox.findViewById<ImageView>(R.id.theme6selection)
            val theme7selection = themeDialogbox.findViewById<ImageView>(R.id.theme7selection)
            val theme8selection = themeDialogbox.findViewById<ImageView>(R.id.theme8selection)
            val theme9selection = themeDialogbox.findViewById<ImageView>(R.id.theme9selection)
            val theme10selection = themeDialogbox.findViewById<ImageView>(R.id.theme10selection)
            val theme11selection = themeDialogbox.findViewById<ImageView>(R.id.theme11selection)

            val theme1 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme1)
            val theme2 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme2)
            val theme3 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme3)
            val theme4 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme4)
            val theme5 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme5)
            val theme6 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme6)
            val theme7 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme7)
            val theme8 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme8)
            val theme9 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme9)
            val theme10 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme10)
            val theme11 = themeDialogbox.findViewById<MaterialCardView>(R.id.theme11)
            // For free users, themes 1, 2, 4, 5, 8, 10 and 11 get a lock icon. These are the same
            // cards whose clicks go through setThemeClickNonPremium. Themes 3, 6, 7 and 9 stay
            // open.
            if(sharedPrefValues.premiumuser==0){
                theme1selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme2selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme4selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme5selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme8selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme10selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme11selection.setImageResource(R.drawable.ic_baseline_lock_theme_24)
                theme1selection.visibility=View.VISIBLE
                theme2selection.visibility=View.VISIBLE
                theme4selection.visibility=View.VISIBLE
                theme5selection.visibility=View.VISIBLE
                theme8selection.visibility=View.VISIBLE
                theme10selection.visibility=View.VISIBLE
                theme11selection.visibility=View.VISIBLE
            }
            // Runs after the lock pass, so the active theme's check mark replaces a lock icon if a
            // free user is on a locked theme.
            if(sharedPrefValues.themeint==R.style.WhiteTheme){
                theme1selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme1selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.BlueTheme){
                theme2selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme2selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.BlackTheme){
                theme3selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme3selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.PurpleTheme){
                theme4selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme4selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.PinkTheme){
                theme5selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme5selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.TealTheme){
                theme6selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme6selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.GrayTheme){
                theme7selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme7selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.BrownTheme){
                theme8selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme8selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.RedTheme){
                theme9selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme9selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.IndigoTheme){
                theme10selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme10selection.visibility=View.VISIBLE
            }else if(sharedPrefValues.themeint==R.style.CyanTheme){
                theme11selection.setImageResource(R.drawable.ic_baseline_done_theme_24)
                theme11selection.visibility=View.VISIBLE
            }
            theme1.setOnClickListener {
                // Each card closes the dialog before applying. Locked themes pass through
                // setThemeClickNonPremium, which either opens PurchaseActivity or applies the
                // theme and restarts.
                dialog.dismiss()
                setThemeClickNonPremium(R.style.WhiteTheme,"WhiteTheme")
            }
            theme2.setOnClickListener {
                dialog.dismiss()
                setThemeClickNonPremium(R.style.BlueTheme,"BlueTheme")
            }
            theme3.setOnClickListener {
                dialog.dismiss()
                setThemeClick(R.style.BlackTheme,"BlackTheme")
            }
            theme4.setOnClickListener {
                dialog.dismiss()
                setThemeClickNonPremium(R.style.PurpleTheme,"PurpleTheme")
            }
            theme5.setOnClickListener {
                dialog.dismiss()
                setThemeClickNonPremium(R.style.PinkTheme,"PinkTheme")
            }
            theme6.setOnClickListener {
                dialog.dismiss()
                setThemeClick(R.style.TealTheme,"TealTheme")
            }
            theme7.setOnClickListener {
                dialog.dismiss()
                setThemeClick(R.style.GrayTheme,"GrayTheme")
            }
            theme8.setOnClickListener {
                dialog.dismiss()
                setThemeClickNonPremium(R.style.BrownTheme,"BrownTheme")
            }
            theme9.setOnClickListener {
                dialog.dismiss()
                setThemeClick(R.style.RedTheme,"RedTheme")
            }
            theme10.setOnClickListener {
                dialog.dismiss()
                setThemeClickNonPremium(R.style.IndigoTheme,"IndigoTheme")
            }
            theme11.setOnClickListener {
                dialog.dismiss()
                setThemeClickNonPremium(R.style.CyanTheme,"CyanTheme")
            }
            dialog.show()
        }

        //Background Settings
        if(sharedPrefValues.backgroundurlString==""){
            backgroundstatus.text=getString(R.string.default_background)
        }else{
            backgroundstatus.text=getString(R.string.set)
        }
        backgroundlin.setOnClickListener {
            // Uses a plain Dialog with a transparent window, so only the layout's own shapes show.
            // The no-title feature is requested before setContentView, as Android requires.
            val dialog = Dialog(this)
            dialog.setCancelable(true)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialogbox_backgrounds)
            dialog.show()
            var defaultbgcard = dialog.findViewById<CardView>(R.id.defaultbgcard)
            var gallerybgcard = dialog.findViewById<CardView>(R.id.gallerybgcard)
            var bgrecycler = dialog.findViewById<RecyclerView>(R.id.bgrecycler)
            var gallerylock = dialog.findViewById<ImageView>(R.id.gallerylock)
            // The lock icon only signals the restriction. The actual premium check happens inside
            // gallerybgcardFunction when the card is tapped.
            if(sharedPrefValues.premiumuser==0){
                gallerylock.visibility=View.VISIBLE
            }else{
                gallerylock.visibility=View.GONE
            }
            defaultbgcard.setOnClickListener {
                val sharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
                var editor: SharedPreferences.Editor = sharedPreferences.edit()
                // An empty string restores the default background, matching the empty check that
                // labels the row.
                editor.putString("backgroundurl","")
                // apply() writes in the background. OpenStartScreenAndFinish then restarts the
                // app after the ad step.
                editor.apply()
                // The restart goes through the ad step with OpenStartScreenAndFinish rather than
                // calling finishAffinity here.
                AdsHandling.showAd(this,this,OpenStartScreenAndFinish(this))
            }
            gallerybgcard.setOnClickListener {
                gallerybgcardFunction()
            }
            var imagesArrayList:ArrayList<String> = ArrayList()
            // The orientation integer resource picks the image list. A value of 1 loads the ten
            // portrait entries, and any other value loads the twelve landscape entries.
            var orientation=resources.getInteger(R.integer.orientation)
            if(orientation==1){
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F1.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2Fchristmasp.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F2.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F5.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F4.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F3.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F6.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F7.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F8.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Fportrait%2F9.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
            }else{
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F19.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2Fchristmasl.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F20.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F21.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F18.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F11.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F12.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F13.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F14.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F15.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F16.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                imagesArrayList.add("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/backgrounds%2Flandscape%2F17.webp?alt=media&token=YOUR_DOWNLOAD_TOKEN")
            }
            // Two columns. RecyclerAdapterBackgrounds receives this activity twice along with the
            // address list.
            bgrecycler.layoutManager = GridLayoutManager(this,2)
            bgrecycler.adapter = RecyclerAdapterBackgrounds(this,this, imagesArrayList)
        }

        //Share Settings
        shareapplin.setOnClickListener {
            // Sharing also runs behind AdsHandling.showAd, with ShareAppAction as the action
            // object.
            AdsHandling.showAd(this,this,ShareAppAction(this))
        }

        //Privacy Policy Settings
        privacylin.setOnClickListener {
            // Opens the privacy page through ACTION_VIEW. Any exception, such as no app able to
            // open the page, is dropped without a message.
            try {
                val url = "https://appmaker.example/notepadprivacy.html"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: Exception) {
            }
        }

        //Font Settings
        if(sharedPrefValues.fontname==R.font.lato_regular){
            fontstatus.text=getString(R.string.font1)
        }else if(sharedPrefValues.fontname==R.font.lato_bold){
            fontstatus.text=getString(R.string.font2)
        }else if(sharedPrefValues.fontname==R.font.roboto_light){
            fontstatus.text=getString(R.string.font3)
        }else if(sharedPrefValues.fontname==R.font.roboto_bold){
            fontstatus.text=getString(R.string.font4)
        }else if(sharedPrefValues.fontname==R.font.lobster_regular){
            fontstatus.text=getString(R.string.font5)
        }else if(sharedPrefValues.fontname==R.font.indieflower){
            fontstatus.text=getString(R.string.font6)
        }else if(sharedPrefValues.fontname==R.font.dancingscript_regular){
            fontstatus.text=getString(R.string.font7)
        }else if(sharedPrefValues.fontname==R.font.caveat_regular){
            fontstatus.text=getString(R.string.font8)
        }else if(sharedPrefValues.fontname==R.font.gochihand_regular){
            fontstatus.text=getString(R.string.font9)
        }else if(sharedPrefValues.fontname==R.font.greatvibes_regular){
            fontstatus.text=getString(R.string.font10)
        }else if(sharedPrefValues.fontname==R.font.pacifico_regular){
            fontstatus.text=getString(R.string.font11)
        }else if(sharedPrefValues.fontname==R.font.sairacondensed_regular){
            fontstatus.text=getString(R.string.font12)
        }
        // Builds the font picker the same way as the theme picker: locks first, then the check
        // mark, then click handlers.
        fontlin.setOnClickListener {
            val dialogbox: LayoutInflater = LayoutInflater.from(this@SettingsActivity)
            val fontDialogbox: View = dialogbox.inflate(R.layout.dialogbox_font, null)
            val dialog = MaterialAlertDialogBuilder(this@SettingsActivity)
                .setCancelable(true).setView(fontDialogbox).create()
            val font1img = fontDialogbox.findViewById<ImageView>(R.id.font1img)
            val font2img = fontDialogbox.findViewById<ImageView>(R.id.font2img)
            val font3img = fontDialogbox.findViewById<ImageView>(R.id.font3img)
            val font4img = fontDialogbox.findViewById<ImageView>(R.id.font4img)
            val font5img = fontDialogbox.findViewById<ImageView>(R.id.font5img)
            val font6img = fontDialogbox.findViewById<ImageView>(R.id.font6img)
            val font7img = fontDialogbox.findViewById<ImageView>(R.id.font7img)
            val font8img = fontDialogbox.findViewById<ImageView>(R.id.font8img)
            val font9img = fontDialogbox.findViewById<ImageView>(R.id.font9img)
            val font10img = fontDialogbox.findViewById<ImageView>(R.id.font10img)
            val font11img = fontDialogbox.findViewById<ImageView>(R.id.font11img)
            val font12img = fontDialogbox.findViewById<ImageView>(R.id.font12img)

            val font1rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font1rel)
            val font2rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font2rel)
            val font3rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font3rel)
            val font4rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font4rel)
            val font5rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font5rel)
            val font6rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font6rel)
            val font7rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font7rel)
            val font8rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font8rel)
            val font9rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font9rel)
            val font10rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font10rel)
            val font11rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font11rel)
            val font12rel = fontDialogbox.findViewById<RelativeLayout>(R.id.font12rel)
            // For free users, fonts 5, 6, 7, 9, 10, 11 and 12 get a lock. These match the rows
            // wired to setFontClickNonPremium. Fonts 1 to 4 and 8 stay open.
            if(sharedPrefValues.premiumuser==0){
                font5img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font5img.visibility= View.VISIBLE
                font6img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font6img.visibility= View.VISIBLE
                font7img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font7img.visibility= View.VISIBLE
                font9img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font9img.visibility= View.VISIBLE
                font10img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font10img.visibility= View.VISIBLE
                font11img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font11img.visibility= View.VISIBLE
                font12img.setImageResource(R.drawable.ic_baseline_lock_mood_24)
                font12img.visibility= View.VISIBLE
            }
            // Applied after the locks, so the current font's check mark overrides a lock on the
            // same row.
            if(sharedPrefValues.fontname== R.font.lato_regular){
                font1img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font1img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.lato_bold){
                font2img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font2img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.roboto_light){
                font3img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font3img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.roboto_bold){
                font4img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font4img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.lobster_regular){
                font5img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font5img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.indieflower){
                font6img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font6img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.dancingscript_regular){
                font7img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font7img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.caveat_regular){
                font8img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font8img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.gochihand_regular){
                font9img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font9img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.greatvibes_regular){
                font10img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font10img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.pacifico_regular){
                font11img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font11img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontname== R.font.sairacondensed_regular){
                font12img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                font12img.visibility=View.VISIBLE
            }
            // Each row passes both the font resource id and a name string. The id is stored, and
            // the name becomes the analytics event name.
            font1rel.setOnClickListener {
                dialog.dismiss()
                setFontClick(R.font.lato_regular,"lato_regular")
            }
            font2rel.setOnClickListener {
                dialog.dismiss()
                setFontClick(R.font.lato_bold,"lato_bold")
            }
            font3rel.setOnClickListener {
                dialog.dismiss()
                setFontClick(R.font.roboto_light,"roboto_light")
            }
            font4rel.setOnClickListener {
                dialog.dismiss()
                setFontClick(R.font.roboto_bold,"roboto_bold")
            }
            font5rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.lobster_regular,"lobster_regular")
            }
            font6rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.indieflower,"indieflower")
            }
            font7rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.dancingscript_regular,"dancingscript_regular")
            }
            font8rel.setOnClickListener {
                dialog.dismiss()
                setFontClick(R.font.caveat_regular,"caveat_regular")
            }
            font9rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.gochihand_regular,"gochihand_regular")
            }
            font10rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.greatvibes_regular,"greatvibes_regular")
            }
            font11rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.pacifico_regular,"pacifico_regular")
            }
            font12rel.setOnClickListener {
                dialog.dismiss()
                setFontClickNonPremium(R.font.sairacondensed_regular,"sairacondensed_regular")
            }
            dialog.show()
        }

        //FontSize Settings
        if(sharedPrefValues.fontsize==0){
            fontsizestatus.text=getString(R.string.small)
        }else if(sharedPrefValues.fontsize==1){
            fontsizestatus.text=getString(R.string.medium)
        }else if(sharedPrefValues.fontsize==2){
            fontsizestatus.text=getString(R.string.large)
        }
        // Marks the current size with a check and applies a new size on tap. No size is locked for
        // free users.
        fontsizelin.setOnClickListener {
            val dialogbox: LayoutInflater = LayoutInflater.from(this@SettingsActivity)
            val fontSizeDialogbox: View = dialogbox.inflate(R.layout.dialogbox_font_size, null)
            val dialog = MaterialAlertDialogBuilder(this@SettingsActivity)
                .setCancelable(true).setView(fontSizeDialogbox).create()
            val fontsize1img = fontSizeDialogbox.findViewById<ImageView>(R.id.fontsize1img)
            val fontsize2img = fontSizeDialogbox.findViewById<ImageView>(R.id.fontsize2img)
            val fontsize3img = fontSizeDialogbox.findViewById<ImageView>(R.id.fontsize3img)

            val fontsize1rel = fontSizeDialogbox.findViewById<RelativeLayout>(R.id.fontsize1rel)
            val fontsize2rel = fontSizeDialogbox.findViewById<RelativeLayout>(R.id.fontsize2rel)
            val fontsize3rel = fontSizeDialogbox.findViewById<RelativeLayout>(R.id.fontsize3rel)

            if(sharedPrefValues.fontsize==0){
                fontsize1img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                fontsize1img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontsize==1){
                fontsize2img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                fontsize2img.visibility=View.VISIBLE
            }else if(sharedPrefValues.fontsize==2){
                fontsize3img.setImageResource(R.drawable.ic_baseline_done_mood_24)
                fontsize3img.visibility=View.VISIBLE
            }
            fontsize1rel.setOnClickListener {
                dialog.dismiss()
                // Passes the index to store and its text form for the analytics event; for
                // example, 0 and "0" give "FontSize_0".
                setFontSizeClick(0,"0")
            }
            fontsize2rel.setOnClickListener {
                dialog.dismiss()
                setFontSizeClick(1,"1")
            }
            fontsize3rel.setOnClickListener {
                dialog.dismiss()
                setFontSizeClick(2,"2")
            }
            dialog.show()
        }

        //Ad Personalization Settings
        if(sharedPrefValues.premiumuser==0){
            //Ads show only for non-premium users
            var consentInformation = UserMessagingPlatform.getConsentInformation(this)
            // Reads the consent state the UMP SDK holds for this app. Only REQUIRED shows the row;
            // NOT_REQUIRED and UNKNOWN both hide it.
            var consentStatus = consentInformation.privacyOptionsRequirementStatus
            if (consentStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                adpersonalizationlin.visibility=View.VISIBLE
            }else{
                adpersonalizationlin.visibility=View.GONE
            }
        }else{
            adpersonalizationlin.visibility=View.GONE
        }
        // The listener is attached in every case, but a hidden row cannot be tapped. The dismiss
        // callback ignores both closing and any form error.
        adpersonalizationlin.setOnClickListener {
            UserMessagingPlatform.showPrivacyOptionsForm(this@SettingsActivity, object :
                ConsentForm.OnConsentFormDismissedListener {
                override fun onConsentFormDismissed(formError: FormError?) {}
            })
        }

        //Setting up Banner Ad Here
        var ADcontainer = findViewById<FrameLayout>(R.id.ad_frame)
        if(sharedPrefValues.premiumuser==0){
            //Ads show only for non-premium users
            if(OrientationUtils.isPortrait(this)){
                var bannerAdsManager = BannerAdsManager(this, ADcontainer)
                bannerAdsManager.loadPortraitBanner(getString(R.string.banner_ad_unit_id))
            }else{
                var bannerAdsManager = BannerAdsManager(this, ADcontainer)
                bannerAdsManager.loadLandScapeBanner(getString(R.string.banner_ad_unit_id), AdSize.LEADERBOARD)
            }
        }else{
            ADcontainer.visibility = View.GONE
        }

    }

    /**
     * Reschedules the single reminder alarm. It cancels the current one, shows the switch as On,
     * and 500 ms later reads the saved start time and interval to set the alarm again. The spinner
     * and time picker call this after committing new values.
     */
    fun turnonalarm(alarmswitch:SwitchMaterial) {
            var pendingIntent =
                PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            var alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancels using a PendingIntent equal to the scheduling one (request code 0, same
            // target), so the old schedule is removed before the new one is set.
            alarmManager.cancel(pendingIntent)
            alarmswitch.text = getString(R.string.on)
            // If the switch was off, this change also fires its listener in the dialog, which
            // schedules at once and shows its toast. The delayed block then sets the alarm again,
            // replacing it because the PendingIntent matches.
            alarmswitch.isChecked = true
            // The scheduling block runs on the main looper 500 ms later. It rereads both values
            // from "pref" at that time rather than using values captured now.
            Handler(Looper.getMainLooper()).postDelayed({
                val sharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
                var remindertime = sharedPreferences.getLong("remindertime", 55800000)
                var repeattime = sharedPreferences.getLong("repeattime", AlarmManager.INTERVAL_DAY)
                var pendingIntent =
                    PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                var alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, remindertime, repeattime, pendingIntent)
                // The row label and the setalarm flag are updated only when the delayed block
                // runs, not at the moment of the call.
                reminderstatus.text = getString(R.string.on)
                var editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                editor.putBoolean("setalarm", true)
                editor.commit()
            }, 500)

    }

    /**
     * Free users (premiumuser 0) are sent to PurchaseActivity without a toast. Any other premium
     * value applies the theme directly.
     */
    fun setThemeClickNonPremium(theme:Int,themename:String) {
        if(sharedPrefValues.premiumuser==0){
            startActivity(Intent(this, PurchaseActivity::class.java))
        }else{
            setThemeClick(theme,themename)
        }
    }

    /**
     * Saves the style id under "theme" and restarts the app at StartScreenActivity. The name is
     * used only to build analytics labels.
     */
    fun setThemeClick(themeint:Int,themename:String) {
        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        var theedit: SharedPreferences.Editor = sharedPreferences.edit()
        theedit.putInt("theme", themeint)
        // commit writes synchronously, so the value is stored before the new activity starts.
        theedit.commit()
        startActivity(Intent(this,StartScreenActivity::class.java))
        // finishAffinity closes this activity and those below it in the task, leaving the freshly
        // started StartScreenActivity.
        finishAffinity()
        Toast.makeText(this,getString(R.string.theme_applied),Toast.LENGTH_SHORT).show()
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            // The event name, screen name and screen class are all "Theme_" plus the given name;
            // for example, "BlackTheme" becomes "Theme_BlackTheme". Analytics failures are
            // swallowed.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Theme_"+themename)
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Theme_"+themename)
            firebaseAnalytics.logEvent("Theme_"+themename, bundle)
        } catch (_: Exception) {}
    }

    /**
     * Free users see a long toast and go to PurchaseActivity. Premium users get the system content
     * picker for any image type, and the pick is logged as Gallery_Background.
     */
    fun gallerybgcardFunction() {
        if(sharedPrefValues.premiumuser==0){
            Toast.makeText(this, getString(R.string.please_subscribe_for_backgrounds), Toast.LENGTH_LONG).show()
            startActivity(Intent(this, PurchaseActivity::class.java))
        }else{
            selectImageFromGalleryResult.launch("image/*")
            try {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Settings")
                firebaseAnalytics.logEvent("Gallery_Background", bundle)
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Registered as a field initializer, so the launcher exists before the activity starts. Result
     * launchers must be registered before the STARTED state.
     */
    @SuppressLint("SuspiciousIndentation")
    private val selectImageFromGalleryResult = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            processImageGiven(it)
        }
    }
    /**
     * Decodes the picked image to a bitmap with Glide. It writes the bitmap to the cache as a
     * JPEG, saves the original uri string as the background, and restarts the app.
     */
    private fun processImageGiven(uri: Uri) {
        Glide.with(this)
            .asBitmap()
            .load(uri)
            .into(object : CustomTarget<Bitmap>() {
                // No cleanup is needed because the bitmap is used only within onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        // The images folder under the app cache directory is created if missing.
                        // Each pick overwrites the same background.jpg there.
                        val pathname: File = File(application.cacheDir, "images")
                        pathname.mkdirs()
                        val fOut = FileOutputStream("$pathname/background.jpg")
                        // JPEG at quality 90. The stream is closed only after compress returns.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.close()
                        var sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
                        var prefedit: SharedPreferences.Editor = sharedPreferences.edit()
                        // The stored value is the picked content uri string, not the path of the
                        // cached JPEG written above.
                        prefedit.putString("backgroundurl",uri.toString())
                        // apply saves in the background just before the restart. Any exception in
                        // this block abandons the change without a message.
                        prefedit.apply()
                        var intent = Intent(this@SettingsActivity, StartScreenActivity::class.java)
                        startActivity(intent)
                        finishAffinity()
                    } catch (_: Exception) {
                    }
                }
            })
    }

    /**
     * Saves the font resource id under "font", commits synchronously, restarts at
     * StartScreenActivity and logs an event named after the font. For example, "lato_bold" is used
     * as the event name, screen name and screen class.
     */
    fun setFontClick(font:Int,fontname:String) {
        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        var fontedit: SharedPreferences.Editor = sharedPreferences.edit()
        fontedit.putInt("font", font)
        fontedit.commit()
        startActivity(Intent(this,StartScreenActivity::class.java))
        finishAffinity()
        Toast.makeText(this,getString(R.string.font_applied),Toast.LENGTH_SHORT).show()
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, fontname)
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, fontname)
            firebaseAnalytics.logEvent(fontname, bundle)
        } catch (_: Exception) {}
    }

    /**
     * Free users (premiumuser 0) see a long toast and go to PurchaseActivity. All others apply the
     * font through setFontClick.
     */
    fun setFontClickNonPremium(font:Int,fontname:String) {
        if(sharedPrefValues.premiumuser==0){
            Toast.makeText(this, getString(R.string.please_upgrade_to_use_fonts), Toast.LENGTH_LONG).show()
            startActivity(Intent(this, PurchaseActivity::class.java))
        }else{
            setFontClick(font,fontname)
        }
    }

    /**
     * Saves the size index under "fontsize" and restarts the same way as the theme and font
     * setters. The analytics event is "FontSize_" plus the given name.
     */
    fun setFontSizeClick(fontsize:Int,fontsizename:String) {
        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        var fontedit: SharedPreferences.Editor = sharedPreferences.edit()
        fontedit.putInt("fontsize", fontsize)
        fontedit.commit()
        startActivity(Intent(this,StartScreenActivity::class.java))
        finishAffinity()
        Toast.makeText(this,getString(R.string.font_size_changed),Toast.LENGTH_SHORT).show()
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FontSize_"+fontsizename)
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FontSize_"+fontsizename)
            firebaseAnalytics.logEvent("FontSize_"+fontsizename, bundle)
        } catch (_: Exception) {}
    }

    /**
     * Recounts the bin on every resume, so the label reflects notes restored or deleted on the bin
     * screen. The count therefore runs twice on first launch, once in onCreate and once here.
     */
    override fun onResume() {
        super.onResume()
        var countbin= sharedPrefValues.db.countNoteBin()
        if(countbin==0){
            recyclebinstatus.text=getString(R.string.empty)
        }else if(countbin==1){
            recyclebinstatus.text=countbin.toString()+" "+getString(R.string.journal)
        }else{
            recyclebinstatus.text=countbin.toString()+" "+getString(R.string.journals)
        }
    }

    /**
     * The Up arrow finishes this screen. Every item, including home, still returns the result of
     * the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                finish()
            }
            else -> {

            }
        }
        return super.onOptionsItemSelected(item)
    }

}
