/*
 * Loads the home screen's data from HomeRepo and publishes it through LiveData. Each public method
 * launches a coroutine in viewModelScope, sets loadingVisibility to true, awaits one repo call,
 * pushes the response body into that call's own LiveData, then sets loadingVisibility back to
 * false. Only getRecommended and getProfile send error bodies to errorLiveData; the other methods
 * only log failures. Factory results are turned into sized FrameLayout parameters for a two-column
 * grid. Every call shares the one loadingVisibility flag, so the first call to finish hides
 * loading even while others are still running.
 */
package com.app.client996.ui.main

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.util.TypedValue
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.client996.Application
import com.app.client996.data.model.Paginate
import com.app.client996.data.model.Profile
import com.app.client996.data.model.main.BackgroundRecommended
import com.app.client996.data.model.main.Factory
import com.app.client996.data.model.main.FactoryUI
import com.app.client996.data.model.main.MainPage
import com.app.client996.data.model.main.Recommended
import com.app.client996.data.repository.HomeRepo
import com.app.client996.ui.cart.SharedCart

import kg.docplus.fcm.FCMTokenUtils

import kotlinx.coroutines.launch

class MainViewModel(private val repo:HomeRepo) : ViewModel() {

    var successLiveData= MutableLiveData<MainPage>()
    var successBackgroundRecommendedLiveData= MutableLiveData<BackgroundRecommended>()

    var successRecommendedLiveData= MutableLiveData<Paginate<Recommended>>()
    var successFactoryLiveData= MutableLiveData<ArrayList<FactoryUI>?>()
    var loadingVisibility = MutableLiveData<Boolean>()
    var successProfileLiveData= MutableLiveData<Profile>()
    var successDeleteDeviceLiveData = MutableLiveData<Boolean>()

    var errorLiveData= MutableLiveData<String>()
    /**
     * Holds 8dp converted to pixels once, when the ViewModel is built; at a density of 2.0 it is
     * 16 px.
     */
    val margin = convertDPtoPX(8f)
    /**
     * Full display width in pixels, read once from the system resources, so it is not updated when
     * the screen rotates.
     */
    private var width = Resources.getSystem().displayMetrics.widthPixels

    fun getMainPage() {
        viewModelScope.launch {
            loadingVisibility.value = true
            // When the repo returns null, nothing is published, but loading is still cleared
            // below.
            val response = repo.getMain()
            response?.let {
                if (it.isSuccessful) {
                    Log.e("Login", "${it.body()}")
                    successLiveData.value = it.body()
                } else Log.e("ERROR1", "${it.errorBody()!!.string()}")
            }
            loadingVisibility.value = false

        }
    }

    fun getRecommendedBackground() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getRecommendedBackGround()
            response?.let {
                if (it.isSuccessful) {
                    Log.e("Login", "${it.body()}")
                    successBackgroundRecommendedLiveData.value = it.body()
                } else Log.e("ERROR1", "${it.errorBody()!!.string()}")
            }
            loadingVisibility.value = false

        }
    }

    fun getRecommended(page:Int) {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getRecommended(page)
            response?.let {
                if (it.isSuccessful) {
                    Log.e("Login", "${it.body()}")
                    successRecommendedLiveData.value = it.body()
                } else {
                    // The raw error body text is passed to the UI unchanged.
                    val error =  it.errorBody()!!.string()
                    Log.e("ERROR1", error)
                    errorLiveData.value = error

                }
            }
            loadingVisibility.value = false

        }
    }
    fun getFactories() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getFactories()
            response?.let {
                if (it.isSuccessful) {
                    Log.e("Factory", "${it.body()}")
                    // Observers receive the sized and sorted FactoryUI list, not the raw Factory
                    // list.
                    successFactoryLiveData.value = sortFactories(it.body())
                } else Log.e("ERROR1", "${it.errorBody()!!.string()}")
            }
            loadingVisibility.value = false

        }

    }

    /**
     * Sizes each factory cell to half the screen width left after two margins, and keeps the
     * image's aspect ratio using integer division. With width 1080 and margin 16, the cell width
     * is (1080-32)/2 = 524; a 600x800 image gives a height of 524*800/600 = 698. A null body
     * returns an empty list, and an image_size width of 0 throws ArithmeticException.
     */
    private fun sortFactories(body : ArrayList<Factory>?) : ArrayList<FactoryUI>? {
        val list = ArrayList<FactoryUI>()
        body?.map {
            val width : Int = (width-margin*2)/2
            val height : Int = width * it.image_size.height/it.image_size.width
            val layoutParams = FrameLayout.LayoutParams(width, height)
            // Side margins are full and top and bottom margins are halved, so two stacked cells
            // add up to one margin between them.
            layoutParams.setMargins(margin,margin/2,margin,margin/2)
            list.add(FactoryUI(it.id,it.image,it.is_vip,it.title,layoutParams))
        }
        // The order comes from FactoryUI's own comparison.
        list.sort()
        return list
    }



    fun getProfile() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getProfile()
            response?.let {
                if (it.isSuccessful) {
                    Log.e("Profile", "${it.body()}")
                    successProfileLiveData.value = it.body()!!
                } else {
                    val error =  it.errorBody()!!.string()
                    Log.e("ERROR1", error)
                    errorLiveData.value = error
                }
            }
            loadingVisibility.value = false

        }
    }


    fun getCartSize() {
        viewModelScope.launch {
            loadingVisibility.value = true
            val response = repo.getCartSize()
            response?.let {
                if (it.isSuccessful) {
                    Log.e("CartSize", "${it.body()}")
                    // The cart count goes into the shared SharedCart object instead of LiveData,
                    // so nothing is notified when it changes.
                    SharedCart.cart_size = it.body()!!.size.toInt()
                } else Log.e("ERROR1", "${it.errorBody()!!.string()}")
            }
            loadingVisibility.value = false

        }
    }

    fun deleteDevice(context : Context) {
        viewModelScope.launch {
            // The token the device was registered with is read before the messaging token is
            // deleted, so the server removes that device.
            val token = FCMTokenUtils.getTokenFromPrefs(context)
            FCMTokenUtils.deleteToken(context)

            // Loading is shown only after the token has been read and deleted.
            loadingVisibility.value = true
            val response = repo.deleteDevice(token)
            response?.let {
                if (it.isSuccessful) {
                    Log.e("CartSize", "${it.body()}")
                    successDeleteDeviceLiveData.value = true

                } else {
                    Log.e("ERROR1", "${it.errorBody()!!.string()}")
                    successDeleteDeviceLiveData.value = true


                }
            }
            loadingVisibility.value = false

        }
    }



    /**
     * applyDimension multiplies dp by the display density, and toInt then truncates the fraction,
     * so 8dp at a density of 2.625 becomes 21 px.
     */
    private fun convertDPtoPX(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, Application.context.getResources()
                .getDisplayMetrics()
        ).toInt()
    }


}
