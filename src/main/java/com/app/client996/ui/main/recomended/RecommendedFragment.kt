/*
 * Shows up to eight recommended items as rounded images, on one of two layouts picked by the
 * screen's aspect ratio, over a background image, and opens a product detail screen when an item
 * is tapped. Once the view exists, onViewCreated registers the view-model observers and starts
 * both requests, then wires the click handlers. The success observer stores the latest result list
 * in recommendeds and draws its images. The click handlers read that same list, so a slot's index
 * in setImages matches the item its tap opens.
 */
package com.app.client996.ui.main.recomended

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.app.client996.R
import com.app.client996.data.model.main.File
import com.app.client996.data.model.main.Recommended
import com.app.client996.ui.BaseFragment
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.ui.main.MainViewModel
import com.app.client996.utils.extensions.setRoundedImage
import com.bumptech.glide.Glide
import com.infideap.drawerbehavior.Advance3DDrawerLayout

import org.koin.androidx.viewmodel.ext.android.viewModel

class RecommendedFragment : BaseFragment() {
    private val viewModel : MainViewModel by viewModel()
    /**
     * Read once, when the fragment object is built, from the system display metrics rather than
     * from the hosting window.
     */
    private val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
    /**
     * Height over width, for example 2340 / 1080 ≈ 2.17 picks the large layout, while 1920 / 1080
     * ≈ 1.78 stays under 1.8 and picks the normal one.
     */
    private val ratio = metrics.heightPixels.toFloat() / metrics.widthPixels.toFloat()
    /**
     * Starts empty and is replaced whole by each successful response.
     */
    private var recommendeds = ArrayList<Recommended>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Tall screens get the large layout
        return if (ratio < 1.8f) {
            inflater.inflate(R.layout.fragment_recommended, container, false)
        }else{
            inflater.inflate(R.layout.fragment_recommended_large, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists, because both steps look up views through requireView.
        initViewModels()
        listeners()
    }

    private fun initViewModels(){
        // The result arrives later through successRecommendedLiveData, not as a return value.
        viewModel.getRecommended(1)
        // These observers follow the fragment view's lifecycle, so they go with the view.
        viewModel.loadingVisibility.observe(viewLifecycleOwner, Observer {
            if (it) {
                showDialog()
            } else {
                hideDialog()
            }
        })
        viewModel.successRecommendedLiveData.observe(viewLifecycleOwner, Observer {response ->
            recommendeds = response.results
            response?.let { setImages(it.results) }
        })
        // Glide loads the response's first_image into background_image, bound to the activity.
        viewModel.successBackgroundRecommendedLiveData.observe(viewLifecycleOwner, Observer {response ->
            Glide
                .with(requireActivity())
                .load(response.first_image)
                .into(requireView().findViewById(R.id.background_image))
        })
        // Called after all observers are registered, so its result has an observer waiting.
        viewModel.getRecommendedBackground()
    }

    /**
     * Index 0 goes to img_main and indexes 1 to 7 go to img_1 to img_7. Items past index 7 are
     * skipped. With 5 results, img_main to img_4 are filled and img_5 to img_7 keep whatever they
     * showed before.
     */
    private fun setImages(results: ArrayList<Recommended>){
        for ((i,result) in results.withIndex()){
            when(i){
                0 -> setImage(requireView().findViewById(R.id.img_main), result.files)
                1 -> setImage(requireView().findViewById(R.id.img_1),result.files)
                2 -> setImage(requireView().findViewById(R.id.img_2),result.files)
                3 -> setImage(requireView().findViewById(R.id.img_3),result.files)
                4 -> setImage(requireView().findViewById(R.id.img_4),result.files)
                5 -> setImage(requireView().findViewById(R.id.img_5),result.files)
                6 -> setImage(requireView().findViewById(R.id.img_6),result.files)
                7 -> setImage(requireView().findViewById(R.id.img_7),result.files)
            }
        }
    }

    /**
     * Picks the URL of the last file whose type is "image". For example, files [image a, video b,
     * image c] give c.
     */
    private fun setImage(img : ImageView,files: List<File>){
        var picture = ""
        for (file in files){
            if (file.type == "image"){
                picture = file.file
            }
        }
        // Still called when no file matches, with picture left at its initial value. The corner
        // radius is always 5.
        setRoundedImage(radius = 5,img,picture,requireContext())
    }

    private fun listeners(){
        // Toggles the host activity's drawer_layout at the START edge, closing it if it is open
        // and opening it otherwise.
        requireView().findViewById<ImageView>(R.id.btn_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                    requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                } else {
                    requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
                }
            }
        })
        // Index n is read when the click happens; a slot with no item yet opens nothing.
        requireView().findViewById<ImageView>(R.id.img_main).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(0)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_1).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(1)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_2).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(2)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_3).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(3)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_4).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(4)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_5).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(5)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_6).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(6)?.let { startProductActivity(it) }
            }
        })
        requireView().findViewById<ImageView>(R.id.img_7).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(p0: View?) {
                recommendeds.getOrNull(7)?.let { startProductActivity(it) }
            }
        })
    }

    /**
     * Passes the item's manufacture as manufacture_id and its id as product_id, and always sets
     * is_vip to false.
     */
    private fun startProductActivity(item:Recommended){
        val intent = Intent(context,ProductDetailActivity::class.java)
        intent.putExtra("manufacture_id", item.manufacture)
        intent.putExtra("product_id", item.id)
        intent.putExtra("is_vip", false)
        startActivity(intent)
    }

}
