/*
 * sendPostMsg form-encodes params with OkHttpUtils.urlencode, posts them to PATH plus the given
 * path, and waits for the answer. A new OkHttpClient is made for each call.
 */
package convenient.tools;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import entity.OkHttpUtils;

/**
 * Blocking calls to the convenience services' backend; run them off the main thread.
 */
public class HttpUtils {
    public static String PATH = "http://www.property-service.example/property";

    // A form POST to PATH + path. Returns the body, or "" when the call fails.
    public static String sendPostMsg(Map<String, String> params, String path) {
        Request request = new Request.Builder().url(PATH + path)
                .post(RequestBody.create(OkHttpUtils.FORM, OkHttpUtils.urlencode(params))).build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            // Non-2xx replies and I/O errors both give "", which callers' JSON parsing then
            // rejects.
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
