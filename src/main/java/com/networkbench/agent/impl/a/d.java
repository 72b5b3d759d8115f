/*
 * Reports an uncaught crash by packing the thread and throwable into a one-entry JSON log array
 * and uploading it as diagnostics data when a destination string is present. JSON errors and the
 * listed upload exceptions are printed rather than rethrown. The nested properties class models a
 * crash record kept in the app's cache directory and matches it against stored records by reason,
 * source line and timestamp.
 */
package com.networkbench.agent.impl.a;

import android.content.Context;
import android.util.Log;

import com.networkbench.agent.impl.b.l;
import com.networkbench.agent.impl.b.m;
import com.networkbench.agent.impl.b.r;
import com.networkbench.agent.impl.d_2;
import com.networkbench.agent.impl.e.j;
import com.networkbench.agent.impl.e.o;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d implements b {
    /**
     * Log tag used by the nested record class when scanning, deleting or saving crash files.
     */
    private static final String a = ("Gm" + d.class.getSimpleName());
    private static final com.networkbench.agent.impl.c.c c = com.networkbench.agent.impl.c.d.a();
    private String b_3;

    // A crash record stored as a properties file in the cache directory
    class a extends Properties {
        private static final String f = "eventTime";
        private static final String c = "crashInstance.";
        private static final String d_3 = "reason";
        private static final String h = "sessionID";
        private static final String e = "sourceLine";
        private static final String g = "timestamp";
        private static final long b = 1;

        a(String reason, String sourceLine, long time) {
            setProperty(d_3, reason);
            setProperty(e, sourceLine);
            setProperty(g, String.valueOf(time));
        }

        private File b() {
            Context context = d_2.c().p();
            return context != null ? context.getCacheDir() : null;
        }

        // Returns false when a matching crash from the last week is already stored
        boolean a() {
            final String KNOWN_PREFIX = c;
            // Only cache files whose names start with the crashInstance. prefix are considered;
            // d() writes records under that same prefix.
            File[] files = b().listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith(KNOWN_PREFIX);
                }
            });
            if (files != null && files.length >= 1) {
                for (File file : files) {
                    Log.d(d.a, "checking " + file.getAbsolutePath());
                    a previousCrash = a(file);
                    if (previousCrash != null && b(previousCrash)) {
                        // A matching record a week or more apart is stale, so its file is deleted
                        // and true is returned. A closer match copies its timestamp, sessionID and
                        // eventTime into this record and returns false. Only the first matching
                        // file is acted on.
                        if (a(c(), previousCrash.c())) {
                            if (!file.delete()) {
                                Log.d(d.a, "Failed to delete " + file.getAbsolutePath());
                            }
                            return true;
                        }
                        setProperty(g, previousCrash.getProperty(g));
                        setProperty(h, previousCrash.getProperty(h));
                        setProperty(f, previousCrash.getProperty(f));
                        return false;
                    }
                }
                // No stored file held a matching record, so the crash counts as new.
                return true;
            }
            return true;
        }

        private long c() {
            return a(g);
        }

        boolean a(a prevCrash) {
            // True only for a matching record that is less than a week apart from this one.
            return b(prevCrash) && !a(c(), prevCrash.c());
        }

        boolean b(a prevCrash) {
            if (prevCrash == null) {
                return false;
            }
            String prevReason = getProperty(d_3);
            String prevSourceLine = getProperty(e);
            // A null reason or source line on this record acts as a wildcard that matches any
            // value in the other record.
            if ((prevReason == null || prevReason.equals(prevCrash.getProperty(d_3)))
                    && (prevSourceLine == null || prevSourceLine.equals(prevCrash.getProperty(e)))) {
                return true;
            }
            return false;
        }

        // True when the two times are at least one week apart
        private boolean a(long lastCrash, long curCrash) {
            // For example, 1,000 and 604,801,000 differ by exactly 604,800,000 ms, so the result
            // is true. The sign flip makes the order of the arguments irrelevant.
            long millis = lastCrash - curCrash;
            if (millis < 0) {
                millis *= -1;
            }
            return millis >= 604800000;
        }

        private a() {
        }

        private a a(File file) {
            a instance;
            try {
                // The private no-argument constructor means every property comes from the file.
                // Any read or parse failure yields null, which callers treat as no previous crash.
                instance = new a();
                instance.load(new FileInputStream(file));
                return instance;
            } catch (Exception e) {
                return null;
            }
        }

        private boolean d() {
            File cacheDir = b();
            try {
                // The file name ends with the timestamp property, so two records with the same
                // timestamp share one file.
                store(new FileOutputStream(cacheDir.getAbsolutePath() + File.separator + c + getProperty(g)), null);
                return true;
            } catch (Exception e) {
                Log.d(d.a, "Failed to save crash file", e);
                return false;
            }
        }

        private long a(String key) {
            try {
                return Long.parseLong(getProperty(key));
            } catch (Exception e) {
                // A missing or non-numeric value reads as 0.
                return 0;
            }
        }
    }

    public void a(String reportName) {
        this.b_3 = reportName;
    }

    @Override
    public void a(Thread aThread, Throwable aThrowable, long timestamp) {
        try {
            b(aThread, aThrowable, timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this reporter, so reports from several crashing threads are built and sent
     * one at a time.
     */
    private synchronized void b(Thread aThread, Throwable aThrowable, long timestamp) throws JSONException {
        Throwable th = aThrowable;
        c crashInfo = new c(aThread, th);
        Context context = d_2.c().p();
        JSONArray jSONArray = new JSONArray();
        JSONObject logObject = new JSONObject();
        logObject.put("timestamp", timestamp);
        logObject.put("message", crashInfo.a());
        logObject.put("log", crashInfo.a(0).toString());
        // Each report is a single log entry: message and log take the crash message and the text
        // from crashInfo.a(0), and level is fixed at 3.
        logObject.put("level", 3);
        logObject.put("appstart", d_2.c().x());
        jSONArray.put(logObject);
        String dsn = d_2.c().q();
        // The upload is skipped whenever o.o(dsn) returns true.
        if (!o.o(dsn)) {
            try {
                // Each listed upload exception is printed and dropped, so a failed send loses the
                // report.
                j.a(context).a(context, j.b.mobileDiagnosticsData, dsn, jSONArray.toString());
            } catch (InterruptedIOException ie) {
                ie.printStackTrace();
            } catch (r e) {
                e.printStackTrace();
            } catch (m e2) {
                e2.printStackTrace();
            } catch (com.networkbench.agent.impl.b.o e3) {
                e3.printStackTrace();
            } catch (l e4) {
                e4.printStackTrace();
            }
        }
    }
}
