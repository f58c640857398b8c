/*
 * A sealed hierarchy lets a when over State cover every case without an else branch.
 */
package com.app.client996.data.state

import java.util.ArrayList

sealed class State {
    class LoadingState(val isLoading: Boolean): State()
    class SuccessListState<T>(val data: ArrayList<T>): State()
    class SuccessObjectState<T>(val data: T): State()
    /**
     * A singleton with no data, so one shared instance signals an empty result.
     */
    object NoItemState: State()
    class ErrorState(val message: String, val errorCode: Int): State()
}
