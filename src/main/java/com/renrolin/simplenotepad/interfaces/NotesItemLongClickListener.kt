/*
 * Callback for a long press on a note, with its position and card.
 */
package com.renrolin.simplenotepad.interfaces

import com.google.android.material.card.MaterialCardView

interface NotesItemLongClickListener {
    fun onNoteLongClick(position:Int, itemcard: MaterialCardView)
}
