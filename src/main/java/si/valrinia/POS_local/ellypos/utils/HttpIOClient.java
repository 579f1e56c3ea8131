/*
 * Sends JSON HTTP requests through OkHttp to paths under a configured base URL and wraps each
 * reply in an HttpIOResponseEntity. Every blocking verb method waits on its async twin, and every
 * async method goes through sendRequestAsync with its HTTP method name. That path opens the shared
 * OkHttpClient on first use, joins the base URL and path, adds body, authorization and custom
 * headers, and executes the call. It then copies status, headers and content into the entity and
 * can deserialize the content with Gson. Errors are caught and recorded in the entity's exception
 * flag and message rather than thrown. open() builds the shared client, close() shuts it down and
 * reset() cancels its calls.
 */
package si.valrinia.POS_local.ellypos.utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpIOClient {

    private final Gson gson;
    /**
     * Null until open() runs, either directly or through the first request; open() replaces it
     * with a newly built client.
     */
    private OkHttpClient client;
    private final HttpIOClientOptions options;

    public HttpIOClient(HttpIOClientOptions options) {
        this.gson = new Gson();
        this.options = options;
    }

    /**
     * Stops the dispatcher's executor and drops pooled connections; returns false when no client
     * was ever built.
     */
    public boolean close() {
        if (null != client) {
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
            return true;
        }
        return false;
    }

    /**
     * The single timeout from the options, in milliseconds, is applied to connect, write and read
     * alike; with cookies enabled, an in-memory CookieManager keeps cookies for this client's
     * calls.
     */
    public boolean open() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(options.getTimeout(), TimeUnit.MILLISECONDS);
        if (options.isUseProxyServer()) {
        }
        if (options.isUseCookies()) {
            builder.cookieJar(new JavaNetCookieJar(new CookieManager()));
        }
        if (options.isUseDefaultCredentials()) {
        }
        client = builder.build();
        return true;
    }

    /**
     * Cancels queued and running calls but keeps the client, so later requests reuse it.
     */
    public boolean reset() {
        if (null != client) {
            client.dispatcher().cancelAll();
            return true;
        }
        return false;
    }

    /**
     * Request failures do not surface as thrown exceptions: sendRequestAsync catches them, so the
     * caller checks the returned entity's exception flag and message.
     */
    public <TEntity> HttpIOResponseEntity<TEntity> httpDelete(HttpIORequest request, Class<TEntity> clazz) throws IOException, ExecutionException, InterruptedException {
        return httpDeleteAsync(request, clazz).get();
    }

    public <TEntity> CompletableFuture<HttpIOResponseEntity<TEntity>> httpDeleteAsync(HttpIORequest request, Class<TEntity> clazz) {
        return sendRequestAsync(request, clazz, "DELETE");
    }

    public <TEntity> HttpIOResponseEntity<TEntity> httpGet(HttpIORequest request, Class<TEntity> clazz) throws IOException, ExecutionException, InterruptedException {
        return httpGetAsync(request, clazz).get();
    }

    public <TEntity> CompletableFuture<HttpIOResponseEntity<TEntity>> httpGetAsync(HttpIORequest request, Class<TEntity> clazz) {
        return sendRequestAsync(request, clazz, "GET");
    }

    public <TEntity> HttpIOResponseEntity<TEntity> httpPostJson(HttpIORequest request, Class<TEntity> clazz) throws IOException, ExecutionException, InterruptedException {
        return httpPostJsonAsync(request, clazz).get();
    }

    public <TEntity> CompletableFuture<HttpIOResponseEntity<TEntity>> httpPostJsonAsync(HttpIORequest request, Class<TEntity> clazz) {
        return sendRequestAsync(request, clazz, "POST");
    }

    public <TEntity> HttpIOResponseEntity<TEntity> httpPutJson(HttpIORequest request, Class<TEntity> clazz) throws IOException, ExecutionException, InterruptedException {
        return httpPutJsonAsync(request, clazz).get();
    }

    public <TEntity> CompletableFuture<HttpIOResponseEntity<TEntity>> httpPutJsonAsync(HttpIORequest request, Class<TEntity> clazz) {
        return sendRequestAsync(request, clazz, "PUT");
    }

    public <TEntity> HttpIOResponseEntity<TEntity> httpPatchJson(HttpIORequest request, Class<TEntity> clazz) throws IOException, ExecutionException, InterruptedException {
        return httpPatchJsonAsync(request, clazz).get();
    }

    public <TEntity> CompletableFuture<HttpIOResponseEntity<TEntity>> httpPatchJsonAsync(HttpIORequest request, Class<TEntity> clazz) {
        return sendRequestAsync(request, clazz, "PATCH");
    }

    /**
     * supplyAsync without an executor runs the work on the common ForkJoin pool, and the OkHttp
     * call itself runs synchronously on that thread.
     */
    private <TEntity> CompletableFuture<HttpIOResponseEntity<TEntity>> sendRequestAsync(HttpIORequest request, Class<TEntity> clazz, String method) {
        return CompletableFuture.supplyAsync(() -> {
            // Created before the try so the catch block has an entity to mark when the failure
            // comes before any response is built.
            HttpIOResponseEntity responseObj = new HttpIOResponseEntity();
            try {
                // Lazy open, so callers may send requests without calling open() first.
                if (null == client) {
                    this.open();
                }

                Request.Builder requestBuilder = new Request.Builder()
                        .url(httpUrlCombine(options.getBaseUrl(), request.getUrl()))
                        .method(method, createRequestBody(request, method));
                httpSetAuthorization(request, requestBuilder);
                httpSetRequestHeaders(request, requestBuilder);

                Request okRequest = requestBuilder.build();
                responseObj = httpBuildResponse(request, client.newCall(okRequest).execute());

                // The entity is filled only for a successful status with string content and JSON
                // deserialization requested; otherwise contentEntity stays unset. If Gson fails
                // here, the returned entity keeps its status and content and also carries the
                // exception flag.
                if (responseObj.isSuccess() && request.isReadAsString() && request.isJsonDeserialize()) {
                    responseObj.setContentEntity(gson.fromJson(responseObj.getContentString(), clazz));
                }
            } catch (Exception e) {
                responseObj.setException(true);
                responseObj.setExceptionMessage(e.getMessage());
            }
            return responseObj;
        });
    }

    /**
     * A non-empty body is sent as UTF-8 JSON; GET and DELETE without a body get null.
     */
    private RequestBody createRequestBody(HttpIORequest request, String method) {
        if (request.getBody() != null && !request.getBody().isEmpty()) {
            return RequestBody.create(request.getBody(), MediaType.parse("application/json; charset=utf-8"));
        }
        // OkHttp refuses POST, PUT and PATCH without a body: those get an empty one.
        return method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create("", MediaType.parse("application/json; charset=utf-8"));
    }

    /**
     * Adds the header only when both scheme and token are non-null; for example, scheme "Bearer"
     * and token "abc" give "Bearer abc".
     */
    private void httpSetAuthorization(HttpIORequest request, Request.Builder requestBuilder) {
        if (request.getAuthScheme() != null && request.getAuthToken() != null) {
            requestBuilder.addHeader("Authorization", request.getAuthScheme() + " " + request.getAuthToken());
        }
    }

    private void httpSetRequestHeaders(HttpIORequest request, Request.Builder requestBuilder) {
        if (request.getHeaders() != null) {
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                for (String headerValue : header.getValue()) {
                    // addHeader rather than header, so every value in an entry's list becomes its
                    // own header line and duplicate values are kept.
                    requestBuilder.addHeader(header.getKey(), headerValue);
                }
            }
        }
    }

    /**
     * The stored URL is the request's relative path, not the combined one. Success follows
     * OkHttp's rule of a status from 200 to 299.
     */
    private <TEntity> HttpIOResponseEntity<TEntity> httpBuildResponse(HttpIORequest requestObj, Response responseObj) throws IOException {
        HttpIOResponseEntity<TEntity> response = new HttpIOResponseEntity();
        response.setUrl(requestObj.getUrl());
        response.setStatusCode(responseObj.code());
        response.setStatusLine(responseObj.message());
        response.setSuccess(responseObj.isSuccessful());
        for (Map.Entry<String, List<String>> entry : responseObj.headers().toMultimap().entrySet()) {
            response.addHeader(entry.getKey(), entry.getValue());
        }
        if (requestObj.isReadAsString()) {
            // Peeked, so that a byte array can still be read from the body below.
            response.setContentString(responseObj.peekBody(Long.MAX_VALUE).string());
        }
        if (requestObj.isReadAsByteArray()) {
            // bytes() consumes the body, so it must run after the string was peeked.
            response.setContentByteArray(responseObj.body().bytes());
        }
        // Closing releases the connection back to the pool.
        responseObj.close();
        return response;
    }

    private static String httpUrlCombine(String baseUrl, String url) {
        // Strips every trailing slash from the base and every leading slash from the path, so
        // exactly one slash joins them: "host/api//" and "/items" give "host/api/items"; an empty
        // path gives "host/api/".
        return baseUrl.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }

}
