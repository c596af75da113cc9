/*
 * Makes one request per call and reads the whole body into memory. It decodes the body as UTF-8
 * before JSONObject parses it, and the connection is disconnected whether or not this succeeds.
 */
package com.dravoro.eventcourse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a feed and reads it as one JSON object. A body that is not a JSON object throws
 * JSONException; a failed request throws IOException.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) throws JSONException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // ClientProtocolException is an IOException, so a status other than 200, such as
                // 404, reaches the caller as the declared IOException with the code and URL in its
                // message.
                throw new ClientProtocolException("HTTP " + connection.getResponseCode() + " " + url);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
