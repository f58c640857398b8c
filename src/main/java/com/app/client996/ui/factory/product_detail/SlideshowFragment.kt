/*
 * Renders one entry of a product media slideshow: an image loaded by Glide into a zoomable
 * PhotoView, or a video that plays in a VideoView and restarts when it ends. newInstance packs the
 * entry, a caption string, two ids, a VIP flag and a mode into the arguments bundle, and onCreate
 * reads them back under the same keys. onViewCreated then picks a branch by the entry's type
 * string. Video playback follows the fragment's visibility hint: the prepared listener starts only
 * when the page is visible, and setUserVisibleHint starts playback or drops focus as the page is
 * shown or hidden.
 */
package com.app.client996.ui.factory.product_detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.app.client996.R
import com.app.client996.data.model.main.File
import com.app.client996.ui.factory.full_screen.FullScreenProductActivity
import com.app.client996.utils.DETAIL
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.visible
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

class SlideshowFragment : Fragment() {
    private var item: File? = null
    private lateinit var count: String
    private var is_vip: Boolean = false
    /**
     * Starts as DETAIL but is always replaced from the arguments in onCreate; only DETAIL makes an
     * image open the full-screen view.
     */
    private var type = DETAIL
    private var manufactureId: Int = 1
    private var productId: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys must match those written by newInstance; count and type are forced non-null, so a
        // fragment built without them throws here.
        item = requireArguments().getSerializable("item") as File
        count = requireArguments().getString("count")!!
        type = requireArguments().getString("type")!!
        is_vip = requireArguments().getBoolean("is_vip")
        manufactureId = requireArguments().getInt("manufactureId")
        productId = requireArguments().getInt("productId")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.photo_view_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.count).text = count
        // Any type other than "image" or "video" leaves the three media views as the layout sets
        // them, with only the caption filled.
        when (item!!.type) {
            "image" -> {
                Glide.with(requireContext()).load(item!!.file)
                    .into(requireView().findViewById<PhotoView>(R.id.photo_view))
                requireView().findViewById<PhotoView>(R.id.photo_view).visible()
                requireView().findViewById<ProgressBar>(R.id.progress).gone()
                requireView().findViewById<VideoView>(R.id.video_view).gone()

                // In any other mode the image gets no click listener and only zooms in place.
                if (type == DETAIL) {
                    requireView().findViewById<PhotoView>(R.id.photo_view).setOnClickListener {
                        val intent = Intent(this.context, FullScreenProductActivity::class.java)
                        intent.putExtra("manufacture_id", manufactureId)
                        intent.putExtra("product_id", productId)
                        intent.putExtra("is_vip", is_vip)
                        context?.startActivity(intent)
                    }
                }
            }
            "video" -> {
                requireView().findViewById<PhotoView>(R.id.photo_view).gone()
                requireView().findViewById<VideoView>(R.id.video_view).visible()
                // The spinner stays up until the prepared listener below hides it.
                requireView().findViewById<ProgressBar>(R.id.progress).visible()

                requireView().findViewById<VideoView>(R.id.video_view)
                    .setVideoURI(Uri.parse(item!!.file))
                requireView().findViewById<VideoView>(R.id.video_view)
                    .setOnPreparedListener { mp ->
                        Log.e("TAG", "IsVisible - $userVisibleHint")
                        requireView().findViewById<ProgressBar>(R.id.progress).gone()
                        // If the page is off screen when the video becomes ready, playback waits
                        // for setUserVisibleHint(true).
                        if (userVisibleHint) {
                            requireView().findViewById<VideoView>(R.id.video_view).requestFocus(0)
                            requireView().findViewById<VideoView>(R.id.video_view).start()
                        }
                    }
                // Restarting on completion makes the video loop for as long as the view exists.
                requireView().findViewById<VideoView>(R.id.video_view)
                    .setOnCompletionListener { mp ->
                        requireView().findViewById<VideoView>(R.id.video_view).requestFocus(0)
                        requireView().findViewById<VideoView>(R.id.video_view).start()
                    }
                requireView().findViewById<VideoView>(R.id.video_view).setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        requireView().findViewById<VideoView>(R.id.video_view).requestFocus(0)
                        requireView().findViewById<VideoView>(R.id.video_view).start()
                    } else {
                        requireView().findViewById<VideoView>(R.id.video_view).pause()
                        requireView().findViewById<VideoView>(R.id.video_view).clearFocus()
                        // Assigning the hint also runs the override below, which clears focus
                        // again and stores false for the prepared listener.
                        userVisibleHint = false
                    }
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Images ignore visibility changes; a null entry compares unequal and is skipped too.
        if (item?.type == "video") {
            Log.e("TAG", "VisibleHint - $isVisibleToUser")
            if (isVisibleToUser) {
                requireView().findViewById<VideoView>(R.id.video_view).requestFocus(0)
                requireView().findViewById<VideoView>(R.id.video_view).start()
            } else
                requireView().findViewById<VideoView>(R.id.video_view).clearFocus()
        }
        // The base call stores the new hint, which the prepared listener reads later.
        super.setUserVisibleHint(isVisibleToUser)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            item: File,
            count: String,
            manufactureId: Int,
            productId: Int,
            is_vip: Boolean,
            type: String
        ): SlideshowFragment? {
            val fragment = SlideshowFragment()
            val args = Bundle()
            // These keys are the ones read back in onCreate; the File entry travels as a
            // Serializable.
            args.putSerializable("item", item)
            args.putString("count", count)
            args.putInt("manufactureId", manufactureId)
            args.putInt("productId", productId)
            args.putBoolean("is_vip", is_vip)
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
