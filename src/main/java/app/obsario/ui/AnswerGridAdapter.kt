/*
 * Shows a read-only grid of answer slots, one FocusTextView cell per WorkDataAnswerGridItem with
 * that item's text. Hidden items stay in the grid as invisible cells. A constructor flag chooses
 * between a portrait and a landscape cell layout, and there is no click handling or update path,
 * so new data needs a new adapter.
 */
package app.obsario.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resource.LayoutRes
import app.resource.ViewIds
import app.workdata.WorkDataAnswerGridItem
import com.lanvifen.worklib.widget.FocusTextView

class AnswerGridAdapter(private val mList: List<WorkDataAnswerGridItem>, private val portrait: Boolean) : RecyclerView.Adapter<AnswerGridAdapter.AnswerViewHolder>() {
    class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val answerText = holder.itemView.findViewById<FocusTextView>(ViewIds.rvitem_answer_tv_content)
        answerText.text = mList[position].text
        // INVISIBLE rather than GONE keeps the cell's space, so the other slots do not shift when
        // one is hidden.
        answerText.visibility = if (mList[position].visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        if (portrait){
            val item = LayoutInflater.from(parent.context).inflate(LayoutRes.item_answer_grid_protrait, parent, false)
            return AnswerViewHolder(item)
        }else{
            val item = LayoutInflater.from(parent.context).inflate(LayoutRes.item_answer_grid, parent, false)
            return AnswerViewHolder(item)
        }
    }
}
