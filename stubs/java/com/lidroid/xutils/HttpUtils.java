/*
 * Stand-in for the xUtils HTTP client (no registry serves it): a small working replacement with
 * only the members this app calls. Real HTTP over HttpURLConnection on a background thread,
 * callbacks on the main thread; GET answers are cached for configCurrentHttpCacheExpiry ms.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUtils {
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();
    private final int timeoutMs;
    private long cacheExpiryMs = 60000;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        this.cacheExpiryMs = expiryMs;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing; xUtils' send returns an HttpHandler that can cancel the request.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Starts a new thread per request; xUtils queues requests on its own thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        boolean cacheable = method == HttpRequest.HttpMethod.GET && cacheExpiryMs > 0;
        Object[] cached = CACHE.get(url);
        if (cacheable && cached != null && System.currentTimeMillis() - (Long) cached[0] < cacheExpiryMs) {
            return (String) cached[1];
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(method.name());
            if (params != null && !params.getFiles().isEmpty()) {
                writeMultipart(conn, params);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException("HTTP " + code);
            }
            String body = read(conn.getInputStream());
            if (cacheable) {
                CACHE.put(url, new Object[]{System.currentTimeMillis(), body});
            }
            return body;
        } catch (IOException e) {
            throw new HttpException(e.toString());
        }
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----xutils" + System.nanoTime();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, File> part : params.getFiles().entrySet()) {
            File file = part.getValue();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
