/*
 * Displays the main list of notes in a RecyclerView. Each row is inflated from item_note, its
 * views are cached in ItemHolder, and onBindViewHolder fills them from the DataItemNote at that
 * index. Styling comes from sharedPrefValues: the font is loaded once when the adapter is built,
 * while the size choice is read again on every bind. Taps and long presses are passed on with the
 * row index to the two listener interfaces. removeItem keeps the mutable list and the shown rows
 * in step.
 */
package com.renrolin.simplenotepad.adapters

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.datamodels.DataItemNote
import com.renrolin.simplenotepad.functions.backgroundColorSelector
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.NotesItemClickListener
import com.renrolin.simplenotepad.interfaces.NotesItemLongClickListener
import com.google.android.material.card.MaterialCardView

import java.text.SimpleDateFormat

class RecyclerAdapterNotes(val activity: Activity, val list: MutableList<DataItemNote>
                            ,val noteClickListener: NotesItemClickListener
                            ,val notelongClickListener: NotesItemLongClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Loaded once at construction, so a later font change only shows in a new adapter; the !!
     * throws if getFont returns null.
     */
    var typeFace: Typeface = ResourcesCompat.getFont(activity, sharedPrefValues.fontname)!! // Sets font style form selected font of notes text

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_note, parent,false)
        return ItemHolder(view)
    }

    /**
     * Looks up each child view once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    class ItemHolder(ItemView:View):RecyclerView.ViewHolder(ItemView) {
        val itemcard: MaterialCardView = ItemView.findViewById(R.id.itemcard)
        val itemcardRelativelayout : RelativeLayout = ItemView.findViewById(R.id.itemcardRelativelayout)
        val categoryIndicator : RelativeLayout = ItemView.findViewById(R.id.categoryIndicator)
        val titleContentTextview : TextView = ItemView.findViewById(R.id.titleContentTextview)
        val noteContentTextview: TextView = ItemView.findViewById(R.id.noteContentTextview)
        val timeTextview : TextView = ItemView.findViewById(R.id.timeTextview)
        val pinImageview : ImageView = ItemView.findViewById(R.id.pinImageview)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemHolder

        holder.noteContentTextview.typeface = (typeFace)
        holder.timeTextview.typeface = (typeFace)
        holder.titleContentTextview.setTypeface(typeFace, Typeface.BOLD)

        // Only 0, 1 and 2 set sizes. Any other value leaves the sizes a recycled row already had.
        if (sharedPrefValues.fontsize == 0){ //Set font size for texts
            holder.noteContentTextview.textSize = 12F
            holder.titleContentTextview.textSize = 14F
            holder.timeTextview.textSize = 10F
        }else if (sharedPrefValues.fontsize == 1){
            holder.noteContentTextview.textSize = 14F
            holder.titleContentTextview.textSize = 16F
            holder.timeTextview.textSize = 10F
        }else if (sharedPrefValues.fontsize == 2){
            holder.noteContentTextview.textSize = 18F
            holder.titleContentTextview.textSize = 20F
            holder.timeTextview.textSize = 10F
        }

        //color selector for setting background
        holder.categoryIndicator.setBackgroundColor(backgroundColorSelector(list[position].categoryContent))

        // An empty title hides the view instead of leaving a blank gap. Visibility is set in both
        // branches because recycled rows keep their old state.
        if (list[position].titleContent == ""){
            holder.titleContentTextview.visibility = View.GONE
        }else{
            holder.titleContentTextview.text = list[position].titleContent
            holder.titleContentTextview.visibility = View.VISIBLE
        }

        // The pin icon shows only for pinned values 1 and 3.
        if(list[position].pinned == 1 || list[position].pinned == 3){
            holder.pinImageview.visibility = View.VISIBLE
        }else{
            holder.pinImageview.visibility = View.GONE
        }

        if (list[position].noteContent == ""){
            holder.noteContentTextview.visibility = View.GONE
        }else{
            holder.noteContentTextview.text = list[position].noteContent
            holder.noteContentTextview.visibility = View.VISIBLE
        }


        // Shows the day, short month and full weekday, then 12-hour time with an AM/PM marker, in
        // the default locale.
        val sdf = SimpleDateFormat("dd MMM, EEEE hh:mm aa") // Time stamp of note
        val resultdate = list[position].createdTime
        val timestamp = sdf.format(resultdate)
        holder.timeTextview.text = timestamp

        // Returning true consumes the long press, so no ordinary click fires after it.
        holder.itemcard.setOnLongClickListener{
            // The position is the one captured at bind time; removeItem rebinds shifted rows so it
            // stays current.
            notelongClickListener.onNoteLongClick(position, holder.itemcard)
            return@setOnLongClickListener true
        }

        holder.itemcard.setOnClickListener{
            noteClickListener.onNoteClick(position)
        }
    }
    /**
     * Out-of-range positions are ignored. Removing index 1 from five notes leaves four, so rows 1
     * to 3 are rebound and their click lambdas capture the new indices.
     */
    fun removeItem(position: Int) {
        if (position >= 0 && position < list.size) {
            list.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, list.size - position)
        }
    }

    override fun getItemCount() = list.size
}
