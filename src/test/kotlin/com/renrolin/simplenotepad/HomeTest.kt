/*
 * Drives MainActivity's notes grid, its long-press menu, the completed tab and the search view
 * under Robolectric. It checks what the lists show and what the database and preferences then
 * hold. Each test starts from TestSupport.reset and introDone, seeds notes with TestSupport.note,
 * starts the activity and reads titles straight from the adapters' lists. Inside a test the order
 * of steps matters, because later menu picks act on the grid as the earlier picks left it.
 */
package com.renrolin.simplenotepad

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrolin.simplenotepad.TestSupport.clickItem
import com.renrolin.simplenotepad.TestSupport.note
import com.renrolin.simplenotepad.TestSupport.type
import com.renrolin.simplenotepad.TestSupport.view
import com.renrolin.simplenotepad.activities.MainActivity
import com.renrolin.simplenotepad.activities.WriteActivity
import com.renrolin.simplenotepad.adapters.RecyclerAdapterCategoriesHome
import com.renrolin.simplenotepad.adapters.RecyclerAdapterNotes
import com.renrolin.simplenotepad.fragments.CompletedFragment
import com.renrolin.simplenotepad.fragments.NotesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 3, 8, 9 and 10: the home grid, the note menu, the completed tab and search. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.introDone()
    }

    /**
     * Each call starts a new MainActivity, so a second call shows what a fresh start reads back
     * from preferences and the database.
     */
    private fun home() = TestSupport.start(MainActivity::class.java)

    /**
     * The lookup by tag only works once MainActivity has committed the fragment under this tag,
     * and the cast fails otherwise.
     */
    private fun MainActivity.notesFragment() = supportFragmentManager.findFragmentByTag("NotesFragment") as NotesFragment

    /**
     * Reads the adapter's backing list rather than the bound views, so it also reports rows that
     * are not laid out.
     */
    private fun titles(list: RecyclerView) = (list.adapter as RecyclerAdapterNotes).list.map { it.titleContent }

    /**
     * The note with pinned 1 comes first and the rest follow newest first by created time: 2000,
     * then 3000, then 1000. The note with pinned 2 is left out of the home list. Notes made
     * without a category appear under Work in the strip.
     */
    @Test
    fun notesShowPinnedFirstThenNewestAndACategoryFiltersThem() {
        note(1000, "old work", "a")
        note(3000, "new home", "b", "Home")
        note(2000, "pinned work", "c", pinned = 1)
        note(4000, "done", "d", pinned = 2)
        val fragment = home().notesFragment()
        assertEquals(listOf("pinned work", "new home", "old work"), titles(fragment.noteRecyclerview))
        val strip = fragment.categoriesRecyclerview
        assertEquals(listOf("All notes", "Work", "Home"), (strip.adapter as RecyclerAdapterCategoriesHome).list)
        // Position 2 is Home. The choice is expected to be stored under homeCategory and kept by
        // the next start.
        strip.clickItem(2)
        assertEquals(listOf("new home"), titles(fragment.noteRecyclerview))
        assertEquals("Home", TestSupport.prefs().getString("homeCategory", ""))
        assertEquals(listOf("new home"), titles(home().notesFragment().noteRecyclerview))
    }

    /**
     * A stored category that has no notes is replaced by All notes, both on screen and in the
     * preference.
     */
    @Test
    fun anEmptyHomeCategoryFallsBackToAllNotes() {
        note(1000, "work", "a")
        TestSupport.prefs().edit().putString("homeCategory", "Gone").commit()
        val fragment = home().notesFragment()
        assertEquals(listOf("work"), titles(fragment.noteRecyclerview))
        assertEquals("All notes", TestSupport.prefs().getString("homeCategory", ""))
    }

    @Test
    fun withoutNotesTheEmptyTextShows() {
        val fragment = home().notesFragment()
        assertEquals(View.VISIBLE, fragment.emptyDataTextview.visibility)
        // With no notes even the All notes entry is missing, so the strip holds zero items.
        assertEquals(0, fragment.categoriesRecyclerview.adapter!!.itemCount)
    }

    /**
     * Rows are newest first, so position 1 is "first", which has id 1 as the first note inserted.
     * Pinning it moves it to the top and sets pinned to 1. Pinning that same top row again
     * restores the original order, so a second pin undoes the first.
     */
    @Test
    fun theNoteMenuPinsCompletesSharesAndDeletes() {
        note(1000, "first", "one")
        note(2000, "second", "two")
        val main = home()
        val grid = main.notesFragment().noteRecyclerview
        grid.clickItem(1, long = true)
        TestSupport.pick(R.id.pin)
        assertEquals(listOf("first", "second"), titles(grid))
        assertEquals(1, TestSupport.db().getANote(1).pinned)
        grid.clickItem(0, long = true)
        TestSupport.pick(R.id.pin)
        assertEquals(listOf("second", "first"), titles(grid))

        grid.clickItem(0, long = true)
        TestSupport.pick(R.id.share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the title, a blank line and then the body.
        assertEquals("second\n\ntwo", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))

        grid.clickItem(0, long = true)
        // Completing sets pinned to 2 and drops the note from the home grid.
        TestSupport.pick(R.id.completed)
        assertEquals(listOf("first"), titles(grid))
        assertEquals(2, TestSupport.db().getANote(2).pinned)

        grid.clickItem(0, long = true)
        TestSupport.pick(R.id.delete)
        // Deleting needs the confirmation, and afterwards the note is found in the recycle bin
        // rather than removed outright.
        TestSupport.confirm()
        assertEquals(listOf<String>(), titles(grid))
        assertEquals(listOf("first"), TestSupport.db().getAllNoteBin().map { it.titleContent })
    }

    @Test
    fun theCompletedTabListsCompletedNotesAndBringsOneBack() {
        note(1000, "open", "a")
        note(2000, "done", "b", pinned = 3)
        val main = home()
        // Selecting the bottom item swaps fragments, and TestSupport.idle lets the swap run before
        // the fragment is looked up by tag.
        main.view<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.recyclebin
        TestSupport.idle()
        val completed = main.supportFragmentManager.findFragmentByTag("CompletedFragment") as CompletedFragment
        assertEquals(listOf("done"), titles(completed.noteRecyclerview))
        completed.noteRecyclerview.clickItem(0, long = true)
        // Picking completed on an already completed note brings it back with pinned 1 and takes it
        // off this list.
        TestSupport.pick(R.id.completed)
        assertEquals(listOf<String>(), titles(completed.noteRecyclerview))
        assertEquals(1, TestSupport.db().getANote(2).pinned)
    }

    /**
     * Matching covers both title and body, ignores case ("quote" finds "Quote") and accepts an
     * apostrophe. An empty query shows a different text from a query that matches nothing.
     */
    @Test
    fun searchFindsTitleOrTextAndOpensTheNote() {
        note(1000, "Groceries", "milk and bread")
        note(2000, "Quote", "it's raining")
        val main = home()
        main.searchview.show()
        val results = main.diaryContentRecyclerview
        main.searchview.editText.type("bread")
        assertEquals(listOf("Groceries"), titles(results))
        main.searchview.editText.type("it's")
        assertEquals(listOf("Quote"), titles(results))
        main.searchview.editText.type("nothing like it")
        assertEquals(main.getString(R.string.no_matching_journal), main.emptyDataTextview.text.toString())
        main.searchview.editText.type("")
        assertEquals(main.getString(R.string.search_for_journals), main.emptyDataTextview.text.toString())
        main.searchview.editText.type("quote")
        results.clickItem(0)
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(WriteActivity::class.java.name, edit.component!!.className)
        // The id extra is the row id, 2 for the second note inserted, and searchPageFlag 1 marks
        // that the note was opened from search.
        assertEquals(2L, edit.getLongExtra("id", 0))
        assertEquals(1, edit.getIntExtra("searchPageFlag", 0))
    }
}
