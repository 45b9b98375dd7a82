/*
 * Opens the shared view model's URL in a web view; the URL and the raw-URL flag are set before
 * super.onContextAttached so the base class sees them.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.mediares

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.lanvifen.wisdomclassstu.act.base.BaseWebViewFragment

class WebResFragment : BaseWebViewFragment() {

    override fun onContextAttached(context: Context) {
        val viewModel = ViewModelProvider(requireActivity()).get(MediaResViewModel::class.java)
        arguments?.putString("url", viewModel.videoUrl)
        setUseRawUrl(true)
        setUrl(viewModel.videoUrl)
        super.onContextAttached(context)
    }
}
