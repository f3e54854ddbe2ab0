/*
 * Robolectric tests of the note editor, WriteActivity. They cover saving and refusing empty notes,
 * the draft kept in prefs, editing an existing row, choosing or adding categories, the AI title
 * helper and text shared in from other apps. Each test resets static state and marks the intro as
 * done. It then either starts the editor directly or opens it from a MainActivity controller, so
 * that a return to home can be replayed by pausing and resuming that controller. Results are read
 * from DatabaseHandler, from the pref keys starting with writing_buffer_ and from the static
 * sharedPrefValues.saveFlag, which home reads when it resumes.
 */
package com.renrolin.simplenotepad

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrolin.simplenotepad.TestSupport.click
import com.renrolin.simplenotepad.TestSupport.clickItem
import com.renrolin.simplenotepad.TestSupport.note
import com.renrolin.simplenotepad.TestSupport.type
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.activities.PurchaseActivity
import com.renrolin.simplenotepad.activities.StartScreenActivity
import com.renrolin.simplenotepad.activities.WriteActivity
import com.renrolin.simplenotepad.adapters.RecyclerAdapterNotes
import com.renrolin.simplenotepad.fragments.CompletedFragment
import com.renrolin.simplenotepad.fragments.NotesFragment
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Jobs 4, 5, 6, 7 and 11: the note editor, started as the app starts it. */
@RunWith(RobolectricTestRunner::class)
class WriteTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.introDone()
    }

    /**
     * A controller is kept rather than the bare activity so that back() can drive home's lifecycle
     * after the editor finishes.
     */
    private fun home(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also { TestSupport.idle() }

    private fun save(write: WriteActivity) {
        // Saving runs the top app bar's save menu action, as a tap on that toolbar item would.
        write.topAppBar.menu.performIdentifierAction(R.id.save, 0)
        TestSupport.idle()
    }

    /** Back from the editor to home: MainActivity resumes. */
    private fun back(home: ActivityController<MainActivity>) {
        // Pausing and then resuming replays home returning to the foreground; the tests expect the
        // list and the tab to be updated only after this.
        home.pause().resume()
        TestSupport.idle()
    }

    /**
     * Titles are read straight from the notes grid adapter's list, so the check does not depend on
     * how items are laid out.
     */
    private fun gridTitles(main: MainActivity) =
        ((main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NotesFragment).noteRecyclerview.adapter as RecyclerAdapterNotes).list.map { it.titleContent }

    @Test
    fun aNewNoteIsSavedAndShowsOnHome() {
        val home = home()
        home.get().click(R.id.write)
        val write = TestSupport.follow(home.get(), WriteActivity::class.java)
        // A new note is expected to start in the category Personal.
        assertEquals("Personal", write.categoryContentTextview.text.toString())
        write.titleContentEdittext.type("Shopping")
        write.textContentEdittext.type("eggs")
        save(write)
        assertTrue(write.isFinishing)
        assertEquals(write.getString(R.string.saved), TestSupport.toast())
        val saved = TestSupport.db().getNotes()
        assertEquals(listOf("Shopping/eggs/Personal"), saved.map { "${it.titleContent}/${it.noteContent}/${it.categoryContent}" })
        // The default -1 makes the check fail if the key is missing: after a save,
        // writing_buffer_date must be present and set to 0.
        assertEquals(0L, TestSupport.prefs().getLong("writing_buffer_date", -1))
        back(home)
        assertEquals(listOf("Shopping"), gridTitles(home.get()))
    }

    @Test
    fun anEmptyNoteIsRefused() {
        val write = TestSupport.start(WriteActivity::class.java)
        // A title of two spaces with an empty body counts as empty: the editor stays open, shows a
        // toast and stores no row.
        write.titleContentEdittext.type("  ")
        save(write)
        assertFalse(write.isFinishing)
        assertEquals(write.getString(R.string.write_something), TestSupport.toast())
        assertEquals(0, TestSupport.db().countNotes())
    }

    @Test
    fun anUnsavedNoteStaysInTheWritingBuffer() {
        val first = Robolectric.buildActivity(WriteActivity::class.java).setup()
        first.get().titleContentEdittext.type("Draft")
        // Destroying the editor without saving must leave the typed title in writing_buffer_title,
        // and a new editor must restore it, still without writing a row.
        first.pause().stop().destroy()
        assertEquals("Draft", TestSupport.prefs().getString("writing_buffer_title", ""))
        val again = TestSupport.start(WriteActivity::class.java)
        assertEquals("Draft", again.titleContentEdittext.text.toString())
        assertEquals(0, TestSupport.db().countNotes())
    }

    @Test
    fun editingANoteUpdatesItsRowAndRefreshesItsTab() {
        // The note with pinned 2 is expected as item 0 of the tab behind the recyclebin button,
        // which is CompletedFragment.
        note(1000, "old title", "old text", pinned = 2)
        val home = home()
        home.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.recyclebin
        TestSupport.idle()
        val completed = home.get().supportFragmentManager.findFragmentByTag("CompletedFragment") as CompletedFragment
        completed.noteRecyclerview.clickItem(0)
        val write = TestSupport.follow(home.get(), WriteActivity::class.java)
        assertEquals("old text", write.textContentEdittext.text.toString())
        write.textContentEdittext.type("new text")
        save(write)
        // Id 1 is the single row inserted in this test; the edit must change only its text, keep
        // createdTime 1000 and pinned 2, reset syncStatus to 0 and add no row.
        val row = TestSupport.db().getANote(1)
        assertEquals("new text", row.noteContent)
        assertEquals(1000L, row.createdTime)
        assertEquals(2, row.pinned)
        assertEquals(0, row.syncStatus)
        assertEquals(1, TestSupport.db().countNotes())
        // The editor leaves saveFlag at 2; when home resumes it must show CompletedFragment again
        // and clear the flag to 0.
        assertEquals(2, sharedPrefValues.saveFlag)
        back(home)
        assertEquals("CompletedFragment", home.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.tag)
        assertEquals(0, sharedPrefValues.saveFlag)
    }

    private fun openCategories(write: WriteActivity): View {
        write.click(R.id.categorycard)
        // The dialog's root view is returned so that both its category list and its add field can
        // be found by id.
        return ShadowDialog.getLatestDialog().findViewById<View>(R.id.categoriesRecyclerView).rootView
    }

    @Test
    fun aCategoryIsPickedOrTypedAndABlankOneIsRefused() {
        note(1000, "a", "b", "Work")
        val write = TestSupport.start(WriteActivity::class.java)
        var dialog = openCategories(write)
        // Item 0 is expected to be Work, the category of the only note added above, and tapping it
        // sets the editor's label.
        dialog.findViewById<RecyclerView>(R.id.categoriesRecyclerView).clickItem(0)
        assertEquals("Work", write.categoryContentTextview.text.toString())

        dialog = openCategories(write)
        val field = dialog.findViewById<EditText>(R.id.addCategoryEdittext)
        field.type(" ")
        // IME_ACTION_DONE submits the typed name. A lone space is refused with a toast, which
        // leaves the same field usable for the second try with Travel.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(write.getString(R.string.please_type_category_name), TestSupport.toast())
        field.type("Travel")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        TestSupport.idle()
        assertEquals("Travel", write.categoryContentTextview.text.toString())
        // An accepted new name is set on the label and closes the category dialog.
        assertFalse(write.categoryDialog.isShowing)
    }

    @Test
    fun aFreeUserWithFiveCategoriesIsSentToPurchase() {
        // The five notes give five categories, C1 to C5. Adding a sixth as a free user (the
        // billing stub reports no purchase) must open PurchaseActivity and leave the label on C5.
        for (i in 1..5) note(i.toLong(), "n$i", "t", "C$i")
        val write = TestSupport.start(WriteActivity::class.java)
        val field = openCategories(write).findViewById<EditText>(R.id.addCategoryEdittext)
        field.type("Sixth")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(write).nextStartedActivity.component!!.className)
        assertEquals("C5", write.categoryContentTextview.text.toString())
    }

    @Test
    fun theAiTitleFromTheModelGoesIntoTheTitle() {
        val write = TestSupport.start(WriteActivity::class.java)
        // The text must be long enough for the model. The result card appears only after that work
        // comes back to the main thread, so waitFor keeps idling the looper until the card is
        // visible.
        write.textContentEdittext.type("Buy tickets for the concert on Friday. Then book a table.")
        write.click(R.id.fabai)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ai1).performClick()
        val result = dialog.findViewById<View>(R.id.resultAIcard)
        TestSupport.waitFor { result.visibility == View.VISIBLE }
        dialog.findViewById<View>(R.id.useTitleButton).performClick()
        // Using the result copies the model's title into the title field and closes the AI dialog.
        assertEquals("Buy tickets for the concert", write.titleContentEdittext.text.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun tooShortANoteIsNotSentToTheModel() {
        val write = TestSupport.start(WriteActivity::class.java)
        // "Hi" is too short, so pressing ai2 only shows a toast and the button stays visible.
        write.textContentEdittext.type("Hi")
        write.click(R.id.fabai)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ai2).performClick()
        assertEquals(write.getString(R.string.ai_input_short), TestSupport.toast())
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.ai2).visibility)
    }

    private fun share(text: String): MainActivity {
        // The intent matches what a share from another app delivers: ACTION_SEND with plain text
        // in EXTRA_TEXT, aimed at the start screen.
        val intent = Intent(Intent.ACTION_SEND).setClass(TestSupport.app, StartScreenActivity::class.java)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The start screen must forward the share to MainActivity, which is followed as well.
        return TestSupport.follow(TestSupport.start(StartScreenActivity::class.java, intent), MainActivity::class.java)
    }

    @Test
    fun sharedTextBecomesANewDraft() {
        val main = share("a shared line")
        // With no pending draft, home opens the editor straight away with the shared text in the
        // body.
        val write = TestSupport.follow(main, WriteActivity::class.java)
        assertEquals("a shared line", write.textContentEdittext.text.toString())
        // Handed on without a notification extra, the text is still taken.
        TestSupport.prefs().edit().remove("writing_buffer_note").commit()
        val direct = TestSupport.start(MainActivity::class.java, Intent(TestSupport.app, MainActivity::class.java).putExtra("sharedText", "only text"))
        assertEquals("only text", TestSupport.follow(direct, WriteActivity::class.java).textContentEdittext.text.toString())
    }

    @Test
    fun anUnfinishedDraftIsOnlyReplacedAfterConfirming() {
        // A nonzero writing_buffer_date marks an unsaved draft. Sharing then starts no editor and
        // keeps the draft until the confirm dialog is answered. After that, the editor opens with
        // an empty title and the shared text.
        TestSupport.prefs().edit().putLong("writing_buffer_date", 5L).putString("writing_buffer_title", "mine").commit()
        val main = share("from elsewhere")
        assertNull(shadowOf(main).peekNextStartedActivity())
        assertEquals("mine", TestSupport.prefs().getString("writing_buffer_title", ""))
        TestSupport.confirm()
        val write = TestSupport.follow(main, WriteActivity::class.java)
        assertEquals("", write.titleContentEdittext.text.toString())
        assertEquals("from elsewhere", write.textContentEdittext.text.toString())
    }
}
