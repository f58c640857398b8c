/*
 * Shows up to eight recommended products over a background image and opens a product's detail
 * screen when its image is tapped. Once the view exists, the fragment asks the shared view model
 * for recommendations (argument 2) and for the background, then observes both results. The
 * paginated list is stored in recommendeds and drawn into fixed image slots, and the background
 * record's second image fills the background view. The slot click listeners read recommendeds only
 * at tap time, so they follow the latest list. The layout is picked from a screen aspect ratio
 * computed once per fragment instance.
 */
package com.app.client996.ui.main.recomended

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import com.app.client996.R
import com.app.client996.data.model.Paginate
import com.app.client996.data.model.main.BackgroundRecommended
import com.app.client996.data.model.main.File
import com.app.client996.data.model.main.Recommended
import com.app.client996.ui.BaseFragment
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.ui.main.MainViewModel
import com.app.client996.utils.extensions.setRoundedImage
import com.bumptech.glide.Glide
import com.infideap.drawerbehavior.Advance3DDrawerLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class Recommended2Fragment : BaseFragment() {

    private val viewModel by viewModel<MainViewModel>()
    /**
     * Replaced as a whole on each list emission, so slot taps always index the newest result.
     */
    private var recommendeds = arrayListOf<Recommended>()
    private val metrics = Resources.getSystem().displayMetrics
    /**
     * Example: a 1080x2340 display gives 2340/1080 ≈ 2.17, so the large layout is used; 1080x1920
     * gives ≈ 1.78, so the standard one is. The width is converted to float so the division is not
     * truncated to an integer.
     */
    private val ratio = metrics.heightPixels / metrics.widthPixels.toFloat()

    // Elongated screens (height/width >= 1.8) get the large layout
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (ratio < 1.8f)  inflater.inflate(R.layout.fragment_recommended, container, false)
        else inflater.inflate(R.layout.fragment_recommended_large, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        listeners()
    }

    private fun initViewModels() {
        // The request is sent before the observers are attached, but LiveData hands an observer
        // the latest value once it becomes active, so a result that arrives early is still
        // delivered.
        viewModel.getRecommended(2)
        // The dialog is shown while the loading flag is true and hidden when it turns false.
        viewModel.loadingVisibility.observe(viewLifecycleOwner, Observer {
            if (it) showDialog() else hideDialog()
        })
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // requireView inside them refers to the current view.
        viewModel.successRecommendedLiveData.observe(viewLifecycleOwner, Observer<Paginate<Recommended>> {
            recommendeds = it.results
            if(it != null){
                setImages(it.results)
            }
        })
        viewModel.successBackgroundRecommendedLiveData.observe(viewLifecycleOwner, Observer<BackgroundRecommended> {
            // Loading is tied to the activity via Glide.with, and the target view is looked up on
            // every emission.
            Glide.with(requireActivity()).load(it.second_image)
                .into(requireView().findViewById<ImageView>(R.id.background_image))
        })
        viewModel.getRecommendedBackground()
    }

    // Only the first eight items have a slot in the layout
    private fun setImages(results: ArrayList<Recommended>) {
        // A list shorter than eight leaves the remaining slots as they were. Items past index 7
        // match no branch and are skipped.
        results.forEachIndexed { index, recommended ->
            when(index){
                0 -> setImage(requireView().findViewById(R.id.img_main), recommended.files)
                1 -> setImage(requireView().findViewById(R.id.img_1), recommended.files)
                2 -> setImage(requireView().findViewById(R.id.img_2), recommended.files)
                3 -> setImage(requireView().findViewById(R.id.img_3), recommended.files)
                4 -> setImage(requireView().findViewById(R.id.img_4), recommended.files)
                5 -> setImage(requireView().findViewById(R.id.img_5), recommended.files)
                6 -> setImage(requireView().findViewById(R.id.img_6), recommended.files)
                7 -> setImage(requireView().findViewById(R.id.img_7), recommended.files)
            }
        }
    }

    // Shows the last file of type "image"
    private fun setImage(img: ImageView, files: List<File>) {
        var str = ""
        // Each matching file overwrites str. For example, files [image A, video, image B] leave
        // str as B.
        files.forEach {
            if(it.type == "image")
                str = it.file
        }
        setRoundedImage(5, img, str, requireContext())
    }

    private fun listeners() {
        requireView().findViewById<ImageView>(R.id.btn_menu).setOnClickListener {
            // The activity's drawer is looked up on each tap. It closes if open at the start edge
            // and opens otherwise.
            if (requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
                requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            else
                requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        // Each slot's index matches the index setImages used for it, so a tap opens the product
        // whose image is shown there; a slot with no item yet opens nothing.
        requireView().findViewById<ImageView>(R.id.img_main).setOnClickListener {
            recommendeds.getOrNull(0)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_1).setOnClickListener {
            recommendeds.getOrNull(1)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_2).setOnClickListener {
            recommendeds.getOrNull(2)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_3).setOnClickListener {
            recommendeds.getOrNull(3)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_4).setOnClickListener {
            recommendeds.getOrNull(4)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_5).setOnClickListener {
            recommendeds.getOrNull(5)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_6).setOnClickListener {
            recommendeds.getOrNull(6)?.let { startProductActivity(it) }
        }
        requireView().findViewById<ImageView>(R.id.img_7).setOnClickListener {
            recommendeds.getOrNull(7)?.let { startProductActivity(it) }
        }
    }

    private fun startProductActivity(item: Recommended) {
        // These extras are the keys the detail screen receives. is_vip is always false from this
        // screen.
        val intent = Intent(context, ProductDetailActivity::class.java)
        intent.putExtra("manufacture_id", item.manufacture)
        intent.putExtra("product_id", item.id)
        intent.putExtra("is_vip", false)
        startActivity(intent)
    }

}
