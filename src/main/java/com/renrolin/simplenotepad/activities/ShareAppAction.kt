/*
 * Builds a plain-text share message from the localized share_message string plus a fixed line of
 * text. It sends the message through ACTION_SEND wrapped in a chooser titled with share_via, so
 * the user picks the target app each time.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent

import com.renrolin.simplenotepad.R

class ShareAppAction(private val settingsActivity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        val share = settingsActivity.getString(R.string.share_message) +
                " \n https://play.google.com/store/apps/details?id=com.renrolin.simplenotepad"
        val sendintent = Intent(Intent.ACTION_SEND)
        sendintent.type = "text/plain"
        sendintent.putExtra(Intent.EXTRA_TEXT, share)
        settingsActivity.startActivity(
            Intent.createChooser(sendintent, settingsActivity.getString(R.string.share_via))
        )
    }
}
