/*
 * Shows a three-column cascading picker over nested string lists, where option1 feeds the root
 * column, option2[i] the middle one and option3[i][j] the right one. Three mutable lists are
 * shared with three OptionSelectorAdapters and refilled in place, then redrawn, as higher levels
 * are picked. A click at one level rebuilds the next level, clears the deeper selections and
 * disables confirm. Only a third-level pick writes the full "a-b-c" label and enables confirm,
 * which passes the three adapter positions to selectCallback and dismisses.
 */
package com.lanvifen.wisdomclassstu.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.OptionSelectorAdapter
import java.util.ArrayList

/**
 * selectedPosition holds three indices, and a value of -1 or lower means that level starts
 * unselected; for example [1,0,-1] opens with option1[1] and option2[1][0] selected, the right
 * column filled but unpicked, and confirm disabled.
 */
class OptionSelectorDialog(context: Context,
    private val option1: ArrayList<String>,
    private val option2: ArrayList<ArrayList<String>>,
    private val option3: ArrayList<ArrayList<ArrayList<String>>>, private val selectedPosition: Array<Int>,private val selectCallback: (first: Int, second: Int, third: Int) -> Unit):Dialog(context, R.style.CommonAlertDialog){
    init {
        setContentView(R.layout.dialog_option_selector)

        var secondAdapter:OptionSelectorAdapter
        val confirmBtn = findViewById<TextView>(R.id.option_selector_tv_confirm)
        var thirdAdapter: OptionSelectorAdapter

        // Confirm stays off until a third-level item is selected, either by the preselection below
        // or by a click.
        confirmBtn.isEnabled = false
        // A clickable view consumes the touches that land on it, so the blocker keeps them from
        // reaching the views underneath.
        findViewById<View>(R.id.option_selector_view_blocker).isFocusable = true
        findViewById<View>(R.id.option_selector_view_blocker).isClickable = true

        findViewById<RecyclerView>(R.id.option_selector_rv_root).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.option_selector_rv_sub1).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.option_selector_rv_sub2).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // These lists are handed to the adapters once and never swapped; replaceList mutates them
        // in place, so each adapter keeps its reference and only needs a refresh.
        val firstData = ArrayList<String>()
        val secondData = ArrayList<String>()
        val thirdData = ArrayList<String>()

        replaceList(firstData, option1)
        val firstAdapter = OptionSelectorAdapter(firstData)
        secondAdapter = OptionSelectorAdapter(secondData)
        thirdAdapter = OptionSelectorAdapter(thirdData)

        findViewById<RecyclerView>(R.id.option_selector_rv_root).adapter = firstAdapter
        findViewById<RecyclerView>(R.id.option_selector_rv_sub1).adapter = secondAdapter
        findViewById<RecyclerView>(R.id.option_selector_rv_sub2).adapter = thirdAdapter

        // Preselection runs level by level, and the second and third blocks read firstAdapter's
        // selection, so they rely on the earlier entries being set too.
        if(selectedPosition[0]>-1){
            firstAdapter.setSelectedPosition(selectedPosition[0])
            showSecondLevel(selectedPosition[0], secondData, secondAdapter)
            findViewById<RecyclerView>(R.id.option_selector_rv_root).scrollToPosition(selectedPosition[0])
        }

        if(selectedPosition[1]>-1){
            secondAdapter.setSelectedPosition(selectedPosition[1])
            showThirdLevel(firstAdapter, selectedPosition[1], thirdData, thirdAdapter)
            findViewById<RecyclerView>(R.id.option_selector_rv_sub1).scrollToPosition(selectedPosition[1])
        }

        if(selectedPosition[2]>-1){
            thirdAdapter.setSelectedPosition(selectedPosition[2])
            findViewById<RecyclerView>(R.id.option_selector_rv_sub2).scrollToPosition(selectedPosition[2])
            // Builds the full path label from the restored indices, the same way the third-level
            // click does.
            findViewById<TextView>(R.id.option_selector_tv_location).text = option1[firstAdapter.selectedPosition] + "-" +
                    option2[firstAdapter.selectedPosition][secondAdapter.selectedPosition] + "-" +
                    option3[firstAdapter.selectedPosition][secondAdapter.selectedPosition][selectedPosition[2]]
            confirmBtn.isEnabled = true
        }

        // Picking a root item refills the middle column, hides the right one and clears both
        // deeper selections, so indices from another branch cannot reach the callback.
        firstAdapter.setItemClickListener({position: Int ->
            showSecondLevel(position, secondData, secondAdapter)
            findViewById<RecyclerView>(R.id.option_selector_rv_sub2).visibility = View.GONE
            confirmBtn.isEnabled = false
            secondAdapter.clearSelection()
            findViewById<RecyclerView>(R.id.option_selector_rv_sub1).smoothScrollToPosition(0)
            thirdAdapter.clearSelection()
            findViewById<RecyclerView>(R.id.option_selector_rv_sub2).smoothScrollToPosition(0)
        })

        secondAdapter.setItemClickListener({position: Int ->
            if(firstAdapter.selectedPosition < 0) return@setItemClickListener
            showThirdLevel(firstAdapter, position, thirdData, thirdAdapter)
            confirmBtn.isEnabled = false
            thirdAdapter.clearSelection()
            findViewById<RecyclerView>(R.id.option_selector_rv_sub2).smoothScrollToPosition(0)
        })

        // Both earlier levels must be selected before a third index is used to build the label.
        thirdAdapter.setItemClickListener({position: Int ->

            if(firstAdapter.selectedPosition < 0 || secondAdapter.selectedPosition < 0) return@setItemClickListener

            findViewById<TextView>(R.id.option_selector_tv_location).text = option1[firstAdapter.selectedPosition] + "-" +
                    option2[firstAdapter.selectedPosition][secondAdapter.selectedPosition] + "-" +
                    option3[firstAdapter.selectedPosition][secondAdapter.selectedPosition][position]

            confirmBtn.isEnabled = true

        })

        findViewById<TextView>(R.id.option_selector_tv_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.option_selector_tv_confirm).setOnClickListener {
            // The positions index option1, option2[first] and option3[first][second] respectively.
            selectCallback(firstAdapter.selectedPosition, secondAdapter.selectedPosition, thirdAdapter.selectedPosition)
            dismiss()
        }
    }

    /**
     * Overwrites list in place with a copy of items.
     */
    private fun replaceList(list: ArrayList<String>, items: ArrayList<String>) {
        if (!list.isEmpty()) {
            list.clear()
        }
        list.addAll(items)
    }

    /**
     * Sets the label to option1[firstIndex] and fills list with option2[firstIndex].
     */
    private fun showSecondLevel(firstIndex: Int, list: ArrayList<String>, adapter: OptionSelectorAdapter) {
        // Resets the label to just the root name, replacing any longer path shown before.
        findViewById<TextView>(R.id.option_selector_tv_location).text= option1[firstIndex]
        findViewById<ViewGroup>(R.id.option_selector_rv_sub1).visibility = View.VISIBLE
        replaceList(list, option2[firstIndex])
        adapter.refresh()
    }

    /**
     * Reads the first index from firstAdapter, so a first-level selection must already exist. The
     * label becomes "first-second".
     */
    private fun showThirdLevel(firstAdapter: OptionSelectorAdapter, secondIndex: Int, list: ArrayList<String>, adapter: OptionSelectorAdapter) {
        // For first 0 and second 2, the label reads option1[0] + "-" + option2[0][2].
        findViewById<TextView>(R.id.option_selector_tv_location).text= option1[firstAdapter.selectedPosition] + "-" + option2[firstAdapter.selectedPosition][secondIndex]
        findViewById<ViewGroup>(R.id.option_selector_rv_sub2).visibility = View.VISIBLE
        replaceList(list, option3[firstAdapter.selectedPosition][secondIndex])
        adapter.refresh()
    }

}

/** The adapter's selection read as a property, and its full redraw, as this dialog uses them. */
private val OptionSelectorAdapter.selectedPosition: Int
    get() = getSelectedPosition()

/**
 * The whole list content is replaced at once, so a full data-set change is signalled instead of
 * per-item updates.
 */
private fun OptionSelectorAdapter.refresh() = notifyDataSetChanged()
