/*
 * Displays deleted notes in a RecyclerView using the same item_note row layout and the same
 * styling rules as the main notes list. onCreateViewHolder inflates a row and ItemHolder caches
 * its views. onBindViewHolder then applies the font and size read from sharedPrefValues, plus the
 * category colour, title, note body, pin icon and creation time. Only plain taps are handled: the
 * row index and card view go to the recycle-bin listener. removeItem keeps the mutable list and
 * the shown rows aligned.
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
import com.renrolin.simplenotepad.interfaces.RecycleBinNotesItemClickListener
import com.google.android.material.card.MaterialCardView

import java.text.SimpleDateFormat

class RecyclerAdapterRecycleBin(
    val activity: Activity,
    val list: MutableList<DataItemNote>,
    val recycleBinnoteClickListener: RecycleBinNotesItemClickListener,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once when the adapter is built; the !! throws if the font cannot be loaded.
     */
    var typeFace: Typeface = ResourcesCompat.getFont(activity, sharedPrefValues.fontname)!! // Sets font style form selected font of notes text
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_note, parent, false)
        return ItemHolder(view)
    }

    /**
     * The rows reuse item_note, so every visibility and size is set on each bind to clear state
     * left from earlier items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemHolder

        // Reads the item once for most fields; the pin check below indexes the list directly,
        // which gives the same element.
        val dataItem = list[position]
        holder.noteContentTextview.typeface = (typeFace)
        holder.timeTextview.typeface = (typeFace)
        holder.titleContentTextview.setTypeface(typeFace, Typeface.BOLD)

        // Values 0, 1 and 2 map to body/title sizes 12/14, 14/16 and 18/20, with the time always
        // at 10. Other values change nothing.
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
        holder.categoryIndicator.setBackgroundColor(backgroundColorSelector(dataItem.categoryContent))

        if (dataItem.titleContent == "") {
            holder.titleContentTextview.visibility = View.GONE
        } else {
            holder.titleContentTextview.text = dataItem.titleContent
            holder.titleContentTextview.visibility = View.VISIBLE
        }

        // The pin icon is visible only when pinned is 1 or 3.
        if (list[position].pinned == 1 || list[position].pinned == 3) {
            holder.pinImageview.visibility = View.VISIBLE
        } else {
            holder.pinImageview.visibility = View.GONE
        }

        if (dataItem.noteContent == "") {
            holder.noteContentTextview.visibility = View.GONE
        } else {
            holder.noteContentTextview.text = dataItem.noteContent
            holder.noteContentTextview.visibility = View.VISIBLE
        }


        // Builds a new formatter on each bind; the pattern gives the day, month, weekday and
        // 12-hour time with AM/PM.
        val sdf = SimpleDateFormat("dd MMM, EEEE hh:mm aa") // Time stamp of note
        val resultdate = dataItem.createdTime
        val timestamp = sdf.format(resultdate)
        holder.timeTextview.text = timestamp

        // The card is passed along with the index, so the listener can anchor UI to this row. No
        // long-press handler is set here.
        holder.itemcard.setOnClickListener{
            recycleBinnoteClickListener.onRecycleBinNoteClick(position, holder.itemcard)
        }
    }

    class ItemHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val itemcard: MaterialCardView = ItemView.findViewById(R.id.itemcard)
        val itemcardRelativelayout: RelativeLayout = ItemView.findViewById(R.id.itemcardRelativelayout)
        val categoryIndicator: RelativeLayout = ItemView.findViewById(R.id.categoryIndicator)
        val titleContentTextview: TextView = ItemView.findViewById(R.id.titleContentTextview)
        val noteContentTextview: TextView = ItemView.findViewById(R.id.noteContentTextview)
        val timeTextview: TextView = ItemView.findViewById(R.id.timeTextview)
        val pinImageview: ImageView = ItemView.findViewById(R.id.pinImageview)
    }

    /**
     * Ignores invalid indices. After a removal, every row from that index to the end is rebound so
     * that the positions captured in the click lambdas match the list again.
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
