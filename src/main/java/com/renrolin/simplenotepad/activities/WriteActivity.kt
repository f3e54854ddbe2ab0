/*
 * Loads a stored note or the writing buffer into the title, text and category fields in onCreate.
 * The fields are then kept until saveNote writes them to the database, or until onPause writes a
 * new note's fields back to the buffer. The saved flag ties these two together, so a finished save
 * is not undone by the pause that follows. A category dialog and an AI dialog work on the same
 * fields: picking a category calls back onItemClick, and the AI dialog's buttons end in
 * onAiDialogButtonClick, which reads the note text and starts a title or summary request on the
 * activity's lifecycle scope.
 */
package com.renrolin.simplenotepad.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.adapters.RecyclerAdapterCategories
import com.renrolin.simplenotepad.datamodels.DataItemNote
import com.renrolin.simplenotepad.functions.backgroundColorSelector
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.CategoriesItemClickListener
import com.google.ai.client.generativeai.GenerativeModel
import com.google.ai.client.generativeai.type.generationConfig
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat

/**
 * The note editor. With an "id" extra it edits that note; without one it writes a new note whose
 * time, title, text and category start from the writing buffer (the writing_buffer_* prefs), and
 * whatever is typed stays in that buffer until the note is saved.
 */
class WriteActivity : BaseActivity(), CategoriesItemClickListener {

    lateinit var topAppBar: MaterialToolbar
    lateinit var titleContentEdittext: EditText
    lateinit var textContentEdittext: EditText
    lateinit var timeTextview: TextView
    lateinit var categorycard: MaterialCardView
    lateinit var categoryContentTextview: TextView
    lateinit var fabai: FloatingActionButton
    /**
     * Filled by openCategoryDialog. onItemClick indexes it, so it must not be read before the
     * dialog has opened.
     */
    lateinit var categoriesList: ArrayList<String>
    lateinit var categoryDialog: AlertDialog
    /**
     * Non-null only when editing. saveNote and onPause both use it to choose between the edit path
     * and the buffer path.
     */
    var note: DataItemNote? = null
    /**
     * An edit saves note.createdTime instead, so this value only matters for a new note and for
     * the time line.
     */
    var createdTime = 0L
    /**
     * Set by saveNote before finish, so the onPause that finishing triggers does not write the
     * saved draft back into the buffer.
     */
    var saved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(sharedPrefValues.themeint)
        setContentView(R.layout.activity_write)

        topAppBar = findViewById(R.id.topAppBar)
        titleContentEdittext = findViewById(R.id.titleContentEdittext)
        textContentEdittext = findViewById(R.id.textContentEdittext)
        timeTextview = findViewById(R.id.timeTextview)
        categorycard = findViewById(R.id.categorycard)
        categoryContentTextview = findViewById(R.id.categoryContentTextview)
        fabai = findViewById(R.id.fabai)

        var category: String
        // An edit loads the stored note. getANote is given 0 when the extra holds no long.
        if (intent.hasExtra("id")) {
            val note = sharedPrefValues.db.getANote(intent.getLongExtra("id", 0L))
            this.note = note
            createdTime = note.createdTime
            titleContentEdittext.setText(note.titleContent)
            textContentEdittext.setText(note.noteContent)
            category = note.categoryContent
        } else {
            val title = sharedPrefValues.prefs.getString("writing_buffer_title", "")
            val text = sharedPrefValues.prefs.getString("writing_buffer_note", "")
            // A buffer without text holds no draft, so the note starts now.
            createdTime = sharedPrefValues.prefs.getLong("writing_buffer_date", 0L)
            if (createdTime == 0L || (title == "" && text == "")) {
                createdTime = System.currentTimeMillis()
            }
            titleContentEdittext.setText(title)
            textContentEdittext.setText(text)
            // The category falls back from the buffer, to the one returned by getLastCategory, to
            // the localized personal label.
            category = sharedPrefValues.prefs.getString("writing_buffer_category", "")!!
            if (category == "") {
                category = sharedPrefValues.db.getLastCategory()
            }
            if (category == "") {
                category = getString(R.string.personal)
            }
        }
        setCategory(category)
        // Shows day, month abbreviation, year, weekday and 12-hour time with an AM/PM marker.
        timeTextview.text = SimpleDateFormat("dd MMM yyyy, EEEE hh:mm aa").format(createdTime)

