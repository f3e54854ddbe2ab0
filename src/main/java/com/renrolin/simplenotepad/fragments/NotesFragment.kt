/*
 * Builds the app's home screen. Notes are shown in a two-column staggered grid and filtered by a
 * horizontal row of category chips. Both come from the local database reached through the shared
 * `sharedPrefValues` object, which also holds the preference editor used to save the selected
 * category and the prompt counters. When a user id is present, view creation pushes at most one
 * pending note to Firebase, and that note's local sync status is set to 1 once the write succeeds.
 * Each time the note list must change, a new adapter is built from a fresh database query. A long
 * press opens a popup that changes pin state, changes the completed state, edits, shares or
 * deletes a note. Delete copies the note to the bin table, then removes it locally and, when
 * signed in, from the cloud.
 */
package com.renrolin.simplenotepad.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.activities.WriteActivity
import com.renrolin.simplenotepad.adapters.RecyclerAdapterCategoriesHome
import com.renrolin.simplenotepad.adapters.RecyclerAdapterNotes
import com.renrolin.simplenotepad.datamodels.DataItemNote
import com.renrolin.simplenotepad.datamodels.DataItemNoteChild
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.CategoriesHomeItemClickListener
import com.renrolin.simplenotepad.interfaces.NotesItemClickListener
import com.renrolin.simplenotepad.interfaces.NotesItemLongClickListener
import com.renrolin.simplenotepad.other.PermissionUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.FirebaseDatabase
import java.io.File

/**
 * Acts as the click, long-click and category-click listener for its own adapters. Every `position`
 * these callbacks receive is an index into the current `notes` list.
 */
