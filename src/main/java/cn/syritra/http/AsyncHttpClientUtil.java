package cn.syritra.http;

import android.content.Context;

import cn.syritra.log.Logger;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * 异步的http工具
 */
public final class AsyncHttpClientUtil {

    /**
     * Shared per-class logger from the static cache; every method here reuses it.
     */
    private static final Logger LOGGER = Logger.getLogger(AsyncHttpClientUtil.class);

    private AsyncHttpClientUtil() {}

    /**
     * 异步的get请求
     * @param client 异步请求客户端
     * @param url 请求的url地址
     * @param context 上下文
     * @param responseHandler 响应处理
     */
    public static void get(final AsyncHttpClient client,
                           final String url,
                           final Context context,
                           final AsyncHttpResponseHandler responseHandler) {

        client.get(context, url, responseHandler);
    }

    /**
     * 异步的get请求
     * @param client 异步请求客户端
     * @param url 请求的url地址
     * @param context 上下文
     * @param responseHandler 响应处理
     * @param params 参数列表，偶数
     */
    public static void get(final AsyncHttpClient client,
                              final String url,
                              final Context context,
                              final AsyncHttpResponseHandler responseHandler,
                              final Object... params) {

        // A null or odd-length list cannot form name/value pairs, so the request goes out with no
        // query parameters at all.
        if (params == null || params.length % 2 != 0) {
            client.get(context, url, responseHandler);
            return;
        }
        // The arguments are read as alternating name, value: ("page", 1, "size", 20) gives
        // page=1&size=20.
        final RequestParams requestParams = new RequestParams(params);
        client.get(context, url, requestParams, responseHandler);
    }

    /**
     * 异步的post请求
     * @param client 异步请求客户端
     * @param url 请求的url地址
     * @param responseHandler 响应处理
     */
    public static void post(final AsyncHttpClient client,
                            final String url,
                            final AsyncHttpResponseHandler responseHandler) {
        // Logs only in debug builds, as MethodLoggerAbs decides.
        LOGGER.method("post").debug("runned");
        client.post(url, responseHandler);
    }

    /**
     * 异步的get请求
     * @param client 异步请求客户端
     * @param url 请求的url地址
     * @param requestParams 请求参数
     * @param responseHandler 响应处理
     */
    public static void get(final AsyncHttpClient client,
                           final String url,
                           final RequestParams requestParams,
                           final AsyncHttpResponseHandler responseHandler) {

        // This overload passes no Context, so the request is not tied to one for cancelling by
        // context.
        client.get(url, requestParams, responseHandler);
    }

    /**
     * 异步的post请求
     * @param client 异步请求客户端
     * @param url 请求的url地址
     * @param requestParams 请求参数
     * @param responseHandler 响应处理
     */
    public static void post(final AsyncHttpClient client,
                            final String url,
                            final RequestParams requestParams,
                            final AsyncHttpResponseHandler responseHandler) {

        client.post(url, requestParams, responseHandler);
    }

    /**
     * 异步的get请求
     * @param client 异步请求客户端
     * @param url 请求的url地址
     * @param context 上下文
     * @param requestParams 请求参数
     * @param responseHandler 响应处理
     */
    public static void get(final AsyncHttpClient client,
                           final String url,
                           final Context context,
                           final RequestParams requestParams,
                           final AsyncHttpResponseHandler responseHandler) {

        client.get(context, url, requestParams, responseHandler);
    }

    /**
     * The entity is sent as-is with a form-urlencoded content type; the caller must encode the
     * body to match.
     */
    public static void post(final AsyncHttpClient client,
                            final String url,
                            final Context context,
                            final HttpEntity requestParams,
                            final AsyncHttpResponseHandler responseHandler) {

        client.post(context, url, requestParams, "application/x-www-form-urlencoded", responseHandler);
    }

    public static void delete(final AsyncHttpClient client,
                            final String url,
                            final Context context,
                            final RequestParams requestParams,
                            final AsyncHttpResponseHandler responseHandler) {

        // Null is passed for the header array, so only the client's default headers go out.
        client.delete(context, url, null, requestParams, responseHandler);
    }
}
