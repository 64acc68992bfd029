/*
 * Sends a fixed JSON POST body to the given URL and returns the response body parsed as a
 * JSONObject. get opens and configures the connection, writes the body, checks the status, then
 * hands the open connection to parser, which reads the whole stream into a string. The connection
 * is disconnected in finally on every path. A connect or read timeout becomes a RestException with
 * a localized message. Any other failure, including a rejected status or a parse error, is
 * rethrown as a JSONException carrying the original exception's text.
 */
package com.apps.station.crypto.cryptohalving.dto;

import android.content.Context;

import com.apps.station.crypto.cryptohalving.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractRest {

    public static JSONObject get(Context context, String urlParam) throws JSONException, RestException {

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlParam).openConnection();
            // Each timeout is 5000 ms; going over either raises SocketTimeoutException, which the
            // first catch below turns into RestException.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);

            con.setDoInput(true);
            // Output must be enabled, or getOutputStream below cannot be used to write the request
            // body.
            con.setDoOutput(true);

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Bearer YOUR_API_TOKEN");
            con.setRequestProperty("Accept", "application/json");

            // Send the request
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // Yields {"sort": {"number.num": "desc"},"size": 200 }, the same body on every call
            // whatever urlParam is.
            String jsonStr = String.format("{\"sort\": {\"number.num\": \"%1$s\"}," +
                    "\"size\": %2$s }", "desc", 200);

            final byte[] input = jsonStr.getBytes(StandardCharsets.UTF_8);
            // try-with-resources closes the stream right after writing, so the body is sent before
            // getResponseCode reads the reply.
            try (OutputStream os = con.getOutputStream()) {
                os.write(input, 0, input.length);
            }

            final int responseCode = con.getResponseCode();
            // Only 200 and 201 are accepted. The ConnectException is caught by the general handler
            // below, which passes its status on in a JSONException.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                throw new java.net.ConnectException(String.format("HTTP Code: '%1$s' from '%2$s'", responseCode,
                        urlParam));
            }

            return parser(con);

        } catch (java.net.SocketTimeoutException e) {
            // This catch comes before the general one so that timeouts reach the caller as a
            // RestException instead of a JSONException.
            throw new RestException(context.getString(R.string.connection_timeout_refresh));
        } catch (final Exception e) {
            // Also catches the JSONException from parser and the ConnectException above. The
            // caller then sees e.toString(), for example "java.net.ConnectException: HTTP Code:
            // '404' from '<url>'".
            throw new JSONException(e.toString());
        } finally {
            // con stays null only when building the URL or opening the connection failed.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Decodes the body as UTF-8 in 4096-char chunks and parses the result as a single JSON object;
     * an empty or non-object body fails with JSONException.
     */
    private static JSONObject parser(final HttpURLConnection con) throws JSONException {
        InputStream is = null;
        try {
            is = new BufferedInputStream(con.getInputStream());
            final Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            final int bufferSize = 4096;
            final char[] buffer = new char[bufferSize];
            final StringWriter out = new StringWriter();
            // read returns -1 at end of stream, and each write copies only the `read` chars
            // actually filled.
            for (int read; (read = reader.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(out.toString());
        } catch (IOException e) {
            throw new JSONException(e.toString());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException closeException) {
                    // ignored, the stream is no longer needed
                }

            }
        }
    }
}
