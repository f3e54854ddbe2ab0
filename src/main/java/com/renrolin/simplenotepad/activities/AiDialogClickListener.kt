/*
 * Forwards a click on any AI dialog button to WriteActivity.onAiDialogButtonClick, passing the
 * mode, dialog, views and model given at construction along with the clicked view. The listener
 * keeps no state beyond those constructor values, so one instance can serve several buttons.
 */
package com.renrolin.simplenotepad.activities

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.ai.client.generativeai.GenerativeModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator

class AiDialogClickListener(
    private val mode: Int,
    private val dialog: AlertDialog,
    private val activity: WriteActivity,
    private val useTitleButton: MaterialButton,
    private val cancelButton: MaterialButton,
    private val aiProgress: CircularProgressIndicator,
    private val contentTextView: TextView,
    private val generatingTextView: TextView,
    private val resultCard: MaterialCardView,
    private val summarizeButton: MaterialButton,
    private val secondaryButton: MaterialButton,
    private val model: GenerativeModel
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The clicked view is passed last so the shared handler can tell which button fired.
        WriteActivity.onAiDialogButtonClick(
            mode,
            dialog,
            activity,
            useTitleButton,
            cancelButton,
            aiProgress,
            contentTextView,
            generatingTextView,
            resultCard,
            summarizeButton,
            secondaryButton,
            model,
            view
        )
    }
}
