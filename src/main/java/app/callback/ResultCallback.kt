package app.callback

/**
 * a call back for result and exception.
 *
 * <R> result type
 */
interface ResultCallback<R> {

    /**
     * Call back result
     * @param result call back result
     */
    fun onSuccess(result: R, datum: Any?): Boolean

    /**
     * Call back exception
     * @param exception call back exception
     */
    fun onFailure(exception: Exception, datum: Any?): Boolean

}
