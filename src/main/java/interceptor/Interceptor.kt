package interceptor

import java.io.IOException
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

/**
 * Intercepts the exchange of a [Request] and its [Response].
 */
interface Interceptor {

    /**
     * Intercepts a call and returns the [Response] for the request of a [Chain].
     * @param chain Chain instance
     * @return [Response] instance
     * @throws IOException fail to read from a [Chain]
     */
    @Throws(IOException::class)
    fun intercept(chain: Chain): Response

    /**
     * Interface for accessing and passing on a [Request]
     * down the [Interceptor] chain.
     */
    interface Chain {
        /**
         * The annotation sits above the KDoc but still applies to proceed, so Java callers must
         * handle IOException.
         */
        @Throws(IOException::class)
        /**
         * Passes the request on down the chain and returns its response.
         * @param request request instance
         * @return [Response] instance
         * @throws IOException fail to read from a [Chain]
         * */
        fun proceed(request: Request): Response

        /**
         * Obtains the request of this chain
         * @return request instance
         */
        fun request(): Request

        /**
         * Returns the [Call] this chain belongs to.
         */
        fun call(): Call
    }
}