        topAppBar.setNavigationOnClickListener { finish() }
        // Every item click returns true, so the menu counts each item as handled, whether it is
        // save or not.
        topAppBar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.save) {
                saveNote()
            }
            true
        }
        categorycard.setOnClickListener { openCategoryDialog() }
        fabai.setOnClickListener { openAiDialog() }
    }

    /**
     * The label and the card colour are both derived from the same category name, so they always
     * change together.
     */
    fun setCategory(category: String) {
        categoryContentTextview.text = category
        categorycard.setCardBackgroundColor(backgroundColorSelector(category))
    }

    /**
     * A note with neither title nor text is refused. Saving tells MainActivity, through saveFlag
     * and searchPageFlag, which tab or search to refresh when it resumes.
     */
    fun saveNote() {
        val title = titleContentEdittext.text.toString()
        val text = textContentEdittext.text.toString()
        // isBlank also treats whitespace-only input as empty, but the title and text are saved
        // untrimmed.
        if (title.isBlank() && text.isBlank()) {
            Toast.makeText(this, getString(R.string.write_something), Toast.LENGTH_SHORT).show()
            return
        }
        val category = categoryContentTextview.text.toString()
        val note = note
        if (note == null) {
            // A new note is stored with the createdTime set in onCreate, which is either the
            // buffer's time or the moment the editor opened.
            sharedPrefValues.db.addNote(createdTime, title, text, category, 0, 0)
            // Clearing the buffer with date 0 makes the next new note take the current time,
            // through the createdTime == 0 check in onCreate.
            keepInBuffer(0L, "", "", "")
        } else {
            // syncStatus 0 marks the edit for upload; the pinned and completed state is kept.
            sharedPrefValues.db.updateNote(note.id, note.createdTime, title, text, category, note.pinned, 0)
        }
        saved = true
        Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show()
        // When the caller passed no flags, the defaults are saveFlag 1 and searchPageFlag 0.
        sharedPrefValues.saveFlag = intent.getIntExtra("fromFlag", 1)
        sharedPrefValues.searchPageFlag = intent.getIntExtra("searchPageFlag", 0)
        finish()
    }

    /**
     * An unsaved new note is kept in the writing buffer whenever the editor leaves the screen.
     */
    override fun onPause() {
        super.onPause()
        // Edits of an existing note are never buffered, so leaving without saving drops them.
        if (note == null && !saved) {
            keepInBuffer(createdTime, titleContentEdittext.text.toString(), textContentEdittext.text.toString(),
                categoryContentTextview.text.toString())
        }
    }

    /**
     * Writes the four writing_buffer_* keys together with one synchronous commit. These are the
     * same keys onCreate reads back.
     */
    private fun keepInBuffer(date: Long, title: String, text: String, category: String) {
        sharedPrefValues.prefsEditor.putLong("writing_buffer_date", date)
        sharedPrefValues.prefsEditor.putString("writing_buffer_title", title)
        sharedPrefValues.prefsEditor.putString("writing_buffer_note", text)
        sharedPrefValues.prefsEditor.putString("writing_buffer_category", category)
        sharedPrefValues.prefsEditor.commit()
    }

    /**
     * Categories are read from the database each time the dialog opens. The adapter reports clicks
     * back to this activity's onItemClick.
     */
    fun openCategoryDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_categories_list, null)
        val categoriesRecyclerView = view.findViewById<RecyclerView>(R.id.categoriesRecyclerView)
        val addCategoryEdittext = view.findViewById<EditText>(R.id.addCategoryEdittext)
        categoriesList = sharedPrefValues.db.getAllCategories()
        categoriesRecyclerView.layoutManager = LinearLayoutManager(this)
        categoriesRecyclerView.adapter = RecyclerAdapterCategories(this, categoriesList, this)
        addCategoryEdittext.setOnEditorActionListener(CategoryEditorActionListener(this, addCategoryEdittext))
        categoryDialog = MaterialAlertDialogBuilder(this).setCancelable(true).setView(view).create()
        categoryDialog.show()
    }

    /**
     * position indexes the list loaded when the dialog was last opened, which is the list the
     * adapter shows.
     */
    override fun onItemClick(position: Int) {
        setCategory(categoriesList[position])
        categoryDialog.dismiss()
    }

    /**
     * Both listeners get the same views and model and differ only in mode. Mode 1 goes to the
     * title, use and cancel buttons, and mode 2 to the summarize button.
     */
    fun openAiDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialogbox_ai, null)
        val dialog = MaterialAlertDialogBuilder(this).setCancelable(true).setView(view).create()
        val titleButton = view.findViewById<MaterialButton>(R.id.ai1)
        val summarizeButton = view.findViewById<MaterialButton>(R.id.ai2)
        val useTitleButton = view.findViewById<MaterialButton>(R.id.useTitleButton)
        val cancelButton = view.findViewById<MaterialButton>(R.id.cancelButton)
        val aiProgress = view.findViewById<CircularProgressIndicator>(R.id.aiProgress)
        val contentTextView = view.findViewById<TextView>(R.id.contentTextviewAI)
        val generatingTextView = view.findViewById<TextView>(R.id.generatingTextview)
        val resultCard = view.findViewById<MaterialCardView>(R.id.resultAIcard)
        // No key is kept in the sources; the model is given a placeholder.
        val model = GenerativeModel("gemini-pro", "API_KEY_PLACEHOLDER", generationConfig(AiGenerationConfig))
        val titleListener = AiDialogClickListener(1, dialog, this, useTitleButton, cancelButton, aiProgress,
            contentTextView, generatingTextView, resultCard, summarizeButton, titleButton, model)
        titleButton.setOnClickListener(titleListener)
        useTitleButton.setOnClickListener(titleListener)
        cancelButton.setOnClickListener(titleListener)
        summarizeButton.setOnClickListener(AiDialogClickListener(2, dialog, this, useTitleButton, cancelButton, aiProgress,
            contentTextView, generatingTextView, resultCard, summarizeButton, titleButton, model))
        dialog.show()
    }

    /**
     * Logs an event named AI_ plus kind, so "X" gives "AI_X". Any exception from analytics is
     * dropped, so the editor keeps working.
     */
    fun aiUsed(kind: String) {
        try {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "WriteActivity")
            FirebaseAnalytics.getInstance(this).logEvent("AI_$kind", bundle)
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * Mode 1 suggests a title, mode 2 summarizes. "Use title" puts the result into the title
         * and cancel closes the dialog; the mode's own button asks the model about the note.
         */
        fun onAiDialogButtonClick(
            mode: Int,
            dialog: AlertDialog,
            activity: WriteActivity,
            useTitleButton: MaterialButton,
            cancelButton: MaterialButton,
            aiProgress: CircularProgressIndicator,
            contentTextView: TextView,
            generatingTextView: TextView,
            resultCard: MaterialCardView,
            summarizeButton: MaterialButton,
            secondaryButton: MaterialButton,
            model: GenerativeModel,
            view: View
        ) {
            // useTitleButton and cancelButton are handled by id. Any other view, meaning the title
            // or summarize button, makes a request whose kind comes from mode.
            when (view.id) {
                R.id.useTitleButton -> {
                    activity.titleContentEdittext.setText(contentTextView.text)
                    dialog.dismiss()
                }
                R.id.cancelButton -> dialog.dismiss()
                else -> {
                    // Trimmed text under 20 characters is refused: "   buy milk today   " trims to
                    // 14 characters and only shows a toast.
                    val text = activity.textContentEdittext.text.toString().trim()
                    if (text.length < 20) {
                        Toast.makeText(activity, activity.getString(R.string.ai_input_short), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Both mode buttons are hidden, whichever was pressed, so a second request
                    // cannot start while this one runs.
                    summarizeButton.visibility = View.GONE
                    secondaryButton.visibility = View.GONE
                    aiProgress.visibility = View.VISIBLE
                    generatingTextView.visibility = View.VISIBLE
                    // lifecycleScope cancels the request if the activity is destroyed before the
                    // request finishes.
                    activity.lifecycleScope.launch {
                        if (mode == 1) {
                            // The prompt is the prompt string, a blank line and the note text.
                            // Only the title request gets the use and cancel buttons.
                            AiTitleRequest(activity, contentTextView, resultCard, useTitleButton, cancelButton, aiProgress,
                                generatingTextView, dialog, model, activity.getString(R.string.title_prompt) + "\n\n" + text).execute()
                        } else {
                            AiSummaryRequest(activity, contentTextView, resultCard, aiProgress, generatingTextView, dialog,
                                model, activity.getString(R.string.summarize_prompt) + "\n\n" + text).execute()
                        }
                    }
                }
            }
        }
    }
}
