// Stand-in for xUtils 2's HttpUtils (not served by any registry). send() really sends the request
// (through httpclient's DefaultHttpClient) on a background thread and calls the callback on the
// main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.nio.charset.StandardCharsets;

public class HttpUtils {

    public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    /**
     * xUtils 2's send returns an HttpHandler that can cancel the request and reuses one HttpClient
     * kept by the HttpUtils. This stub returns nothing and builds a fresh DefaultHttpClient on
     * each call, shutting it down afterwards.
     */
    public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String query = URLEncodedUtils.format(params.getQueryStringParams(), StandardCharsets.UTF_8);
            String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            HttpClient client = new DefaultHttpClient();
            try {
                HttpUriRequest request;
                if (method == HttpMethod.POST) {
                    HttpPost post = new HttpPost(fullUrl);
                    post.setEntity(params.getEntity());
                    request = post;
                } else {
                    request = new HttpGet(fullUrl);
                }
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
                String status = response.getStatusLine().toString();
                if (response.getStatusLine().getStatusCode() < 300) {
                    main.post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
                } else {
                    main.post(() -> callBack.onFailure(new HttpException(status, null), status));
                }
            } catch (Exception e) {
                main.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.getMessage()));
            } finally {
                client.getConnectionManager().shutdown();
            }
        }).start();
    }
}
