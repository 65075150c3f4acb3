/*
 * Every public method reduces to request: GETDataAPI folds the URL-encoded params into the query
 * string, POSTDataAPI and PUTDataAPI send them as a form body, and upload builds a multipart body
 * in memory. request hands the call to a static cached thread pool shared by all instances and
 * blocks on the Future, while send performs the HttpURLConnection exchange on that worker.
 * Exceptions in upload, request and send are logged and turned into null, so callers only have to
 * test for null. Only the pool lasts between calls, so the methods can be called in any order.
 */
package com.zenrerex.trivia.API;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Makes the HTTP calls of the API_* classes. Each request runs on a worker thread and the caller
 * waits for it, so calls work from the UI thread as well as from AsyncTasks. The user token goes
 * in the headertok header. Every method returns the parsed JSON reply (also for error statuses),
 * or null on any failure.
 */
public class API_Call {
    /**
     * Cached pool: a thread is made when none is idle and reused afterwards, so concurrent calls
     * do not wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Milliseconds, used for both the connect and the read timeout in send; request derives its
     * own wait from it.
     */
    private static final int TIMEOUT = 30000;
    private static final String BOUNDARY = "----TriviaBoundary7MA4YWxkTrZu0gW";

    public JSONObject GETDataAPI(String url, Map<String, Object> params, String token) {
        String query = encode(params);
        // Example: url ".../feed?x=1" with offset=0 becomes ".../feed?x=1&offset=0". An empty
        // query, from null or all-null params, leaves the URL untouched.
        if (query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;
        return request("GET", url, null, null, token);
    }

    public JSONObject POSTDataAPI(String url, Map<String, Object> params, String token) {
        // With null or empty params the body is a zero-length array, not null, so send still
        // writes it and sends Content-Length 0.
        return request("POST", url, "application/x-www-form-urlencoded", bytes(encode(params)), token);
    }

    public JSONObject PUTDataAPI(String url, Map<String, Object> params, String token) {
        return request("PUT", url, "application/x-www-form-urlencoded", bytes(encode(params)), token);
    }

    /**
     * Sends params and the file (part "file") as multipart/form-data by POST.
     */
    public JSONObject upload(String url, File file, HashMap<String, String> params, String token) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are skipped, matching encode; names are written as given, with
                    // no escaping of quotes.
                    if (e.getValue() == null)
                        continue;
                    out.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"));
                    out.write(bytes(e.getValue() + "\r\n"));
                }
            }
            // The type is guessed from the file name only; an unknown one falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n"));
            // The whole file is copied into memory, since send needs the full length for
            // fixed-length streaming; a missing file throws here and ends in null.
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file bytes, and the trailing -- marks the last part.
            out.write(bytes("\r\n--" + BOUNDARY + "--\r\n"));
            return request("POST", url, "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray(), token);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject request(final String method, final String url, final String contentType, final byte[] body, final String token) {
        Future<JSONObject> future = null;
        try {
            future = executor.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return send(method, url, contentType, body, token);
                }
            });
            // Waits 2 × 30000 + 5000 = 65000 ms, which covers a full connect timeout plus a full
            // read timeout before giving up on the worker.
            return future.get(2 * TIMEOUT + 5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            // A timeout, an interruption and any exception from send (wrapped in
            // ExecutionException) all land here; cancel(true) interrupts a worker that is still
            // running.
            if (future != null)
                future.cancel(true);
            return null;
        }
    }

    private static JSONObject send(String method, String url, String contentType, byte[] body, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null)
                conn.setRequestProperty("headertok", token);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length mode streams the body straight out with a Content-Length header,
                // without buffering it a second time.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // Error statuses are read from the error stream, so the server's JSON error reply
            // still reaches the caller; that stream can be null when there is no body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null)
                return null;
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                copy(in, reply);
            } finally {
                in.close();
            }
            // A reply that is not a JSON object makes JSONObject throw, which request turns into
            // null.
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            // Runs on every path, including the early null return.
            conn.disconnect();
        }
    }

    /**
     * key=value pairs joined by &, both URL-encoded; null values are left out.
     */
    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Null params give the empty string, which GETDataAPI treats as no query.
        if (params == null)
            return "";
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() == null)
                    continue;
                // Pair order follows the map's iteration order. Example: {type:"a b"} gives
                // type=a+b, because URLEncoder encodes a space as +.
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
            }
        } catch (Exception e) {
            // An encoding failure is only logged; the pairs built so far are still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            // Falls back to the platform default charset.
            return s.getBytes();
        }
    }

    /**
     * Neither stream is closed here; the callers close the input in a finally block.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
    }
}
