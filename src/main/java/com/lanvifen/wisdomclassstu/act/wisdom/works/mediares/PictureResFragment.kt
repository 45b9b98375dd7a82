/*
 * Shows one image from the URL in the activity-shared view model inside a photo view, with a
 * button that turns it a quarter turn counterclockwise per tap. loadImage attaches a Glide
 * listener that hides the error layout on success and shows it on failure. Tapping the error
 * layout calls loadImage again with the same URL.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.mediares

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import kotlinx.android.synthetic.main.frag_picture_resource.*

class PictureResFragment : BaseFragment() {

    override fun onContextAttached(context: Context) {

    }

    override fun initViews(context: Context) {
        val viewModel = ViewModelProvider(requireActivity()).get(MediaResViewModel::class.java)

        picture_res_btn_rotate.setOnClickListener {
            // Each tap adds -90 degrees to the current rotation, so four taps bring the image back
            // upright.
            picture_res_photoview.setRotationBy(-90F)
        }

        picture_res_photoview.scaleType = ImageView.ScaleType.CENTER_INSIDE
        picture_res_layout_error.setOnClickListener {
            loadImage(viewModel.videoUrl)
        }
        loadImage(viewModel.videoUrl)
    }

    private fun loadImage(url: String) {
        loadImageUrl(requireContext(), url)
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide go on to put the drawable into the photo view.
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    setErrorLayoutVisible(false)
                    return false
                }

                // Returning true tells Glide the failure is handled, so it sets no error drawable
                // on the target and the error layout takes that role.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    setErrorLayoutVisible(true)
                    return true
                }
            }).into(picture_res_photoview)
    }

    private fun setErrorLayoutVisible(visible: Boolean) {
        if (visible) picture_res_layout_error.visibility = View.VISIBLE
        else picture_res_layout_error.visibility = View.GONE
    }


    override fun getLayoutRes() = R.layout.frag_picture_resource
}
