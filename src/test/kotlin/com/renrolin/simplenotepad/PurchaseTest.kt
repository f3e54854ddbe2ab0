/*
 * Covers the premium flag stored in the premiumuser preference: buying and restoring through the
 * billing client, and advanced printing, which needs premium. BillingClient.heldPurchases is the
 * list of purchases the billing client reports in these tests, so adding to it or clearing it
 * decides what a restore or a start finds. The printing tests create notes at chosen local times
 * with day, pick a date range through the date dialogs and read the HTML handed to the WebView.
 */
package com.renrolin.simplenotepad

import android.app.DatePickerDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.renrolin.simplenotepad.TestSupport.click
import com.renrolin.simplenotepad.TestSupport.note
import com.renrolin.simplenotepad.activities.AdvancedPrintingActivity
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.activities.PurchaseActivity
import com.renrolin.simplenotepad.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Jobs 17 and 18: advanced printing and the premium purchase. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.introDone()
    }

    /**
     * 0 for a free user and 1 after a restore, as the tests below expect.
     */
    private fun premium() = TestSupport.prefs().getInt("premiumuser", 0)

    private fun purchaseFromSettings(): PurchaseActivity {
        val settings = TestSupport.start(SettingsActivity::class.java)
        settings.click(R.id.membershiplin)
        return TestSupport.follow(settings, PurchaseActivity::class.java)
    }

    /**
     * Neither the weekly card nor card1 changes the flag. The weekly card shows the generic error
     * toast, and a restore with nothing held reports that there are no records.
     */
    @Test
    fun buyingThroughTheStoreLeavesAFreeUserFree() {
        val purchase = purchaseFromSettings()
        purchase.click(R.id.weeklycard)
        assertEquals(purchase.getString(R.string.something_went_wrong), TestSupport.toast())
        purchase.click(R.id.card1)
        assertEquals(0, premium())
        purchase.click(R.id.button_restore)
        assertEquals(purchase.getString(R.string.sub_no_records), TestSupport.toast())
        assertEquals(0, premium())
    }

    @Test
    fun aHeldPurchaseIsRestoredAndTheNextStartAgrees() {
        // A lifetime in-app product held by the billing client, which the restore must find and
        // acknowledge.
        val held = Purchase(listOf("premium_lifetime"), BillingClient.ProductType.INAPP, "token-1")
        BillingClient.heldPurchases.add(held)
        val purchase = purchaseFromSettings()
        purchase.click(R.id.button_restore)
        assertEquals(1, premium())
        assertEquals(purchase.getString(R.string.sub_restored), TestSupport.toast())
        assertTrue(held.isAcknowledged)
        // Each start of MainActivity checks purchases again. While the purchase is held the flag
        // stays 1, and once the held list is cleared it drops to 0.
        TestSupport.start(MainActivity::class.java)
        assertEquals(1, premium())
        BillingClient.heldPurchases.clear()
        TestSupport.start(MainActivity::class.java)
        assertEquals(0, premium())
    }

    /**
     * Milliseconds for a month (zero-based, as Calendar counts months), a day and an hour in the
     * default time zone. Minutes, seconds and milliseconds are zeroed so notes land on exact
     * hours.
     */
    private fun day(month: Int, dayOfMonth: Int, hour: Int) =
        Calendar.getInstance().apply { set(2026, month, dayOfMonth, hour, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    /**
     * Opens the date dialog of the given field, sets the date, confirms with the positive button
     * and idles so the field shows the new date.
     */
    private fun pick(printing: AdvancedPrintingActivity, field: Int, month: Int, dayOfMonth: Int) {
        printing.click(field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2026, month, dayOfMonth)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    private fun printing(): AdvancedPrintingActivity {
        val settings = TestSupport.start(SettingsActivity::class.java)
        settings.click(R.id.printlin)
        return TestSupport.follow(settings, AdvancedPrintingActivity::class.java)
    }

    /**
     * Both ends of the range cover whole days: 00:00 on the 5th and 23:00 on the 7th are printed,
     * while 09:00 on the 1st and 00:00 on the 8th are not. The body with angle brackets must
     * appear HTML-escaped in the page.
     */
    @Test
    fun aRangeOfDaysIsPrintedAsOneDocument() {
        TestSupport.prefs().edit().putInt("premiumuser", 1).commit()
        note(day(0, 1, 9), "before", "not printed")
        note(day(0, 5, 0), "first day", "printed")
        note(day(0, 7, 23), "last day", "printed <too>")
        note(day(0, 8, 0), "after", "not printed")
        val printing = printing()
        // Checked before any pick, so this is the start date the screen opens with for these
        // notes.
        assertEquals("01 Jan 2026", printing.datestart.text.toString())
        pick(printing, R.id.datestart, 0, 5)
        pick(printing, R.id.dateend, 0, 7)
        printing.click(R.id.printbutton)
        val page = shadowOf(printing.webView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("first day") && page.contains("last day") && page.contains("printed &lt;too&gt;"))
        assertFalse(page.contains("before") || page.contains("after"))
        // Robolectric has no print service: the page's adapter goes to PrintManager, which keeps no job.
        shadowOf(printing.webView).webViewClient.onPageFinished(printing.webView, null)
    }

    /**
     * With the range starting on the 2nd and the only note on the 1st, nothing is printed and the
     * no-entries toast shows. With the flag set back to 0, printing shows the unlock toast and
     * opens PurchaseActivity.
     */
    @Test
    fun anEmptyRangeSaysSoAndAFreeUserMeetsTheLock() {
        note(day(0, 1, 9), "only", "note")
        TestSupport.prefs().edit().putInt("premiumuser", 1).commit()
        var printing = printing()
        pick(printing, R.id.datestart, 0, 2)
        printing.click(R.id.printbutton)
        assertEquals(printing.getString(R.string.no_entries_in_date), TestSupport.toast())
        TestSupport.prefs().edit().putInt("premiumuser", 0).commit()
        printing = printing()
        printing.click(R.id.printbutton)
        assertEquals(printing.getString(R.string.subscribe_to_unlock_print), TestSupport.toast())
        assertEquals(PurchaseActivity::class.java.name, shadowOf(printing).nextStartedActivity.component!!.className)
    }
}
