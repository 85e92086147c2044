/*
 * Every server call goes through post. It form-encodes the parameters, sends them to getUrl(path),
 * reads the whole reply as JSON, folds any thrown error into a code -1 answer, and then decides
 * success or failure on the main thread. Because all failures share that path, a callback sees
 * either the server's data object or a message, never an exception.
 */
package com.solnevik.core.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.solnevik.core.UnionApplication;
import com.solnevik.core.interfaces.UnionCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the SDK's account/payment/report server, whose base URL is the application
 * meta-data "solnevik_server_url". A request is a form POST made on a worker thread; the server
 * answers {"code":0,"data":{...}} or {"code":n,"msg":"..."}, and the callback gets data or msg
 * on the main thread.
 */
public class ServerClient {
    /**
     * Cached pool: a request reuses an idle worker or gets a new thread, so concurrent requests
     * run in parallel and may finish in any order.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /**
     * Joins the meta-data value and the path with no separator, so the configured value must
     * already end with whatever separator the server's paths need.
     */
    public static String getUrl(String path) {
        Context context = UnionApplication.getContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("solnevik_server_url") + path;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void post(final String path, final Map<String, String> params, final UnionCallBack<JSONObject> callBack) {
        // Bound to the main looper, so the callbacks below run on the UI thread whichever thread
        // called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // The first pair gets no '&', and a null value is sent as an empty string;
                        // for example, {a=1, b=null} gives "a=1&b=". The map's iteration order
                        // decides the order of the pairs.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(path)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // HttpURLConnection throws here for an error status such as 404 or 500, so
                    // those replies also become the code -1 failure below.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    in.close();
                    answer = new JSONObject(text.toString("UTF-8"));
                } catch (Exception e) {
                    // Reached for any exception, including a reply that is not JSON;
                    // e.getMessage() may be null, giving "network error,null".
                    answer = new JSONObject();
                    try {
                        answer.put("code", -1).put("msg", "network error," + e.getMessage());
                    } catch (Exception ignored) {
                    }
                }
                final JSONObject result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing code counts as -1 and so fails; a success with no data object
                        // still gets an empty JSONObject, never null.
                        if (result.optInt("code", -1) == 0) {
                            JSONObject data = result.optJSONObject("data");
                            callBack.onSuccess(data == null ? new JSONObject() : data);
                        } else {
                            callBack.onFailure(result.optString("msg"));
                        }
                    }
                });
            }
        });
    }
}
