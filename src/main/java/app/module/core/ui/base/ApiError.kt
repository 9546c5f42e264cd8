package app.module.core.ui.base

import com.google.gson.Gson
import retrofit2.HttpException

/** A failed backend call, with the message the backend sent back. */
class ApiError(val code: Int, val errorResponse: ErrorResponse?) :
    Error(errorResponse?.message ?: "HTTP $code") {

    class ErrorResponse(val message: String?)

    companion object {
        /** Turns a Retrofit HttpException into an ApiError and any other failure into an Error. */
        fun from(error: Throwable): Error = when (error) {
            is Error -> error
            is HttpException -> ApiError(error.code(), runCatching {
                Gson().fromJson(error.response()?.errorBody()?.string(), ErrorResponse::class.java)
            }.getOrNull())
            else -> Error(error.message, error)
        }
    }
}
