/*
 * Shows the flag ranking as a vertical list, using the view model owned by the hosting
 * WisdomOnClassFlagsAct, so this fragment and the activity share one instance and its state.
 * onCreateView binds that view model to the layout, and observeRankData swaps in a new adapter
 * each time the rank list LiveData changes. observeRankData reads the lateinit viewModel, so it
 * must run only after onCreateView has assigned it.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.binding.FlagRankFragBinding
import com.lanvifen.wisdomclassstu.models.beans.OnClassFlagRankBean
import kotlinx.android.synthetic.main.frag_flags_rank.*

class FlagRankFragment : BaseFragment() {

    companion object {
        fun newInstance() = FlagRankFragment()
    }

    override fun getLayoutId(): Int = R.layout.frag_flags_rank

    private lateinit var viewModel: FlagRankViewModel

    override fun setupRecyclerView(context: Context) {
        flag_rank_rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent and attachToRoot false, so the returned root is attached by the
        // fragment machinery rather than here.
        val binding = DataBindingUtil.inflate<FlagRankFragBinding>(inflater, getLayoutId(), null, false)
        // The cast throws if the fragment is hosted by any other activity.
        viewModel = (activity as WisdomOnClassFlagsAct).obtainViewModel()
        binding.viewModel = viewModel
        return binding.root
    }

    override fun observeRankData(context: Context) {
        // A null list is ignored; every non-null list builds a fresh FlagRankAdapter instead of
        // updating the existing one.
        viewModel.rankList.observe(this, object : Observer<ArrayList<OnClassFlagRankBean>> {
            override fun onChanged(ranks: ArrayList<OnClassFlagRankBean>?) {
                ranks?.let { list ->
                    flag_rank_rv.adapter = FlagRankAdapter(list)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
