/*
 * Shows the pickable word choices in a grid and reports taps through itemClickListener, passing
 * the position and the tapped view. The caller keeps one adapter and pushes each new state through
 * updateItems. updateItems writes into the same mutable list the adapter was built with and then
 * rebinds every cell.
 */
package app.obsario.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resource.LayoutRes
import app.resource.ViewIds
import app.workdata.WorkDataChoiceGridItem
import com.lanvifen.worklib.widget.FocusTextView

class ChoiceGridAdapter(private val mList: ArrayList<WorkDataChoiceGridItem>, private val portrait: Boolean) : RecyclerView.Adapter<ChoiceGridAdapter.ChoiceViewHolder>() {
    class ChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Optional callback; while it is null, taps do nothing.
     */
    var itemClickListener: ((Int, View) -> Unit)? = null

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val choiceText = holder.itemView.findViewById<FocusTextView>(ViewIds.rvitem_choice_tv_content)

        // 绑定点击事件
        choiceText.setOnClickListener {
            itemClickListener?.invoke(position, choiceText)
        }
        choiceText.text = mList[position].text
        // A disabled view does not fire its click listener, so items marked not clickable never
        // reach itemClickListener.
        choiceText.isEnabled = mList[position].clickable
        choiceText.visibility = if (mList[position].visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        if (portrait) {
            val item = LayoutInflater.from(parent.context).inflate(LayoutRes.item_choice_grid_portrait, parent, false)
            return ChoiceViewHolder(item)
        } else {
            val item = LayoutInflater.from(parent.context).inflate(LayoutRes.item_choice_grid, parent, false)
            return ChoiceViewHolder(item)
        }

    }

    /**
     * Copies entries index by index where equals reports a difference, so newList must not be
     * longer than the held list. notifyDataSetChanged then rebinds every cell.
     */
    fun updateItems(newList: List<WorkDataChoiceGridItem>) {
        for (i in newList.indices) {
            if (newList[i] != mList[i]) {
                mList[i] = newList[i]
            }
        }

        notifyDataSetChanged()
    }



}
