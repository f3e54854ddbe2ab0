/*
 * Handles the Done key in the add-category field. A free user at five or more categories is sent
 * to PurchaseActivity; a blank name only shows a toast and leaves the dialog open; otherwise the
 * typed name and a color derived from it are written to the activity's category card and the
 * dialog closes.
 */
package com.renrolin.simplenotepad.activities

import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.functions.backgroundColorSelector
import com.renrolin.simplenotepad.functions.sharedPrefValues

class CategoryEditorActionListener(
    private val activity: WriteActivity,
    private val addCategoryEditText: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The limit check runs first, so a free user at the limit is sent to purchase even
            // with an empty field.
            if (activity.categoriesList.size >= 5 && sharedPrefValues.premiumuser == 0) {
                Toast.makeText(activity, activity.getString(R.string.please_upgrade_to_add_categories), Toast.LENGTH_SHORT).show()
                activity.startActivity(Intent(activity, PurchaseActivity::class.java))
                activity.categoryDialog.dismiss()
            } else if(addCategoryEditText.text.toString().isBlank()) {
                Toast.makeText(activity, activity.getString(R.string.please_type_category_name), Toast.LENGTH_SHORT).show()
            } else {
                // The name is stored untrimmed, even though the blank check above ignores
                // whitespace.
                activity.categoryContentTextview.text = addCategoryEditText.text.toString()
                activity.categorycard.setCardBackgroundColor(backgroundColorSelector(addCategoryEditText.text.toString()))
                activity.categoryDialog.dismiss()
            }
            // Done is consumed in every branch; all other actions return false and keep their
            // default handling.
            return true
        }
        return false
    }
}
