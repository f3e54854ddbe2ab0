/*
 * Shows category cards like the plain category list, but marks the category equal to
 * sharedPrefValues.homeCategory with a card stroke. A tap on a different category stores it as the
 * new home and rebinds every item so that only the new home keeps the stroke. Every tap is then
 * reported to CategoriesHomeItemClickListener by position. Font and text size follow the
 * sharedPrefValues settings, mapping 0, 1 and 2 to 12, 14 and 18.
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
import com.renrolin.simplenotepad.interfaces.CategoriesHomeItemClickListener
import com.google.android.material.card.MaterialCardView

class RecyclerAdapterCategoriesHome(
    val activity: Activity,
    val list: ArrayList<String>,
    val categoriesHomeItemClickListener: CategoriesHomeItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The typeface is resolved once per adapter, and !! throws at construction if no font comes
     * back.
     */
    var typeFace:Typeface = ResourcesCompat.getFont(activity, sharedPrefValues.fontname)!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_category_home, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemHolder
        holder.categoryContentTextviewItem.text = list[position]
        holder.categoryContentTextviewItem.typeface = typeFace
        if(sharedPrefValues.fontsize == 0 ) {
            holder.categoryContentTextviewItem.setTextSize(12f)
        }else if(sharedPrefValues.fontsize == 1) {
            holder.categoryContentTextviewItem.setTextSize(14f)
        }else if(sharedPrefValues.fontsize == 2) {
            holder.categoryContentTextviewItem.setTextSize(18f)
        }
        // Highlight the category currently chosen as home
        if(sharedPrefValues.homeCategory == list[position]) {
            // The stroke width is in pixels, and the other branch resets it to 0 because recycled
            // holders keep their last stroke.
            holder.categorycardItem.setStrokeWidth(7)

        }else {
            holder.categorycardItem.setStrokeWidth(0)
        }
        holder.categorycardItem.setCardBackgroundColor(backgroundColorSelector(list[position]))
        holder.categorycardItem.setOnClickListener {
            // Tapping the current home skips the rebinding but still reaches the listener below.
            if(sharedPrefValues.homeCategory != list[position]) {
                sharedPrefValues.homeCategory = list[position]
                // Every row is rebound so that the old home loses its stroke. For example, with
                // the list [A, B, C] and A as home, tapping C sets home to C, and rebinding
                // removes A's stroke and draws C's.
                for (i in list.indices) {
                    notifyItemChanged(i)
                }
            }

            categoriesHomeItemClickListener.onCategoriesHomeItemClick(position)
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