class NotesFragment : Fragment(), NotesItemClickListener, NotesItemLongClickListener, CategoriesHomeItemClickListener {
    lateinit var categoriesRecyclerview: RecyclerView
    lateinit var noteRecyclerview: RecyclerView
    lateinit var noteAdapter: RecyclerAdapterNotes
    lateinit var categoryAdapter: RecyclerAdapterCategoriesHome
    lateinit var gridLayoutManager: StaggeredGridLayoutManager
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var categoriesList: ArrayList<String>
    /**
     * The list handed to the current `noteAdapter`. It is reassigned whenever notes are reloaded,
     * so a position is only valid against the most recent assignment.
     */
    lateinit var notes: MutableList<DataItemNote>
    lateinit var backgroundImage: ImageView
    lateinit var emptyDataTextview: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false for attachToRoot, so the fragment manager adds the inflated view to
        // `container` itself.
        return inflater.inflate(R.layout.fragment_notes, container, false)
    }

    @SuppressLint("RestrictedApi", "ApplySharedPref", "CommitPrefEdits")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categoriesRecyclerview = view.findViewById(R.id.categoriesRecyclerview)
        noteRecyclerview = view.findViewById(R.id.notesRecyclerview)
        backgroundImage = view.findViewById(R.id.backgroundImage)
        emptyDataTextview = view.findViewById(R.id.emptyDataTextview)

        /**Background Image Start*/
        if (!sharedPrefValues.backgroundurlString.contains("http") && sharedPrefValues.backgroundurlString != "") {
            Glide.with(requireContext())
                    .load(
                            File(requireActivity().cacheDir, "/images/background.jpg").toUri()
                    ).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(backgroundImage)
        } else {
            Glide.with(requireContext())
                    .load(sharedPrefValues.backgroundurlString)
                    .into(backgroundImage)
        }
        /**Background Image End*/

        //Uploading remaining data to Cloud
        //fetching note from dB
        if (sharedPrefValues.uid.isNotEmpty()) {
            // Uploads only one pending note per view creation, so a backlog of several notes
            // drains over several visits to this screen. The `!!` requires
            // `getANoteContentToUpload` to return a note whenever the count is non-zero; a null
            // result throws here.
            if (sharedPrefValues.db.isNoteContentToUploadPresent() != 0) {
                val note = sharedPrefValues.db.getANoteContentToUpload()
                val dataItemNoteChild = DataItemNoteChild(
                        note?.titleContent!!,
                        note.noteContent,
                        note.categoryContent,
                        note.pinned
                )
                // `createdTime` serves as the note's key both in the cloud path and in the
                // sync-status update that runs after a successful write.
                firebaseDatabaseUpload(note.createdTime, dataItemNoteChild)
            }
        }

        linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        categoriesRecyclerview.layoutManager = linearLayoutManager

        //getting category list from db and send to recyclerview in home screen
        categoriesList = sharedPrefValues.db.getCategories()
        // "All notes" is prepended only when at least one category exists. Example: ["Work",
        // "Home"] becomes ["All notes", "Work", "Home"]. An empty category list stays empty, with
        // no chip at all.
        if (categoriesList.size != 0) {
            categoriesList.add(0, getString(R.string.all_notes))
        }
        for (i in categoriesList.indices) {
            // Scrolls the chip row to the saved home category. With the list above and
            // homeCategory "Home", the match is at index 2, so position 2 is scrolled into view.
            if (sharedPrefValues.homeCategory == categoriesList[i]) {
                linearLayoutManager.scrollToPosition(i)
            }
        }
        // If the saved category has no notes left, the selection falls back to "All notes".
        // `commit()` writes the change synchronously before the notes are queried below.
        if (sharedPrefValues.db.countNotesInCategory(sharedPrefValues.homeCategory) == 0) {
            sharedPrefValues.homeCategory = getString(R.string.all_notes)
            sharedPrefValues.prefsEditor.putString("homeCategory", getString(R.string.all_notes))
            sharedPrefValues.prefsEditor.commit()
        }

        categoryAdapter = RecyclerAdapterCategoriesHome(requireActivity(), categoriesList, this)
        categoriesRecyclerview.adapter = categoryAdapter

        // Two columns laid out vertically; items of different heights stagger between the columns.
        gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        noteRecyclerview.layoutManager = gridLayoutManager

        //getting notes from db and send to recyclerview in home screen
        notes = if (sharedPrefValues.homeCategory == getString(R.string.all_notes)) {
            sharedPrefValues.db.getNotes()
        } else {
            sharedPrefValues.db.getNotes(sharedPrefValues.homeCategory)
        }

        noteAdapter = RecyclerAdapterNotes(requireActivity(), notes, this, this)
        noteRecyclerview.adapter = noteAdapter


        // The empty-state text is set only here. Later reloads in this class do not change its
        // visibility.
        if (notes.size == 0) {
            emptyDataTextview.visibility = View.VISIBLE
        } else {
            emptyDataTextview.visibility = View.GONE
        }

        //For Promote popup in home screen
        if (sharedPrefValues.homepopup % 3 == 0 && sharedPrefValues.homepopup != 0 && sharedPrefValues.promote == 0) {
            ratingDialogbox()
        }
        // The counter grows by one on every view creation, whether or not the dialog was shown.
        sharedPrefValues.prefsEditor.putInt("homepopup", sharedPrefValues.homepopup + 1)
        sharedPrefValues.prefsEditor.commit()

        //In android sdk 33, we need notification permission to show notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Requested with request code 1 on every view creation on API 33 and above. The
            // constant POST_NOTIFICATIONS exists only from that level.
            PermissionUtils.requestPermission(
                    requireActivity(),
                    1,
                    Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }

    @SuppressLint("ApplySharedPref", "CommitPrefEdits")
    override fun onCategoriesHomeItemClick(position: Int) {
        // Compares the tapped label with the localized "All notes" string to choose between the
        // unfiltered and the filtered query. The choice is then saved under "homeCategory".
        if (categoriesList[position] == getString(R.string.all_notes)) {
            notes = sharedPrefValues.db.getNotes()
            sharedPrefValues.prefsEditor.putString("homeCategory", getString(R.string.all_notes))
        } else {
            notes = sharedPrefValues.db.getNotes(categoriesList[position])
            sharedPrefValues.prefsEditor.putString("homeCategory", categoriesList[position])
        }
        // Uses `apply()`, which writes asynchronously, unlike the `commit()` calls elsewhere in
        // this class.
        sharedPrefValues.prefsEditor.apply()
        linearLayoutManager.scrollToPosition(position)

        // Swaps in a new adapter over the new list instead of changing the old one, so
        // `noteAdapter` and `notes` stay paired for later position lookups.
        noteAdapter = RecyclerAdapterNotes(requireActivity(), notes, this, this)
        noteRecyclerview.adapter = noteAdapter
    }

    override fun onNoteClick(position: Int) {
        // Opens the editor for the tapped note by its database id, with `fromFlag` set to 1. The
        // edit menu action below sends the same extras.
        val intent = Intent(activity, WriteActivity::class.java)
        intent.putExtra("id", notes[position].id)
        intent.putExtra("fromFlag", 1)
        activity?.startActivity(intent)
    }

    override fun onNoteLongClick(position: Int, itemcard: MaterialCardView) {
        // The popup is anchored to the pressed card and aligned to its end edge.
        val popup = PopupMenu(activity, itemcard, Gravity.END)
        popup.menuInflater.inflate(R.menu.home_card_menu, popup.menu)

        val pin = popup.menu.findItem(R.id.pin)
        // `pinned` holds one of four values. 1 and 3 count as pinned, so the menu offers "unpin"
        // for them, while 0 and 2 offer "pin".
        if (notes[position].pinned == 0 || notes[position].pinned == 2) {
            pin.title = getString(R.string.pin)
        } else {
            pin.title = getString(R.string.unpin)
        }

        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.pin -> {
                    // Pin toggles 0↔1 and 2↔3, keeping the other half of the state. Example: a
                    // note at 2 becomes 3 and the "pinned" toast is shown. Title, body, category,
                    // id and createdTime are written back unchanged.
                    when (notes[position].pinned) {
                        0 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    1,
                                    0
                            )
                            Toast.makeText(requireContext(), getString(R.string.pinned), Toast.LENGTH_SHORT).show()
                        }

                        1 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    0,
                                    0
                            )
                            Toast.makeText(requireContext(), getString(R.string.unpinned), Toast.LENGTH_SHORT).show()
                        }

                        2 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    3,
                                    0
                            )
                            Toast.makeText(requireContext(), getString(R.string.pinned), Toast.LENGTH_SHORT).show()
                        }

                        3 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    2,
                                    0
                            )
                            Toast.makeText(requireContext(), getString(R.string.unpinned), Toast.LENGTH_SHORT).show()
                        }
                    }

                    // After a pin change, the list is reloaded from the database for the current
                    // home category and a new adapter is attached, so the grid reflects the stored
                    // values.
                    if (sharedPrefValues.homeCategory == getString(R.string.all_notes)) {
                        notes = sharedPrefValues.db.getNotes()
                    } else {
                        notes = sharedPrefValues.db.getNotes(sharedPrefValues.homeCategory)
                    }

                    noteAdapter = RecyclerAdapterNotes(requireActivity(), notes, this, this)
                    noteRecyclerview.adapter = noteAdapter
                }

                R.id.completed -> {
                    // The completed action toggles 0↔2 and 1↔3, which keeps pin state unchanged.
                    // Example: a pinned note at 1 becomes 3.
                    when (notes[position].pinned) {
                        0 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    2,
                                    0
                            )
                            // Unlike the pin branch, this branch does not reload the list. It
                            // removes the row at `position` through the adapter.
                            noteAdapter.removeItem(position)
                        }

                        1 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    3,
                                    0
                            )
                            noteAdapter.removeItem(position)
                        }

                        2 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    0,
                                    0
                            )
                            noteAdapter.removeItem(position)
                        }

                        3 -> {
                            sharedPrefValues.db.updateNote(
                                    notes[position].id,
                                    notes[position].createdTime,
                                    notes[position].titleContent,
                                    notes[position].noteContent,
                                    notes[position].categoryContent,
                                    1,
                                    0
                            )
                            noteAdapter.removeItem(position)
                        }
                    }
                }

                R.id.edit -> {
                    val intent = Intent(activity, WriteActivity::class.java)
                    intent.putExtra("id", notes[position].id)
                    intent.putExtra("fromFlag", 1)
                    activity?.startActivity(intent)
                }

                R.id.share -> {
                    // The shared text is the title, a blank line, then the body, sent as
                    // text/plain through a system chooser titled with the "share via" string.
                    val sharingdata =
                            notes[position].titleContent + "\n\n" + notes[position].noteContent
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharingdata)
                    requireContext().startActivity(
                            Intent.createChooser(
                                    shareIntent,
                                    getString(R.string.share_via)
                            )
                    )
                }

                R.id.delete -> {
                    // Deletion waits for confirmation. The negative button does nothing beyond
                    // dismissing the dialog, and tapping outside also cancels it.
                    MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.sure_to_delete)
                            .setCancelable(true)
                            .setPositiveButton(R.string.delete) { _, _ ->
                                //Deleting from cloud
                                if (sharedPrefValues.uid.isNotEmpty()) {
                                    // The cloud copy is found at the path uid/createdTime from the
                                    // database root. `removeValue()` starts the delete without
                                    // waiting for it to finish.
                                    val createdTime = notes[position].createdTime
                                    val myRef = FirebaseDatabase.getInstance()
                                            .getReference(sharedPrefValues.uid + "/" + createdTime)
                                    myRef.removeValue()
                                }
                                //Adding to bin and delete from Notes
                                try {
                                    // The note is read back from the database by id rather than
                                    // taken from `notes`, so the bin entry receives the stored
                                    // fields, including `syncStatus`.
                                    val note =
                                            sharedPrefValues.db.getANote(notes[position].id)
                                    sharedPrefValues.db.addNoteBin(
                                            note.createdTime,
                                            note.titleContent,
                                            note.noteContent,
                                            note.categoryContent,
                                            note.pinned,
                                            note.syncStatus
                                    )
                                    // Deleted locally only after the bin copy is added. If any
                                    // step throws, the exception is discarded and the code carries
                                    // on.
                                    sharedPrefValues.db.deleteNote(notes[position].id)
                                } catch (_: Exception) {
                                }
                                // The row is removed from the adapter whether or not the database
                                // steps above succeeded.
                                noteAdapter.removeItem(position)
                            }
                            .setNegativeButton(R.string.cancel) { _, _ ->
                            }
                            .create()
                            .show()
                }
            }
            // Returning true marks every menu item as handled.
            true
        }
        popup.show()
    }

    /**
     * Writes the note under uid, then createdTime as a string, and only after the write succeeds
     * sets the local sync status for that createdTime to 1. On failure no local state changes.
     * Nothing is sent when no user id is stored.
     */
    fun firebaseDatabaseUpload(createdTime: Long, dataItemNoteChild: DataItemNoteChild) {
        if (sharedPrefValues.uid.isNotEmpty()) {
            sharedPrefValues.fDatabase
                    .child(sharedPrefValues.uid)
                    .child(createdTime.toString())
                    .setValue(dataItemNoteChild).addOnSuccessListener {
                        sharedPrefValues.db.updateSyncStatus(createdTime, 1)

                    }
        }
    }

    private fun ratingDialogbox() {
        // Inflated with a null parent because the dialog supplies the container through `setView`.
        val dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialogbox_promote, null)
        val mBuilder = MaterialAlertDialogBuilder(requireActivity())
                .setCancelable(true)
                .setView(dialogView)
        val mAlertDialog = mBuilder.create()

        val window: Window? = mAlertDialog.window
        // Dims the screen behind the dialog to half strength. `window` can be null, hence the safe
        // call.
        window?.setDimAmount(0.5f)

        val exit = dialogView.findViewById<MaterialButton>(R.id.button1)
        val rating = dialogView.findViewById<MaterialButton>(R.id.button2)
        // The exit button only closes the dialog and leaves `promote` at 0, so the prompt can
        // return at the next multiple of 3.
        exit.setOnClickListener {
            mAlertDialog.dismiss()
        }
        rating.setOnClickListener {
            mAlertDialog.dismiss()
            val intent = Intent(Intent.ACTION_VIEW)
            // Tries the store app's market URI first. If no activity can handle it, the same
            // intent is retried with the web page address.
            intent.data = Uri.parse("market://details?id=com.renrolin.simplenotepad")
            if (!MyStartActivity(intent)) {
                intent.data =
                        Uri.parse("https://play.google.com/store/apps/details?id=com.renrolin.simplenotepad")
                MyStartActivity(intent)
            }
            // Set once the rating button is pressed, regardless of which URI opened.
            sharedPrefValues.prefsEditor.putInt("promote", 1)
            sharedPrefValues.prefsEditor.commit()
        }
        mAlertDialog.show()
    }

    /**
     * Returns false only when no activity can handle the intent; any other exception thrown by
     * `startActivity` still propagates.
     */
    private fun MyStartActivity(aIntent: Intent): Boolean {
        return try {
            startActivity(aIntent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }

    }
}
