/*
 * Sends one prompt to the generative model and shows the trimmed reply in the summary dialog, or
 * shows a network toast and closes the dialog on any failure. execute must run in a coroutine, and
 * because views are updated after withContext returns, that coroutine has to run on the main
 * thread.
 */
package com.renrolin.simplenotepad.activities

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renrolin.simplenotepad.R
import com.google.ai.client.generativeai.GenerativeModel
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiSummaryRequest(
    private val activity: WriteActivity,
    private val contentTextView: TextView,
    private val resultCard: MaterialCardView,
    private val aiProgress: CircularProgressIndicator,
    private val generatingTextView: TextView,
    private val dialog: AlertDialog,
    private val model: GenerativeModel,
    private val prompt: String
) {
    suspend fun execute() {
            try {
                // Only the model call moves to Dispatchers.Default; execution returns to the
                // caller's context before any view is touched.
                val response = withContext(Dispatchers.Default) {
                    model.generateContent(prompt)
                }

                // A reply without text (blocked or empty) fails like a lost connection.
                contentTextView.text = response.text!!.trim()
                resultCard.visibility = View.VISIBLE
                aiProgress.visibility = View.GONE
                generatingTextView.visibility = View.GONE

                // Reached only after a reply with text has been shown, so failed requests never
                // call aiUsed.
                activity.aiUsed("summarize")
            } catch (e: Exception) {
                // Any exception ends here, including a null reply text; dismissing keeps the
                // dialog from being left on the spinner.
                Toast.makeText(activity, activity.getString(R.string.something_went_wrong_check_network), Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }
    }
}
