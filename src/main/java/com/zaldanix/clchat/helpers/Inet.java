/*
 * Performs one blocking HTTP request described by an InetParams and stores the outcome back into
 * that same object. getInetData opens the connection, applies timeouts and headers, and writes the
 * body when PostData is set. It then reads the body of a 2xx answer into Result or the error body
 * into ResponseError, with ResponseCode holding the status either way. The getters turn the stored
 * bytes into UTF-8 text or a JSONObject afterwards.
 */
package com.zaldanix.clchat.helpers;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection. A POST is sent when PostData is set. A good answer lands in
 * Result, an HTTP error's body in ResponseError, and a network failure or timeout leaves both
 * null.
 */
public class Inet {
    private static final String TAG = "Inet";

    public static class InetParams {
        public String URL;
        public String PostData;
        public Map<String, String> Headers;
        /**
         * Used for both the connect and the read timeout, 10 seconds each by default.
         */
        public int TimeoutMS = 10 * 1000;
        /**
         * Stays 0 when no response arrives.
         */
        public int ResponseCode = 0;
        public byte[] Result = null;
        public byte[] ResponseError = null;

        public InetParams(String url, String postData, Map<String, String> headers) {
            URL = url;
            PostData = postData;
            Headers = headers;
        }

        public String getResultString() {
            return Result != null ? new String(Result, StandardCharsets.UTF_8) : null;
        }

        /**
         * Null when there is no result or it is not a JSON object.
         */
        public JSONObject getResultJSONObject() {
            try {
                String result = getResultString();
                return result != null ? new JSONObject(result) : null;
            } catch (Exception e) {
                Log.e(TAG, "getResultJSONObject()", e);
            }
            return null;
        }

        public String getResponseErrorString() {
            return ResponseError != null ? new String(ResponseError, StandardCharsets.UTF_8) : null;
        }
    }

    /**
     * Returns true when the server answered 2xx.
     */
    public static boolean getInetData(InetParams params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params.URL).openConnection();
            connection.setConnectTimeout(params.TimeoutMS);
            connection.setReadTimeout(params.TimeoutMS);
            // Headers must be set before the connection is made; opening the output stream or
            // asking for the response code connects.
            if (params.Headers != null) {
                for (Map.Entry<String, String> header : params.Headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }

            if (params.PostData != null) {
                // Without PostData the request stays the default GET.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.PostData.getBytes(StandardCharsets.UTF_8));
                }
            }

            params.ResponseCode = connection.getResponseCode();
            if (params.ResponseCode >= 200 && params.ResponseCode < 300) {
                params.Result = readAll(connection.getInputStream());
                return true;
            }

            // getErrorStream gives null when there is no error body, and readAll then leaves
            // ResponseError null.
            params.ResponseError = readAll(connection.getErrorStream());
        } catch (Exception e) {
            // Everything from the first question mark on is dropped from the logged URL, so query
            // parameters are not logged.
            Log.e(TAG, "getInetData(" + params.URL.replaceAll("\\?.*", "") + ")", e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        if (in == null)
            return null;

        // The stream is closed when reading ends, also when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = stream.read(buffer)) > 0)
                out.write(buffer, 0, read);
            return out.toByteArray();
        }
    }
}
