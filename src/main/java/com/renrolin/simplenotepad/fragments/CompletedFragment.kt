/*
 * Shows the notes returned by getCompletedNotes in a two-column staggered grid over a background
 * image, and lets the user open, pin, uncomplete, share or delete each one. onViewCreated looks up
 * the views, loads the background and builds the adapter with this fragment as both listeners, so
 * taps and long presses come back here with a row position. Every change is written through
 * sharedPrefValues.db, and then the fragment either re-reads the list into a new adapter or
 * removes the row from the current one. The pinned field packs two flags: 0 plain, 1 pinned, 2
 * completed, 3 completed and pinned.
 */
package com.renrolin.simplenotepad.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.activities.WriteActivity
import com.renrolin.simplenotepad.adapters.RecyclerAdapterNotes
import com.renrolin.simplenotepad.datamodels.DataItemNote
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.NotesItemClickListener
import com.renrolin.simplenotepad.interfaces.NotesItemLongClickListener
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.FirebaseDatabase

import java.io.File

class CompletedFragment : Fragment(), NotesItemClickListener, NotesItemLongClickListener {

    /**
     * All six of these are lateinit and are assigned in onViewCreated, so the click handlers,
     * which use notes, noteAdapter and emptyDataTextview, must not run before the view is created.
     */
    lateinit var noteRecyclerview: RecyclerView
    /**
     * This is the same list object the adapter was built with, and the positions the adapter
     * reports are looked up in it.
     */
    lateinit var notes: MutableList<DataItemNote>
    lateinit var noteAdapter: RecyclerAdapterNotes
    lateinit var gridLayoutManager: StaggeredGridLayoutManager
    lateinit var backgroundImage: ImageView
    lateinit var emptyDataTextview: TextView


    /**
     * This only inflates the layout. attachToRoot is false because the fragment manager adds the
     * returned view to container itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ids are looked up in the inflated view, so these fields are valid only while this
        // view exists.
        noteRecyclerview = view.findViewById(R.id.notesRecyclerview)
        backgroundImage = view.findViewById(R.id.backgroundImage)
        emptyDataTextview = view.findViewById(R.id.emptyDataTextview)

        // Load background image to imageview
        // http means network url, else local url
        if(!sharedPrefValues.backgroundurlString.contains("http") && sharedPrefValues.backgroundurlString != "") {
            // A non-empty value without "http" means the image is read from the fixed file
            // images/background.jpg in the app cache directory, and the string is used only for
            // this test. Disk and memory caching are both off, so a new file written to the same
            // path is shown instead of a cached bitmap.
            Glide.with(requireContext())
                .load(Uri.fromFile(File(requireActivity().cacheDir,"/images/background.jpg")))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(backgroundImage)
        }else{
            // Any value that contains "http" anywhere, such as an https address, is passed to
            // Glide as given with its default caching, and so is an empty value.
            Glide.with(requireContext())
                .load(sharedPrefValues.backgroundurlString)
                .into(backgroundImage)
        }

        // Setup layout manager
        gridLayoutManager = StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL)
        // With two spans in a vertical staggered grid, cards of different heights pack into two
        // columns.
        noteRecyclerview.layoutManager = gridLayoutManager

        // This class re-queries the database only here and after a pin change from the menu.
        notes = sharedPrefValues.db.getCompletedNotes()
        // The fragment is passed as both listeners, so row clicks reach onNoteClick and
        // onNoteLongClick by their index in notes.
        noteAdapter = RecyclerAdapterNotes(requireActivity(), notes, this, this)
        noteRecyclerview.adapter = noteAdapter


        // The empty-state text is set here, when the view is created, and when the menu removes
        // the last row.
        if(notes.isEmpty()){
            emptyDataTextview.visibility = View.VISIBLE
        } else {
            emptyDataTextview.visibility = View.GONE
        }
    }

    /**
     * This opens the editor for the tapped note by id, with the same extras that the menu's edit
     * item sends.
     */
    override fun onNoteClick(position: Int) {
        val i = Intent(activity, WriteActivity::class.java)
        i.putExtra("id", notes[position].id)
        i.putExtra("fromFlag", 2)
        activity?.startActivity(i)
    }

    /**
     * This builds a popup anchored at the end edge of the long-pressed card. position is captured
     * now and read again when an item or the delete button is chosen.
     */
    override fun onNoteLongClick(position: Int, itemcard: MaterialCardView) {
        val menu = PopupMenu(activity, itemcard, Gravity.END)
        menu.menuInflater.inflate(R.menu.home_card_menu, menu.menu)

        // For example, a note with pinned 3 shows "unpin" for the pin item and "not completed" for
        // the completed item.
        val pinnedItem = menu.menu.findItem(R.id.pin)
        if(notes[position].pinned == 0 || notes[position].pinned == 2) {  // check if pinned, then change menu title
            pinnedItem.title = getString(R.string.pin)
        }else{
            pinnedItem.title = getString(R.string.unpin)
        }

        val completedItem = menu.menu.findItem(R.id.completed)
        if(notes[position].pinned == 2 || notes[position].pinned == 3) {  // check if completed, then change menu title
            completedItem.title = getString(R.string.not_completed)
        }else{
            completedItem.title = getString(R.string.completed)
        }

        menu.setOnMenuItemClickListener { item ->

            when (item.itemId) {
                R.id.pin -> {
                    // Pin flips only the pinned half and keeps the completed half: 0 to 1, 1 to 0,
                    // 2 to 3 and 3 to 2. Any other value matches no branch and writes nothing.
                    when(notes[position].pinned){
                        0-> {
                            // syncStatus is reset to 0 on every edit made from this menu.
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                1,
                                syncStatus = 0
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.pinned),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        1-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                0,
                                syncStatus = 0
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.unpinned),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        2-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                3,
                                syncStatus = 0
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.pinned),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        3-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                2,
                                syncStatus = 0
                            )
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.unpinned),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    // The list is re-read and a new adapter is built so that the rows show the
                    // written value. notes and noteAdapter now point to the new objects, which
                    // later menus and the delete path use. This runs even when no branch matched.
                    notes = sharedPrefValues.db.getCompletedNotes()
                    noteAdapter = RecyclerAdapterNotes(requireActivity(), notes, this, this)
                    noteRecyclerview.adapter = noteAdapter
                }

