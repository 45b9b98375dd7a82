/*
 * Base adapter holding one optional row-click callback that takes an item index; subclasses read
 * it and call it from their bindings.
 */
package com.lanvifen.wisdomclassstu.act.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class ItemClickAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {

    private var clickListener: ((Int) -> Unit)? = null

    protected val itemClickListener: ((Int) -> Unit)?
        get() = clickListener

    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        clickListener = listener
    }

}
