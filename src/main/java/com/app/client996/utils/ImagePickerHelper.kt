package com.app.client996.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.File

/**
 * A fragment that lets the user pick an image from the device. The picked image is copied into
 * the cache, so setImagePath gets a file Uri whose path can be read and uploaded.
 */
abstract class ImagePickerHelper : Fragment() {

    private val PICK_IMAGE = 2021

    abstract fun setImagePath(imgpath: Uri)

    fun showPickImageDialog() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(Intent.createChooser(intent, "Выберите фото"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        try {
            val file = File(requireContext().cacheDir, "picked_${System.currentTimeMillis()}.jpg")
            requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            setImagePath(Uri.fromFile(file))
        } catch (e: Exception) {
            Log.e("Exception", e.message.toString())
        }
    }
}
