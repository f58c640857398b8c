/*
 * Loads order history for a year, a month or a day from OrderHistoryRepository and publishes each
 * step as a State through one LiveData. Each of the three public methods runs the same sequence in
 * a viewModelScope coroutine: an internet check, LoadingState(true), the repository call, one
 * outcome state, then LoadingState(false). All three write the same _state, so requests started
 * close together can interleave their states.
 */
package com.app.client996.ui.history_order.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.app.client996.data.repository.OrderHistoryRepository
import com.app.client996.data.state.State
import com.app.client996.data.state.State.ErrorState
import com.app.client996.data.state.State.LoadingState
import com.app.client996.data.state.State.NoItemState
import com.app.client996.data.state.State.SuccessListState
import com.app.client996.utils.extensions.hasInternet

import kotlinx.coroutines.launch

class OrderHistoryViewModel(private val repo: OrderHistoryRepository) : ViewModel() {

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    /**
     * Takes no date parts and asks the repository for getNewHistoryYear; the overloads below
     * narrow the request to a month or a day.
     */
    fun getOrderHistoryMonth() {

        viewModelScope.launch {
            // When hasInternet() returns false, the coroutine stops with ErrorState code -1 before
            // LoadingState(true), so no loading pair is emitted.
            if (!hasInternet()) {
                _state.value =
                    ErrorState("", -1)
                return@launch
            }
            _state.value = LoadingState(true)


            val response = repo.getNewHistoryYear()


            // A null response gives ErrorState code 1; a successful one gives SuccessListState
            // with its body, or NoItemState if the body is null; any other gives ErrorState with
            // the error text and HTTP code.
            if (response == null) {
                _state.value = ErrorState("", 1)
            } else if (response.isSuccessful) {
                if (response.body() != null) {
                    _state.value =
                        SuccessListState(response.body()!!)
                } else {
                    _state.value = NoItemState
                }

            } else {
                // With no error body, no outcome state is set and only LoadingState(false)
                // follows.
                response.errorBody()?.let {
                    _state.value = ErrorState(
                        it.string(),
                        response.code()
                    )
                }

            }


            // LiveData keeps only its latest value, so an observer attaching after this line sees
            // LoadingState(false), not the outcome.
            _state.value = LoadingState(false)
        }

    }


    /**
     * Same flow, passing year and month unchanged to getNewHistoryMonth.
     */
    fun getOrderHistoryMonth(year: String, month: String) {

        viewModelScope.launch {
            if (!hasInternet()) {
                _state.value =
                    ErrorState("", -1)
                return@launch
            }
            _state.value = LoadingState(true)

            val response = repo.getNewHistoryMonth(year, month)


            if (response == null) {
                _state.value = ErrorState("", 1)
            } else if (response.isSuccessful) {
                if (response.body() != null) {
                    _state.value =
                        SuccessListState(response.body()!!)
                } else {
                    _state.value = NoItemState
                }

            } else {
                response.errorBody()?.let {
                    _state.value = ErrorState(
                        it.string(),
                        response.code()
                    )
                }

            }


            _state.value = LoadingState(false)
        }

    }


    /**
     * Same flow, passing year, month and day to getNewHistoryDay.
     */
    fun getOrderHistoryDay(year: String, month: String, day: String) {

        viewModelScope.launch {
            if (!hasInternet()) {
                _state.value =
                    ErrorState("", -1)
                return@launch
            }
            _state.value = LoadingState(true)

            val response = repo.getNewHistoryDay(year, month, day)


            if (response == null) {
                _state.value = ErrorState("", 1)
            } else if (response.isSuccessful) {
                if (response.body() != null) {
                    _state.value =
                        SuccessListState(response.body()!!)
                } else {
                    _state.value = NoItemState
                }

            } else {
                response.errorBody()?.let {
                    _state.value = ErrorState(
                        it.string(),
                        response.code()
                    )
                }

            }


            _state.value = LoadingState(false)
        }

    }


}
