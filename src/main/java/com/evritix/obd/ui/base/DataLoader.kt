/*
 * Wraps a result for the UI as a status plus optional data, a code and a message, built through
 * the Factory methods. Only successWithData carries data, always with code 602. loading and stable
 * use code 0 and no message.
 */
package com.evritix.obd.ui.base

data class DataLoader<T>(
    val status: Status,
    val data : T?,
    val code: Int,
    val message: String?

){
    enum class Status{
        SUCCESS,
        ERROR,
        LOADING,
        STABLE
    }

    companion object Factory {
        fun <T> success(code: Int, message: String?): DataLoader<T> =
            DataLoader<T>(Status.SUCCESS, null, code, message)

        fun <T> error(code: Int, message: String?): DataLoader<T> =
            DataLoader(Status.ERROR, null, code, message)

        fun <T> loading(): DataLoader<T> =
                DataLoader(Status.LOADING, null, 0, null)

        fun <T> stable(): DataLoader<T> =
                DataLoader(Status.STABLE, null, 0, null)

        fun <T> successWithData(data : T): DataLoader<T> =
            DataLoader(Status.SUCCESS, data, 602, null)
    }
}
