/*
 * Downloads a file from a given URL into the app's private files directory on the IntentService
 * worker thread. Callers start it through startActionDownload, which puts the URL into an intent
 * with the download action. onHandleIntent checks that action, then streams the response body into
 * a file named after the URL's last path segment.
 */
package com.jalvera.think.eraire;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import entity.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载新版本安装包到应用的文件目录
 */
public class UpdateService extends IntentService {

    private static final String ACTION_DOWNLOAD = "com.jalvera.think.eraire.action.DOWNLOAD";
    private static final String EXTRA_URL = "com.jalvera.think.eraire.extra.URL";

    public UpdateService() {
        super("UpdateService");
    }

    public static void startActionDownload(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with another action, or a null intent, are ignored.
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            handleActionDownload(intent.getStringExtra(EXTRA_URL));
        }
    }

    private void handleActionDownload(String url) {
        // The file is named after the last path segment, so a URL ending in /app/new.apk saves as
        // new.apk, and a repeated download overwrites it.
        File file = new File(getFilesDir(), Uri.parse(url).getLastPathSegment());
        try {
            // execute blocks until the response arrives, which is why this runs only on the
            // service's worker thread.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx status is logged and returns before the output file is opened, so no file
            // is written.
            if (!response.isSuccessful()) {
                LogUtils.e("download failed: " + response.code());
                return;
            }
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the body.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            LogUtils.d("downloaded " + file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
