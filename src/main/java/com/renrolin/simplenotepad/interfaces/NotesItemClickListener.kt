/*
 * Callback interface that reports a clicked note by its position.
 */
package com.renrolin.simplenotepad.interfaces

interface NotesItemClickListener {
    fun onNoteClick(position:Int)
}
