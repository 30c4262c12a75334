/*
 * One shared OkHttpClient serves every call. okPost, okPostJson and okGet only build the request
 * and pass it to send, which enqueues it and turns the outcome into one Message through reply. The
 * callback runs on an OkHttp worker thread and the handler delivers the Message on its own Looper,
 * so UI work belongs in the handler. FORM and urlencode are public because HttpUtils builds its
 * blocking posts from them.
 */
package entity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous HTTP calls. Each sends the handler one Message: what = the caller's code, arg1 = the
 * HTTP status (0 when there is no answer) and the body under the Bundle key "data".
 */
public class OkHttpUtils {
    public static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static void okPost(String url, Map<String, String> params, Handler handler, int what) {
        // A null map posts an empty form body.
        RequestBody body = RequestBody.create(FORM, params == null ? "" : urlencode(params));
        send(new Request.Builder().url(url).post(body).build(), handler, what);
    }

    public static void okPostJson(String url, String json, Handler handler, int what) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), handler, what);
    }

    public static void okGet(String url, Handler handler, int what) {
        send(new Request.Builder().url(url).build(), handler, what);
    }

    // Form encoding of the map; null values are left out.
    public static String urlencode(Map<String, String> params) {
        // Keys and values go through URLEncoder with UTF-8, so a space becomes +: {a="1 2",
        // b=null} gives a=1+2. Pairs come out in the map's iteration order.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void send(Request request, final Handler handler, final int what) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.e(request.urlString() + " " + e);
                // With no response, the status is 0 and the body null, so getString("data")
                // returns null.
                reply(handler, what, 0, null);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Any status, including errors, arrives with its body, so callers must check
                    // arg1.
                    reply(handler, what, response.code(), response.body().string());
                } catch (IOException e) {
                    // A body that can't be read is reported like a network failure, with status 0.
                    onFailure(response.request(), e);
                }
            }
        });
    }

    private static void reply(Handler handler, int what, int status, String body) {
        Message msg = handler.obtainMessage(what);
        msg.arg1 = status;
        Bundle data = new Bundle();
        data.putString("data", body);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
