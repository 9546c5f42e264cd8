package app.module.core.ui.base

/** What a view model posts: a state, the data on success, the error on failure. */
data class Resource<out T>(val status: ResourceState, val data: T? = null, val error: Error? = null) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(ResourceState.LOADING)
        fun <T> success(data: T?): Resource<T> = Resource(ResourceState.SUCCESS, data)
        fun <T> error(error: Throwable?): Resource<T> = Resource(ResourceState.ERROR, error = error?.let { ApiError.from(it) })
    }
}
