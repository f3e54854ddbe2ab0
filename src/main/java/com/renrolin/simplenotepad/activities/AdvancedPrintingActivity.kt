/*
 * Builds a day range from two date pickers, gathers the notes created in it into one HTML page and
 * prints that page through a WebView. Every picker callback keeps startTime at the first
 * millisecond of a day and endTime at the last, and printNotes reads them as they stand. Printing
 * is refused for non-premium users and for a range with no notes. The print job starts only once
 * the WebView has finished loading the page.
 */
package com.renrolin.simplenotepad.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Prints the notes created in a range of days as one document through Android's print framework.
 * The range starts at the oldest note (today when there is none) and ends today.
 */
class AdvancedPrintingActivity : BaseActivity() {

    lateinit var datestart: TextView
    lateinit var dateend: TextView
    lateinit var webView: WebView
    /**
     * Epoch milliseconds. startTime sits at a local midnight and endTime one millisecond before
     * the next midnight.
     */
    var startTime = 0L
    var endTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(sharedPrefValues.themeint)
        setContentView(R.layout.activity_advanced_printing)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        datestart = findViewById(R.id.datestart)
        dateend = findViewById(R.id.dateend)

        // countNotes is checked first, so getOldestCreatedTime is only called when at least one
        // note exists.
        val oldest = if (sharedPrefValues.db.countNotes() == 0) System.currentTimeMillis() else sharedPrefValues.db.getOldestCreatedTime()
        startTime = dayStart(oldest)
        // Last millisecond of today: midnight plus 86,400,000 minus 1, which is 23:59:59.999.
        endTime = dayStart(System.currentTimeMillis()) + DAY - 1
        showDates()

        datestart.setOnClickListener { pickDate(startTime) { startTime = it } }
        // The picker hands over the start of the picked day, so the end is moved to that day's
        // last millisecond.
        dateend.setOnClickListener { pickDate(endTime) { endTime = it + DAY - 1 } }
        findViewById<MaterialButton>(R.id.printbutton).setOnClickListener { printNotes() }
    }

    /**
     * Truncates to local midnight of the same day: a time of 14:35:12.250 comes back as
     * 00:00:00.000 that day.
     */
    private fun dayStart(time: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    private fun showDates() {
        val sdf = SimpleDateFormat("dd MMM yyyy")
        datestart.text = sdf.format(startTime)
        dateend.text = sdf.format(endTime)
    }

    /** Hands the start of the picked day to onPicked. */
    private fun pickDate(current: Long, onPicked: (Long) -> Unit) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = current
        // Calendar and the dialog both count months from 0, so the values pass straight through.
        // The picked day keeps the old time of day until dayStart truncates it.
        DatePickerDialog(this, { _, year, month, day ->
            cal.set(year, month, day)
            onPicked(dayStart(cal.timeInMillis))
            showDates()
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun printNotes() {
        if (sharedPrefValues.premiumuser == 0) {
            Toast.makeText(this, getString(R.string.subscribe_to_unlock_print), Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, PurchaseActivity::class.java))
            return
        }
        // getPrintableDates is used only as an emptiness check, so an empty range shows a message
        // and starts no print job.
        if (sharedPrefValues.db.getPrintableDates(startTime, endTime).isEmpty()) {
            Toast.makeText(this, getString(R.string.no_entries_in_date), Toast.LENGTH_SHORT).show()
            return
        }
        // getNotesInPeriod leaves both ends out, so the range is widened by one millisecond.
        val notes = sharedPrefValues.db.getNotesInPeriod(startTime - 1, endTime + 1)
        val sdf = SimpleDateFormat("dd MMM yyyy, EEEE hh:mm aa")
        val html = StringBuilder("<html><body>")
        for (note in notes) {
            html.append("<p><small>").append(sdf.format(note.createdTime)).append("</small></p>")
            // htmlEncode escapes characters such as < and &, so note text prints as typed instead
            // of being read as markup. The pre-wrap style below keeps the text's line breaks and
            // spaces.
            html.append("<h3>").append(TextUtils.htmlEncode(note.titleContent)).append("</h3>")
            html.append("<p style=\"white-space: pre-wrap\">").append(TextUtils.htmlEncode(note.noteContent)).append("</p><hr/>")
        }
        html.append("</body></html>")
        // Held in a field so the WebView stays referenced while it loads, until onPageFinished
        // hands its adapter to the print manager.
        webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            // The job name repeats the two dates shown on screen.
            override fun onPageFinished(view: WebView, url: String?) {
                val jobName = getString(R.string.app_name) + " " + datestart.text + " - " + dateend.text
                val printManager = getSystemService(PRINT_SERVICE) as PrintManager
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
            }
        }
        webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null)
    }

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L
    }
}
