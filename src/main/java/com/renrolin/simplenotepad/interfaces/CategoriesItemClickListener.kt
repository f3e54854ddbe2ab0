/*
 * Callback interface that reports a clicked category item by its position.
 */
package com.renrolin.simplenotepad.interfaces

interface CategoriesItemClickListener {
    fun onItemClick(position:Int)
}
