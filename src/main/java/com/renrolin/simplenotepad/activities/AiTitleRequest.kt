/*
 * Sends one prompt to the generative model and shows the trimmed reply as a proposed title,
 * revealing the use-title and cancel buttons so the user can accept or reject it. On any failure
 * it shows a network toast and dismisses the dialog instead. execute must run in a coroutine on
 * the main thread, since the views are updated after the model call returns from
 * Dispatchers.Default.
 */
package com.renrolin.simplenotepad.activities

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renrolin.simplenotepad.R
import com.google.ai.client.generativeai.GenerativeModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiTitleRequest(
    private val activity: WriteActivity,
    private val contentTextView: TextView,
    private val resultCard: MaterialCardView,
    private val useTitleButton: MaterialButton,
    private val cancelButton: MaterialButton,
    private val aiProgress: CircularProgressIndicator,
    private val generatingTextView: TextView,
    private val dialog: AlertDialog,
    private val model: GenerativeModel,
    private val prompt: String
) {
    suspend fun execute() {
            try {
                // Only the model call leaves the caller's context; the views below are updated
                // after it returns.
                val response = withContext(Dispatchers.Default) {
                    model.generateContent(prompt)
                }

                // A reply without text (blocked or empty) fails like a lost connection; trim drops
                // surrounding whitespace.
                contentTextView.text = response.text!!.trim()
                resultCard.visibility = View.VISIBLE
                // Unlike the summary request, the accept and cancel buttons appear only once a
                // title exists.
                useTitleButton.visibility = View.VISIBLE
                cancelButton.visibility = View.VISIBLE
                aiProgress.visibility = View.GONE
                generatingTextView.visibility = View.GONE

                // Reached only on success, so a failed request never calls aiUsed.
                activity.aiUsed("title")
            } catch (e: Exception) {
                Toast.makeText(activity, activity.getString(R.string.something_went_wrong_check_network), Toast.LENGTH_LONG).show()
                // Closing the dialog on error means the hidden buttons never appear for a failed
                // request.
                dialog.dismiss()
            }
    }
}
