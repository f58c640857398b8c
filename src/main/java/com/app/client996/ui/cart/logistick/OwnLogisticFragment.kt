/*
 * Collects a logistics code and up to two photos, then hands them to the hosting LogisticActivity
 * after the user confirms. Fragment arguments can pre-fill the code and both images; the picker
 * callback, the delete buttons and clear-all then change the image1 and image2 strings and switch
 * the matching views between shown and gone. Before opening the picker, the add-button listeners
 * set imagePosition, which tells setImagePath which slot the picked image fills. onViewCreated
 * wires the listeners before initData applies the arguments. Submission passes validation, then a
 * confirmation dialog, and only then reaches the activity.
 */
package com.app.client996.ui.cart.logistick

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.client996.R
import com.app.client996.utils.DEFAULT_URL
import com.app.client996.utils.FullScreenImageActivity
import com.app.client996.utils.ImagePickerHelper
import com.app.client996.utils.alert.CustomAlertDialog
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.setRoundedImage
import com.app.client996.utils.extensions.toast
import com.app.client996.utils.extensions.visible

class OwnLogisticFragment : ImagePickerHelper() {

    private var idOwn = 0
    /**
     * Holds 1 or 2 and is written only by the img_add1 and img_add2 listeners just before
     * showPickImageDialog; setImagePath treats any value other than 1 as slot 2.
     */
    private var imagePosition = 1
    /**
     * Each slot holds either a picked file path or the string from the arguments, and an empty
     * string marks the slot as unused; isValidate requires image1 but not image2.
     */
    private var image1 = ""
    private var image2 = ""
    /**
     * A non-empty value marks pre-filled data: the code field is locked and clear-all is shown
     * until clear-all empties this again.
     */
    private var defaultTitle = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_own_logistic, container, false)
    }

    /**
     * Stores the picked path in the slot chosen by imagePosition. Filling slot 1 reveals the line2
     * row and resets slot 2 to its add button, while filling slot 2 only swaps its own add button
     * for the preview and delete buttons.
     */
    override fun setImagePath(imgpath: Uri) {
        Log.e("IMGURI", imgpath.path)
        if (imagePosition == 1) {
            image1 = imgpath.path.toString()

            requireView().findViewById<RelativeLayout>(R.id.line2).visible()

            setRoundedImage(
                2,
                requireView().findViewById<ImageView>(R.id.imageCrop1),
                imgpath,
                requireContext()
            )
            requireView().findViewById<ImageView>(R.id.imageCrop1).visible()
            requireView().findViewById<ImageView>(R.id.img_delete1).visible()
            requireView().findViewById<ImageView>(R.id.img_add1).gone()
            requireView().findViewById<ImageView>(R.id.imageCrop2).gone()
            requireView().findViewById<ImageView>(R.id.img_add2).visible()
        } else {
            image2 = imgpath.path.toString()
            setRoundedImage(
                2,
                requireView().findViewById<ImageView>(R.id.imageCrop2),
                imgpath,
                requireContext()
            )
            requireView().findViewById<ImageView>(R.id.imageCrop2).visible()

            requireView().findViewById<ImageView>(R.id.img_delete2).visible()
            requireView().findViewById<ImageView>(R.id.img_add2).gone()

        }
    }


    /**
     * Both calls use requireView(), which works here because onCreateView has already returned the
     * inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListeners()
       initData()
    }

    private fun initData() {
        // With no arguments nothing is pre-filled, and the layout stays as inflated.
        val bundle = this@OwnLogisticFragment.arguments

        if (bundle != null) {
            defaultTitle = bundle.getString("title") ?: ""
            idOwn = bundle.getInt("id")

            requireView().findViewById<EditText>(R.id.logistic_code)
                .setText(bundle.getString("title"))
            val image1 = bundle.getString("image1")
            val image2 = bundle.getString("image2")

            // Both previews are loaded from the argument strings before the emptiness checks
            // below, which decide what is shown.
            setRoundedImage(
                2,
                requireView().findViewById<ImageView>(R.id.imageCrop1),
                (bundle.getString("image1") as String?).toString(),
                requireContext()
            )

            setRoundedImage(
                2,
                requireView().findViewById<ImageView>(R.id.imageCrop2),
                (bundle.getString("image2") as String?).toString(),
                requireContext()
            )

            // Pre-filled images are shown with both delete and add hidden, so only clear-all can
            // remove them. The slot 1 branch hides line2, and the slot 2 branch runs afterwards
            // and shows it again when a second image exists.
            if (image1 != null) {
                if (image1.isNotEmpty()) {
                    this@OwnLogisticFragment.image1 = image1
                    requireView().findViewById<ImageView>(R.id.imageCrop1).visible()
                    requireView().findViewById<ImageView>(R.id.img_delete1).gone()
                    requireView().findViewById<ImageView>(R.id.img_add1).gone()
                    requireView().findViewById<RelativeLayout>(R.id.line2).gone()
                }
            }

            if (image2 != null) {
                if (image2.isNotEmpty()) {
                    this@OwnLogisticFragment.image2 = image2
                    requireView().findViewById<RelativeLayout>(R.id.line2).visible()
                    requireView().findViewById<ImageView>(R.id.imageCrop2).visible()
                    requireView().findViewById<ImageView>(R.id.img_delete2).gone()
                    requireView().findViewById<ImageView>(R.id.img_add2).gone()

                }
            }

            // For example, a title of "ABC" disables the code field and shows clear-all, while a
            // missing or empty title just hides clear-all.
            if (defaultTitle == "") {
                requireView().findViewById<Button>(R.id.btn_clear_all).gone()
            } else {
                requireView().findViewById<EditText>(R.id.logistic_code).isEnabled = false
                requireView().findViewById<Button>(R.id.btn_clear_all).visible()

            }
        }


    }


    private fun setListeners() {
        requireView().findViewById<Button>(R.id.btn_choose).setOnClickListener {
            updateOwnLogistic()
        }
        requireView().findViewById<ImageView>(R.id.img_add1).setOnClickListener {
            imagePosition = 1
            showPickImageDialog()
        }
        requireView().findViewById<ImageView>(R.id.img_add2).setOnClickListener {
            imagePosition = 2
            showPickImageDialog()
        }
        // A tap on a preview opens FullScreenImageActivity, passing that slot's current string
        // under the "image" extra.
        requireView().findViewById<ImageView>(R.id.imageCrop1).setOnClickListener {
            requireContext().startActivity(
                Intent(
                    context,
                    FullScreenImageActivity::class.java
                ).putExtra("image", image1)
            )
        }
        requireView().findViewById<ImageView>(R.id.imageCrop2).setOnClickListener {
            requireContext().startActivity(
                Intent(
                    context,
                    FullScreenImageActivity::class.java
                ).putExtra("image", image2)
            )
        }
        requireView().findViewById<ImageView>(R.id.img_delete1).setOnClickListener {
            // The second image moves into the first slot
            image1 = image2
            image2 = ""
            if (image1.isNotEmpty()) {
                // Strings containing DEFAULT_URL go to setRoundedImage unchanged, and all others
                // are parsed into a Uri first, like paths that came from the picker.
                if (image1.contains(DEFAULT_URL)) {
                    setRoundedImage(
                        2,
                        requireView().findViewById<ImageView>(R.id.imageCrop1),
                        image1,
                        requireContext()
                    )
                } else {
                    setRoundedImage(
                        2,
                        requireView().findViewById<ImageView>(R.id.imageCrop1),
                        Uri.parse(image1),
                        requireContext()
                    )
                }
                // After the shift, slot 2 is always empty, so its add button comes back and its
                // preview and delete button are hidden.
                requireView().findViewById<ImageView>(R.id.img_add2).visible()
                requireView().findViewById<ImageView>(R.id.img_delete2).gone()
                requireView().findViewById<ImageView>(R.id.imageCrop2).gone()

            } else {
                requireView().findViewById<ImageView>(R.id.img_add1).visible()
                requireView().findViewById<ImageView>(R.id.img_delete1).gone()
                requireView().findViewById<ImageView>(R.id.imageCrop1).gone()
                requireView().findViewById<RelativeLayout>(R.id.line2).gone()
            }
        }
        // Only slot 2 is cleared, and slot 1 keeps its image and views.
        requireView().findViewById<ImageView>(R.id.img_delete2).setOnClickListener {
            image2 = ""
            requireView().findViewById<ImageView>(R.id.img_add2).visible()
            requireView().findViewById<ImageView>(R.id.img_delete2).gone()
            requireView().findViewById<ImageView>(R.id.imageCrop2).gone()
        }
        // Empties both images and the title, then re-enables the code field so a new code can be
        // typed in place of the pre-filled one.
        requireView().findViewById<Button>(R.id.btn_clear_all).setOnClickListener {
            image1 = ""
            image2 = ""
            requireView().findViewById<Button>(R.id.btn_clear_all).gone()
            requireView().findViewById<ImageView>(R.id.img_add1).visible()
            requireView().findViewById<ImageView>(R.id.img_delete1).gone()
            requireView().findViewById<ImageView>(R.id.imageCrop1).gone()
            requireView().findViewById<RelativeLayout>(R.id.line2).gone()
            defaultTitle = ""
            requireView().findViewById<EditText>(R.id.logistic_code).setText("")
            requireView().findViewById<EditText>(R.id.logistic_code).isEnabled = true


        }
    }

    /**
     * Both checks always run, so the toast and the field error can appear together. The result is
     * true only when image1 is non-empty and the code text is non-empty.
     */
    private fun isValidate(): Boolean {
        var isValid: Boolean
        if (image1.isEmpty()) {
            activity?.toast("Загрузите фото визитки логистической компании")
            isValid = false
        } else {
            isValid = true
        }
        if (requireView().findViewById<EditText>(R.id.logistic_code).text.toString()
                .isEmpty()
        ) {
            requireView().findViewById<EditText>(R.id.logistic_code).error =
                "Введите код логистики"
            isValid = false
        }
        return isValid
    }

    /**
     * Nothing is sent unless validation passes and the user presses OK in the confirmation dialog.
     * The cast to LogisticActivity throws if the fragment is hosted by any other activity.
     */
    private fun updateOwnLogistic() {
        if (isValidate()) {
            CustomAlertDialog().setAlertChoice(
                requireContext(),
                object : CustomAlertDialog.OnOkClickListener {
                    override fun onOkClick() {
                        Log.e("IMAGE", "$image1 $image2")
                        // A slot 1 value containing DEFAULT_URL is overwritten with "." in the
                        // field itself, so later taps and submissions see "." as well. image2 is
                        // passed on unchanged.
                        if (image1.contains(DEFAULT_URL)) {
                            image1 = "."
                        }
                        (activity as LogisticActivity).updateOwnLogistic(
                            requireView().findViewById<EditText>(R.id.logistic_code).text.toString(),
                            image1,
                            image2
                        )
                    }
                },
                CustomAlertDialog.ATTENTION_CHOICE,
                "Подтвердить выбор логистики",
                ""
            )
        }
    }


}
