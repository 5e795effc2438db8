/*
 * Carries a session operation's outcome, with factories for success, success with a start time,
 * and failure with an error code and optional message.
 */
package com.mivario.clash.service.models

/** Outcome of a session operation as the remote process answers it. */
data class ServiceOperationResult(
    val success: Boolean,
    val errorCode: String? = null,
    val message: String? = null,
    val startedAt: Long = 0L,
) {
    companion object {
        @JvmStatic
        fun success(): ServiceOperationResult = ServiceOperationResult(true)

        @JvmStatic
        fun success(startedAt: Long): ServiceOperationResult = ServiceOperationResult(true, startedAt = startedAt)

        /**
         * A failure result always leaves startedAt at its default of 0.
         */
        @JvmStatic
        fun failure(errorCode: String, message: String?): ServiceOperationResult =
            ServiceOperationResult(false, errorCode, message)
    }
}
