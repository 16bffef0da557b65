/*
 * Headers given before connect() apply to that one connection only. connect() sends them, then
 * clears them along with the last response body, so each new request must set its headers again.
 * The URL, output flag and time-out are kept across requests.
 */
package com.nordedex.tw.radio.utils;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A small HttpURLConnection wrapper: set the URL, headers and time-out, connect, then get() or
 * post(form), which return the HTTP code, and read the body with getResponseContent(). One
 * instance can be reused for several requests.
 */
public class HttpApiUtils {
    private String url;
    private ContentValues headers;
    private boolean doOutput;
    /**
     * Used for both the connect and the read time-out; 15000 ms unless setTimeOut is called.
     */
    private int timeOutMs = 15000;
    private HttpURLConnection connection;
    private String responseContent;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(ContentValues headers) {
        this.headers = headers;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    /**
     * Takes seconds, so 30 becomes 30000 ms; it applies from the next connect().
     */
    public void setTimeOut(int seconds) {
        timeOutMs = seconds * 1000;
    }

    public void connect() throws IOException {
        // openConnection only prepares the request; the network is reached when the body is
        // written or the response code is read.
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeOutMs);
        connection.setReadTimeout(timeOutMs);
        connection.setDoOutput(doOutput);
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.valueSet()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        headers = null;
        responseContent = null;
    }

    public int get() throws IOException {
        connection.setRequestMethod("GET");
        return readResponse();
    }

    public int post(ContentValues form) throws IOException {
        connection.setRequestMethod("POST");
        // POST always enables output, whatever setDoOutput was given.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder();
        // Fields are joined in valueSet order and URL-encoded as UTF-8, so q = "a b" and n = 1
        // give "q=a+b&n=1".
        for (Map.Entry<String, Object> field : form.valueSet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        // Closing the stream sends the whole body before readResponse asks for the code.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return readResponse();
    }

    private int readResponse() throws IOException {
        int code = connection.getResponseCode();
        // Codes of 400 and above are read from the error stream, which may be null; the body is
        // then an empty string.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            }
        }
        // The body is always decoded as UTF-8, whatever charset the server declares.
        responseContent = buffer.toString("UTF-8");
        return code;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so a second disconnect() does nothing; a new connect() is needed before the
            // next get() or post().
            connection = null;
        }
    }
}
