/*
 * Shows the flag detail tab. It shares one FlagRankViewModel with its host WisdomOnClassFlagsAct
 * and puts a new list adapter in place whenever the view model's detailList changes. The observer
 * reads the viewModel set in onCreateView, so that must run before initActivity, or the lateinit
 * read throws.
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
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.binding.FlagsListBaseBinding
import kotlinx.android.synthetic.main.frag_flags_detail.*

class FlagDetailFragment : BaseFragment() {
    private lateinit var viewModel: FlagRankViewModel

    override fun bindActivity(context: Context) {
        flag_details_rv.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<FlagsListBaseBinding>(inflater, getLayoutId(), null, false)
        // The cast fails if the fragment sits in any other activity. Going through the host gives
        // the same view model instance the activity loads data into.
        val wrapContext = activity as WisdomOnClassFlagsAct
        viewModel = wrapContext.obtainViewModel()
        binding.flagsViewModel = viewModel
        return binding.root
    }

    override fun initActivity(context: Context) {
        viewModel.detailList.observe(this, Observer {
            // Null values are skipped, and each non-null list gets a fresh FlagDetailAdapter
            // rather than an update to the old one.
            it?.let { list ->
                flag_details_rv.adapter = FlagDetailAdapter(list)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.frag_flags_detail

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(): FlagDetailFragment {
            return FlagDetailFragment()
        }
    }
}
