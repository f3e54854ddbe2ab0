/*
 * Callback for a click on a recycle-bin note, with its position and card.
 */
package com.renrolin.simplenotepad.interfaces

import com.google.android.material.card.MaterialCardView

interface RecycleBinNotesItemClickListener {
    fun onRecycleBinNoteClick(position:Int, itemcard: MaterialCardView)
}
