/*
 * Fetches the FAQ list from the repository in a coroutine bound to the ViewModel's lifetime and
 * publishes it to observers. A loading flag is raised before the request and lowered after it, and
 * a null or failed response leaves the list LiveData unchanged.
 */
package com.app.client996.ui.faq

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.client996.data.model.faq.Faq
import com.app.client996.data.repository.FaqRepo
import kotlinx.coroutines.launch

class FaqViewModel(private val repo: FaqRepo) : ViewModel() {
    var successFaqLiveData = MutableLiveData<ArrayList<Faq>>()
    var loadingVisibility = MutableLiveData<Boolean>()

    fun getFaq(){
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value directly is permitted
            // here.
            loadingVisibility.value = true
            val response = repo.getFaq()

            if (response != null) {
                when {
                    response.isSuccessful -> {
                        Log.e("CartDetail", response.body().toString())
                        successFaqLiveData.value = response.body()
                    }
                    else -> {
                        Log.e("ERROR1", response.errorBody()!!.string())
                    }
                }
            }
            // This runs after every branch, including a null response, so the loading flag always
            // returns to false once the call returns.
            loadingVisibility.value = false
        }
    }
}
