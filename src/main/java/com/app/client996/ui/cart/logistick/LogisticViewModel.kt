/*
 * Sends a logistics form (a text title and up to two image files) as a multipart request, and
 * fetches logistics data, both through the repository. Each call runs in viewModelScope, sets
 * loadingVisibility to true before the repository call and to false after it, and on a successful
 * response posts the body to its LiveData. A null or unsuccessful response leaves the data
 * LiveData unchanged, and an error body is only logged.
 */
package com.app.client996.ui.cart.logistick

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.client996.data.model.cart.Logistic
import com.app.client996.data.model.cart.OwnLogistic
import com.app.client996.data.repository.LogisticRepo
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LogisticViewModel(
    private val repo: LogisticRepo
) : ViewModel() {
    var successOwnLogisticLiveData = MutableLiveData<OwnLogistic>()
    /**
     * Both calls share this flag, so whichever call finishes first hides the loader even if the
     * other is still running.
     */
    var loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    var successLogisticLiveData = MutableLiveData<Logistic>()

    /**
     * An empty image path means no part is built for that slot.
     */
    fun patchOwnLogistic(title: String?, image1: String, image2: String) {
        val body: RequestBody = RequestBody.create(MediaType.parse("text/plain"), title)
        var fileToUpload: MultipartBody.Part? = null
        var fileToUpload2: MultipartBody.Part? = null
        Log.e("Image", "${image1} ${image2}")

        if (image1.isNotEmpty()) {
            val file = File(image1)
            val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
            // The form field is "image1", and the part's filename is the last segment of the path.
            fileToUpload =
                MultipartBody.Part.createFormData("image1", file.getName(), requestFile)
        }

        if (image2.isNotEmpty()) {
            val file = File(image2)
            val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
            fileToUpload2 =
                MultipartBody.Part.createFormData("image2", file.getName(), requestFile)
        }
        viewModelScope.launch {
            loadingVisibility.value = true
            // Either image part may be null when its path is empty
            val response = repo.createOwnLogistic(
                body,
                fileToUpload,
                fileToUpload2
            )
            // A null response skips both branches but still falls through to hide the loader.
            if (response != null) {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                    successOwnLogisticLiveData.value = response.body()
                } else {
                    Log.e("ERROR1", response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }
    /**
     * Follows the same loading and response flow as patchOwnLogistic, with no request body.
     */
    fun getLogistic() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getLogistic()
            if (response != null) {
                if (response.isSuccessful) {
                    Log.e("CartDetail", response.body().toString())
                    successLogisticLiveData.value = response.body()
                } else {
                    Log.e("ERROR1", response.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }
}
