/*
 * Inflates frag_locate_area through data binding and binds it to the LocateAreaViewModel obtained
 * from the host LocateAreaActivity. Each time the view model's countyList emits, a fresh adapter
 * is built and attached to the grid. A tap forwards the click value to viewModel.selectCounty.
 * observeViewModel reads the lateinit viewModel, so onCreateView must have run first or it throws.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.LocateCountyAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.binding.LocateAreaBinding
import com.lanvifen.wisdomclassstu.models.beans.LoginCountyBean
import kotlinx.android.synthetic.main.frag_locate_area.*

class LocateAreaFragment : BaseFragment() {

    companion object {
        fun newInstance() = LocateAreaFragment()
    }

    override fun getLayoutId() = R.layout.frag_locate_area

    override fun initRecyclerView(context: Context) {
        // Only the layout manager is set here; the adapter arrives later from the countyList
        // observer.
        locate_area_rv_county.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.HORIZONTAL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<LocateAreaBinding>(inflater, getLayoutId(), null, false)
        // The host must be a LocateAreaActivity, or this cast throws.
        viewModel = (activity as LocateAreaActivity).obtainViewModel()
        binding.viewModel = viewModel
        return binding.root
    }

    private lateinit var viewModel: LocateAreaViewModel

    override fun observeViewModel(context: Context) {
        viewModel.countyList.observe(this, Observer<ArrayList<LoginCountyBean>> {
            // Null emissions are ignored, so the previous adapter stays attached.
            it?.let {
                // A new adapter per emission avoids needing a notify call on the old one.
                val adapter = LocateCountyAdapter(it)
                adapter.setItemClickListener {
                    // The click value is the same kind CountyFragment uses as a list index.
                    viewModel.selectCounty(it)
                }
                locate_area_rv_county.adapter = adapter
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