                R.id.completed -> {
                    // Completed flips only the completed half and keeps the pin: 0 to 2, 1 to 3, 2
                    // to 0 and 3 to 1. For a note holding 2 or 3 the result is 0 or 1, and the row
                    // is removed from the adapter without a re-query.
                    when(notes[position].pinned){
                        0-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                2,
                                syncStatus = 0
                            )
                            noteAdapter.removeItem(position)
                        }
                        1-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                3,
                                syncStatus = 0
                            )
                            noteAdapter.removeItem(position)
                        }
                        2-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                0,
                                syncStatus = 0
                            )
                            noteAdapter.removeItem(position)
                        }
                        3-> {
                            sharedPrefValues.db.updateNote(
                                notes[position].id,
                                notes[position].createdTime,
                                notes[position].titleContent,
                                notes[position].noteContent,
                                notes[position].categoryContent,
                                1,
                                syncStatus = 0
                            )
                            noteAdapter.removeItem(position)
                        }
                    }
                    // This reads notes, the list the adapter holds, after the removal. In this
                    // class the text is set back to GONE only in onViewCreated.
                    if (notes.isEmpty()) emptyDataTextview.visibility = View.VISIBLE
                }

                // This sends the same intent and extras as onNoteClick.
                R.id.edit -> {
                    val i = Intent(activity, WriteActivity::class.java)
                    i.putExtra("id", notes[position].id)
                    i.putExtra("fromFlag", 2)
                    activity?.startActivity(i)
                }

                R.id.share -> {
                    // The text is the title, a blank line, then the body. For example, title
                    // "Shop" and body "milk" give "Shop\n\nmilk".
                    val shareText = notes[position].titleContent + "\n\n" + notes[position].noteContent
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        type = "text/plain"
                    }
                    // The chooser asks the user to pick the receiving app each time.
                    val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_via))
                    requireContext().startActivity(shareIntent)
                }

                R.id.delete -> {
                    // The delete happens only in the positive button's handler. Cancel, back or a
                    // tap outside closes the dialog and leaves the note in place.
                    val alertBox = MaterialAlertDialogBuilder(requireContext())
                            .setTitle(R.string.sure_to_delete)
                            .setCancelable(true)
                            .setPositiveButton(R.string.delete) { dialog, which ->

                                // Firebase process
                                if (sharedPrefValues.uid.isNotEmpty()) {
                                    // The remote path is uid, a slash, then createdTime, so uid
                                    // "abc" with createdTime 42 gives "abc/42". The remote node is
                                    // keyed by creation time, not by the local id.
                                    val firebaseRef =
                                            notes[position].createdTime.let {
                                                FirebaseDatabase.getInstance().getReference(
                                                    sharedPrefValues.uid + "/" + it.toString()
                                                )
                                            }
                                    // removeValue starts an asynchronous removal whose result is
                                    // not checked, so the local delete below runs whether or not
                                    // it succeeds.
                                    firebaseRef.removeValue()
                                }

                                // keep a copy in the bin before deleting
                                try {
                                    // The bin copy is read from the database by id, not from the
                                    // in-memory list, so it holds the stored values. Any failure
                                    // here is swallowed so that the delete still goes ahead.
                                    val note = sharedPrefValues.db.getANote(notes[position].id)
                                    // The bin copy must be written before deleteNote, because
                                    // getANote looks the note up by the same id. pinned and
                                    // syncStatus are copied as stored, so both flags are kept in
                                    // the bin.
                                    sharedPrefValues.db.addNoteBin(
                                            createdTime = note.createdTime,
                                            titleContent = note.titleContent,
                                            noteContent = note.noteContent,
                                            categoryContent = note.categoryContent,
                                            pinned = note.pinned,
                                            syncStatus = note.syncStatus
                                    )
                                } catch (e: Exception) {
                                }

                                // delete from database
                                sharedPrefValues.db.deleteNote(notes[position].id)

                                // The id and createdTime are read above, before the row is removed
                                // here, so they belong to the note that was confirmed.
                                noteAdapter.removeItem(position)
                                // This is the same empty check as in the completed branch.
                                if (notes.isEmpty()) emptyDataTextview.visibility = View.VISIBLE
                            }
                            .setNegativeButton(R.string.cancel) { dialog, which ->
                            }
                            .create()

                    // show returns at once, and the buttons act later, after this menu listener
                    // has already returned.
                    alertBox.show()
                }
            }

            // Returning true tells PopupMenu that the click was handled, for every item, including
            // ids that match no branch.
            true
        }
        menu.show()
    }
}
