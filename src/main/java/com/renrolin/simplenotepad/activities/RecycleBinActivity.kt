/*
 * Shows the notes held in the recycle bin in a two-column staggered grid, and lets the user
 * recover or permanently delete one note from a popup menu, or empty the whole bin from the
 * toolbar. The notes are read once from sharedPrefValues.db in onCreate. Each action first changes
 * the database, then updates the list through the adapter, then shows the empty message if nothing
 * is left. Recovering a note writes it back as a regular note under a created time that no stored
 * note already uses. That time is worked out in the theCreatedTime field, which
 * onRecycleBinNoteClick shares with makeCreatedTime.
 */
package com.renrolin.simplenotepad.activities

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.adapters.RecyclerAdapterRecycleBin
import com.renrolin.simplenotepad.datamodels.DataItemNote
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.RecycleBinNotesItemClickListener
import com.renrolin.simplenotepad.objects.OrientationUtils
import com.renrolin.simplenotepad.other.BannerAdsManager
import com.google.android.gms.ads.AdSize
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The adapter receives this activity as its RecycleBinNotesItemClickListener and calls back
 * onRecycleBinNoteClick with the tapped position and card.
 */
class RecycleBinActivity : BaseActivity(), RecycleBinNotesItemClickListener {

    lateinit var toolbar: MaterialToolbar
    lateinit var noteRecyclerview: RecyclerView
    lateinit var emptyDataTextview: TextView
    lateinit var gridLayoutManager: StaggeredGridLayoutManager
    /**
     * Holds the created time for the note being recovered; makeCreatedTime changes it in place
     * instead of returning a value.
     */
    var theCreatedTime = 0L

    lateinit var notes: MutableList<DataItemNote>
    lateinit var noteAdapter: RecyclerAdapterRecycleBin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView so the inflated layout uses the saved theme.
        setTheme(sharedPrefValues.themeint)
        setContentView(R.layout.activity_recycle_bin)

        toolbar = findViewById(R.id.toolbar)
        noteRecyclerview = findViewById(R.id.notesRecyclerview)
        emptyDataTextview = findViewById(R.id.emptyDataTextview)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        noteRecyclerview.layoutManager = gridLayoutManager

        // The list must be mutable because removeItem and clear() change it in place.
        notes = sharedPrefValues.db.getAllNoteBin()
        noteAdapter = RecyclerAdapterRecycleBin(this@RecycleBinActivity, notes, this)
        noteRecyclerview.adapter = noteAdapter

        // The empty message is set here, after a full clear and when the last note is removed
        // from its menu.
        if (notes.size == 0) {
            emptyDataTextview.visibility = View.VISIBLE
        } else {
            emptyDataTextview.visibility = View.GONE
        }

        val layout = findViewById<FrameLayout>(R.id.ad_frame)
        // A premiumuser value of 0 gets a banner; any other value hides the ad frame.
        if(sharedPrefValues.premiumuser==0) {
            if(OrientationUtils.isPortrait(this)) {
                BannerAdsManager(this, layout).loadPortraitBanner(getString(R.string.banner_ad_unit_id))
            } else {
                // In landscape the banner is requested at the fixed LEADERBOARD size.
                BannerAdsManager(this, layout).loadLandScapeBanner(getString(R.string.banner_ad_unit_id), AdSize.LEADERBOARD)
            }
        } else {
            layout.visibility=View.GONE
        }
    }

    override fun onRecycleBinNoteClick(position: Int, itemcard: MaterialCardView) {
        // Anchors the menu to the tapped card and aligns it to the card's end edge.
        val popupMenu = PopupMenu(this, itemcard, Gravity.END)
        popupMenu.menuInflater.inflate(R.menu.bin_menu, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.recover -> {
                    // Removes the row from the bin, then re-adds the same title, content, category
                    // and pinned flag as a regular note, passing 0 as the last argument.
                    sharedPrefValues.db.deleteNoteBin(notes[position].id)
                    theCreatedTime = notes[position].createdTime
                    // A non-zero result means a stored note already uses this time, so a free one
                    // is found first. For example, if 1000 and 1001 are both taken, the note is
                    // stored at 1002.
                    if (sharedPrefValues.db.isNoteCreatedTimePresent(theCreatedTime) != 0) {
                        makeCreatedTime()
                        sharedPrefValues.db.addNote(theCreatedTime, notes[position].titleContent, notes[position].noteContent, notes[position].categoryContent, notes[position].pinned, 0)
                    } else {
                        sharedPrefValues.db.addNote(theCreatedTime, notes[position].titleContent, notes[position].noteContent, notes[position].categoryContent, notes[position].pinned, 0)
                    }
                    Toast.makeText(this, getString(R.string.recovered), Toast.LENGTH_SHORT).show()
                    // Runs after every read of notes[position], because removing the item shifts
                    // the positions of the later notes.
                    noteAdapter.removeItem(position)
                    if (notes.size == 0) emptyDataTextview.visibility = View.VISIBLE
                    true
                }
                R.id.deleteForever -> {
                    // Deletes the note only from the bin; nothing is written back to the regular
                    // notes.
                    sharedPrefValues.db.deleteNoteBin(notes[position].id)
                    Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                    noteAdapter.removeItem(position)
                    if (notes.size == 0) emptyDataTextview.visibility = View.VISIBLE
                    true
                }
                else -> true
            }
        }
        popupMenu.show()
    }

    // Bumps the created time until no stored note uses it
    fun makeCreatedTime() {
        // Each call runs one database lookup and recurses while the time is taken, so a long run
        // of taken times gives an equally deep call stack.
        theCreatedTime += 1
        if (sharedPrefValues.db.isNoteCreatedTimePresent(theCreatedTime) != 0) {
            makeCreatedTime()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> this.finish()
            R.id.clearBin -> {
                val dialog = MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.sure_to_clear_bin)
                    .setCancelable(true)
                    .setPositiveButton(R.string.clear_bin) { dialog, which ->
                        sharedPrefValues.db.deleteAllNoteBin()
                        emptyDataTextview.visibility = View.VISIBLE
                        notes.clear()
                        noteAdapter.notifyDataSetChanged()
                        Toast.makeText(this, getString(R.string.recycle_bin_cleared), Toast.LENGTH_SHORT).show()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, which ->
                    }
                    .create()
                dialog.show()
            }
        }
        // Returns the superclass result even for items that were handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.clear_bin, menu)
        // Returning true makes the clear-bin action appear in the toolbar.
        return true
    }
}
