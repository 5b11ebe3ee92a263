package com.net.http;

import android.os.Handler;
import android.os.Looper;

import com.net.http.exception.HttpException;
import com.net.http.request.HttpHandler;
import com.net.http.request.RequestParams;
import com.net.http.request.ResponseInfo;
import com.net.http.request.callback.RequestCallback;
import com.net.http.request.client.RequestMethod.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in (stubs/) for the app's HTTP client library, with only the calls the app makes: a form
 * request send(method, url, params, callback) and a file download download(url, path, autoResume,
 * autoRename, callback). Each runs on a worker thread of its own over HttpURLConnection; the
 * callback hears of it on the main thread.
 */
public class HttpClient {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sends the params as a form (POST body, or GET query); the result is the body text. */
    public HttpHandler send(final HttpMethod method, final String url, final RequestParams params,
                            final RequestCallback<String> callback) {
        final HttpHandler handle = new HttpHandler();
        start(handle, callback, new Work() {
            @Override
            public void run() throws Exception {
                String form = params == null ? "" : params.encode();
                String target = method == HttpMethod.GET && form.length() > 0
                        ? url + (url.indexOf('?') < 0 ? "?" : "&") + form : url;
                HttpURLConnection connection = open(handle, target);
                connection.setRequestMethod(method.name());
                if (method == HttpMethod.POST) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                }
                InputStream in = answer(connection);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body, handle, 0, -1, null);
                succeed(handle, callback, body.toString("UTF-8"));
            }
        });
        return handle;
    }

    /**
     * Downloads url into the file at path. With autoResume a partial file is continued from its
     * end (HTTP Range); a server that answers the whole file again has it written anew. This
     * stand-in always keeps the given path, whatever autoRename says.
     */
    public HttpHandler download(final String url, final String path, final boolean autoResume,
                                final boolean autoRename, final RequestCallback<File> callback) {
        final HttpHandler handle = new HttpHandler();
        start(handle, callback, new Work() {
            @Override
            public void run() throws Exception {
                File file = new File(path);
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection connection = open(handle, url);
                if (have > 0) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                InputStream in = answer(connection);
                boolean append = have > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    have = 0;
                }
                long length = connection.getContentLengthLong();
                long total = length < 0 ? -1 : have + length;
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file, append);
                try {
                    copy(in, out, handle, have, total, callback);
                } finally {
                    out.close();
                }
                succeed(handle, callback, file);
            }
        });
        return handle;
    }

    private interface Work {
        void run() throws Exception;
    }

    private void start(final HttpHandler handle, final RequestCallback<?> callback, final Work work) {
        post(handle, new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (final HttpException failure) {
                    fail(handle, callback, failure);
                } catch (Exception e) {
                    fail(handle, callback, new HttpException(0, String.valueOf(e.getMessage()), e));
                } finally {
                    HttpURLConnection connection = handle.connectionOrNull();
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "http-worker").start();
    }

    private static HttpURLConnection open(HttpHandler handle, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        handle.attach(connection);
        return connection;
    }

    /** The body stream of a 2xx answer; any other status is a failure. */
    private static InputStream answer(HttpURLConnection connection) throws IOException, HttpException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new HttpException(status, status + " " + connection.getResponseMessage(), null);
        }
        return connection.getInputStream();
    }

    private void copy(InputStream in, OutputStream out, HttpHandler handle, long done, final long total,
                      final RequestCallback<?> progress) throws IOException {
        byte[] buffer = new byte[8192];
        long lastReport = 0;
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                if (handle.isCancelled()) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (progress != null && (now - lastReport >= PROGRESS_INTERVAL_MS || done == total)) {
                    lastReport = now;
                    final long current = done;
                    post(handle, new Runnable() {
                        @Override
                        public void run() {
                            progress.onLoading(total, current, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private <T> void succeed(HttpHandler handle, final RequestCallback<T> callback, T result) {
        final ResponseInfo<T> answer = new ResponseInfo<T>(result);
        post(handle, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(answer);
            }
        });
    }

    private void fail(HttpHandler handle, final RequestCallback<?> callback, final HttpException failure) {
        post(handle, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(failure, failure.getMessage());
            }
        });
    }

    /** Runs on the main thread unless the request was cancelled by then. */
    private void post(final HttpHandler handle, final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handle.isCancelled()) {
                    call.run();
                }
            }
        });
    }
}
