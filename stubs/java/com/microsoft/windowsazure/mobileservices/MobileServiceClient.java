// Small working replacement for the Azure Mobile Services client, which no reachable registry
// serves. invokeApi really sends the JSON body with the given method to <url>/api/<name>, off the
// main thread. The system property mobile.service.url, when set, replaces the URL the app gives,
// so that the client can be pointed at the stand-in service on this machine.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MobileServiceClient {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final URL mUrl;

    public MobileServiceClient(String url, Context context) throws MalformedURLException {
        mUrl = new URL(System.getProperty("mobile.service.url", url));
    }

    public Future<JsonElement> invokeApi(final String apiName, final JsonElement body,
                                         final String httpMethod,
                                         final List<Pair<String, String>> parameters) {
        return EXECUTOR.submit(() -> {
            StringBuilder query = new StringBuilder();
            if (parameters != null) {
                for (Pair<String, String> parameter : parameters) {
                    query.append(query.length() == 0 ? "?" : "&")
                            .append(URLEncoder.encode(parameter.first, "UTF-8")).append('=')
                            .append(URLEncoder.encode(parameter.second, "UTF-8"));
                }
            }
            URL url = new URL(mUrl, "/api/" + apiName + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(httpMethod);
            connection.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new java.io.IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        });
    }
}
