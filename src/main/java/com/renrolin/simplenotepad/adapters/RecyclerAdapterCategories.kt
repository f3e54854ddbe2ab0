/*
 * Lists category names as coloured cards and reports taps by list position to a
 * CategoriesItemClickListener. Each card's text uses the font and size settings held in
 * sharedPrefValues, and its background colour comes from backgroundColorSelector applied to the
 * name. The typeface is resolved once, when the adapter is built.
 */
package com.renrolin.simplenotepad.adapters

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.functions.backgroundColorSelector
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.renrolin.simplenotepad.interfaces.CategoriesItemClickListener
import com.google.android.material.card.MaterialCardView

class RecyclerAdapterCategories(
    val activity: Activity,
    val list: ArrayList<String>,
    val itemClickListener: CategoriesItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The font is resolved once from sharedPrefValues.fontname, so a later font change needs a new
     * adapter. The !! turns a null result into an exception at construction.
     */
    var typeFace:Typeface = ResourcesCompat.getFont(activity, sharedPrefValues.fontname)!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemHolder
        holder.categoryContentTextviewItem.text = list[position]
        holder.categoryContentTextviewItem.typeface = typeFace
        // The setting maps 0 to 12, 1 to 14 and 2 to 18, in scaled pixels. Any other value leaves
        // whatever size the recycled view already had.
        if(sharedPrefValues.fontsize == 0 ) {
            holder.categoryContentTextviewItem.setTextSize(12f)
        }else if(sharedPrefValues.fontsize == 1) {
            holder.categoryContentTextviewItem.setTextSize(14f)
        }else if(sharedPrefValues.fontsize == 2) {
            holder.categoryContentTextviewItem.setTextSize(18f)
        }
        holder.categorycardItem.setCardBackgroundColor(backgroundColorSelector(list[position]))
        holder.categorycardItem.setOnClickListener {
            // The position captured at bind time is passed on, and the listener must map it back
            // into its own list.
            itemClickListener.onItemClick(position)
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categorycardItem: MaterialCardView = itemView.findViewById(R.id.categorycardItem)
        val categoryContentTextviewItem: TextView = itemView.findViewById(R.id.categoryContentTextviewItem)
    }
}
