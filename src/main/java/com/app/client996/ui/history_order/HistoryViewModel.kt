/*
 * Holds the order-history screen's state. It loads a day's history, loads one entry's detail and
 * accepts an order through the repository, each in a coroutine tied to this ViewModel. Results go
 * to the two success LiveData fields, and loadingVisibility is true while a request runs. After an
 * order is accepted, the detail for idHist is reloaded. Failures are logged, and only acceptOrder
 * shows them to the user.
 */
package com.app.client996.ui.history_order

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.client996.data.model.history.History
import com.app.client996.data.model.history.HistoryDetail
import com.app.client996.data.repository.HistoryRepo
import com.app.client996.utils.extensions.toast

import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class HistoryViewModel(private val repo: HistoryRepo) : ViewModel() {
    var successHistoryLiveData: MutableLiveData<ArrayList<History>> = MutableLiveData()
    var successHistoryDetailLiveData: MutableLiveData<HistoryDetail> = MutableLiveData()
    var loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()

    fun getHistory(date: String) {
        // date comes as month-day-year
        val dateSplit = date.split("-")
        // For "03-15-2024" this gives year "2024", month "03" and day "15". The input needs at
        // least two dashes, or the index 2 lookup throws.
        val year = dateSplit[2]
        val month = dateSplit[0]
        val day = dateSplit[1]
        viewModelScope.launch {
            loadingVisibility.value = true
            // A null response skips both branches, but loading is still cleared below.
            repo.getHistory(year, month, day)?.let {
                if (it.isSuccessful) {
                    Log.e("CartDetail", it.body().toString())
                    successHistoryLiveData.value = it.body()
                } else {
                    Log.e("ERROR1", it.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }

    fun acceptOrder(id: Int, idHist: Int,context: Context) {
        Log.e("ID_HIST", id.toString())
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.acceptOrder(id)?.let {
                if (it.isSuccessful) {
                    Log.e("CartDetail", it.body().toString())
                    // The body's text is stripped of braces and "detail=", so a body printed as
                    // {detail=Accepted} is shown as Accepted.
                    val message = it?.body().toString().replace("{", "").replace("}", "")
                        .replace("detail=", "")
                    context.toast( message)
                    // This starts its own coroutine with its own loading toggles, which run after
                    // this one finishes.
                    getHistoryDetail(idHist)
                } else {
                    val error = it.errorBody()!!.string()
                    Log.e("ERROR1",error)
                    // The error body is read as JSON and its "detail" string is shown; a non-JSON
                    // body or a missing key shows the body itself.
                    val message = try {
                        val jObjError = JSONObject(error)
                        jObjError.getString("detail")
                    } catch (e: JSONException) {
                        error
                    }
                    context.toast( message)

                }
            }
            loadingVisibility.value = false
        }
    }

    fun getHistoryDetail(id: Int) {
        viewModelScope.launch {
            loadingVisibility.value = true
            repo.getHistoryDetail(id)?.let {
                if (it.isSuccessful) {
                    Log.e("CartDetail", it.body().toString())
                    // A successful response is expected to carry a body here, or the non-null
                    // assertion throws.
                    successHistoryDetailLiveData.value = it.body()!!
                } else {
                    Log.e("ERROR1", it.errorBody()!!.string())
                }
            }
            loadingVisibility.value = false
        }
    }
}
