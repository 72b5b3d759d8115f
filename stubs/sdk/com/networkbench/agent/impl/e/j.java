// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.e): sends data to
// the collector at the agent's dsn as an HTTP POST of JSON text.
package com.networkbench.agent.impl.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.networkbench.agent.impl.b.l;
import com.networkbench.agent.impl.b.m;
import com.networkbench.agent.impl.b.o;
import com.networkbench.agent.impl.b.r;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class j {
    /** Kinds of data sent, named in the request's X-Data-Type header. */
    public enum b {
        mobileDiagnosticsData
    }

    private static j sender;

    public static synchronized j a(Context context) {
        if (sender == null) {
            sender = new j();
        }
        return sender;
    }

    public void a(Context context, b type, String dsn, String json)
            throws InterruptedIOException, r, m, o, l {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
            if (network == null || !network.isConnected()) {
                throw new o("no network connection");
            }
        }
        URL url;
        try {
            url = new URL(dsn);
        } catch (MalformedURLException e) {
            throw new r("bad dsn: " + dsn, e);
        }
        if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) {
            throw new r("bad dsn: " + dsn, null);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("X-Data-Type", type.name());
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new m("collector answered " + status);
                }
            } finally {
                connection.disconnect();
            }
        } catch (InterruptedIOException e) {
            throw e;
        } catch (IOException e) {
            throw new l("sending to " + dsn + " failed", e);
        }
    }
}
