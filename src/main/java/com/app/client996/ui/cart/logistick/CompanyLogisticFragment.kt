/*
 * Shows one company logistics option built from fragment arguments: its code as text, up to two
 * tappable images, and a choose button. Each image with a value is loaded into its view and opens
 * full screen when tapped, while a missing image hides its view. After the user confirms in a
 * dialog, the option's id and the code shown on screen go to the host's chooseCompanyLogistic. The
 * fragment only works when hosted by LogisticActivity, because it casts its activity to that type.
 */
package com.app.client996.ui.cart.logistick

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.client996.R
import com.app.client996.utils.FullScreenImageActivity
import com.app.client996.utils.alert.CustomAlertDialog
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.setRoundedImage

class CompanyLogisticFragment: Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_company_logistic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val logi_code = requireView().findViewById<TextView>(R.id.logistic_code)
        // Without arguments or a "code" entry, the label is set to an empty string.
        val code = arguments?.getString("code") ?: ""

        logi_code.text = code

        val image1 = arguments?.getString("image1")
        val image2 = arguments?.getString("image2")
        // Bundle.getInt gives 0 when the key is absent, so both a missing bundle and a missing
        // "id" send id 0.
        val id = arguments?.getInt("id") ?: 0

        setImage(image1, requireView().findViewById(R.id.iv_image_1))
        setImage(image2, requireView().findViewById(R.id.iv_image_2))


        val btnChoose = requireView().findViewById<Button>(R.id.btn_choose)

        // Nothing is chosen until the user presses OK in the confirmation dialog; dismissing it
        // leaves the screen as it is.
        btnChoose.setOnClickListener {
            val dialog = CustomAlertDialog()
            dialog.setAlertChoice(requireContext(), object : CustomAlertDialog.OnOkClickListener {
                // The title is read from the label when OK is pressed, which holds the code set
                // above, and the activity cast throws if another activity hosts this fragment.
                override fun onOkClick() {
                    (activity as LogisticActivity).chooseCompanyLogistic(
                        id,
                        requireView().findViewById<TextView>(R.id.logistic_code).text.toString()
                    )
                }
            }, CustomAlertDialog.ATTENTION_CHOICE, "Подтвердить выбор логистики", "")

        }

    }


    private fun setImage(image: String?, ivImage: ImageView) {
        if (image != null) {
            setRoundedImage(
                2,
                ivImage,
                image, requireContext()
            )

            // The full-screen screen receives the same image string under the "image" extra.
            ivImage.setOnClickListener {
                startActivity(
                    Intent(requireContext(), FullScreenImageActivity::class.java)
                        .putExtra("image", image)
                )
            }
        } else {
            // A null image leaves no empty slot or click handler, because its view is hidden.
            ivImage.gone()
        }
    }


}
