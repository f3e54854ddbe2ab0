/*
 * Callback interface that reports a clicked category item by its position.
 */
package com.renrolin.simplenotepad.interfaces

interface CategoriesHomeItemClickListener {
    fun onCategoriesHomeItemClick(position:Int)
}
