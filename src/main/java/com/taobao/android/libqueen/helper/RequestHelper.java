/*
 * Sends HTTP POST requests off the caller's thread and reports the outcome through a callback.
 * post queues a task on ExecutorHelper that opens the connection, writes the body and reads the
 * whole response. The task then calls onSuccess only for status 200 and onFail with the status, or
 * 0, in every other case, always on the worker thread. skipCertVerify replaces the process-wide
 * default HTTPS socket factory.
 */
package com.taobao.android.libqueen.helper;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RequestHelper {

    private static final boolean DEBUG = false;
    /**
     * Status reported to onFail when no usable response code was obtained.
     */
    public static final int EXCEPTION_STATUS_CODE = 0;

    private static class LAZY_HOLDER {
        static RequestHelper sInstance = new RequestHelper();
    }

    public static RequestHelper getInstance() {
        return LAZY_HOLDER.sInstance;
    }

    private RequestHelper() {
    }

    /**
     * 具体的Http Post请求实现
     */
    public void post(final String postUrl, final Map<String, String> headerMap,
                     final String data, final IRequestListener requestListener) {

        ExecutorHelper.getInstance().submit(new Runnable() {

            @Override
            public void run() {

                HttpURLConnection conn = null;
                BufferedReader br = null;
                String response = "";
                // Stays 0 if an exception occurs before a response code is read, or is set back to
                // 0 when a 200's body fails to read, so the listener receives onFail(0).
                int statusCode = EXCEPTION_STATUS_CODE;

                try {
                    URL url = new URL(postUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                    conn.setRequestProperty("Content-Type", "text/plain");
                    conn.setRequestProperty("Accept", "*/*");
                    // Caller headers are applied after the fixed ones, so a caller key such as
                    // Content-Type replaces the default; entries with an empty key or value are
                    // skipped.
                    if (headerMap != null && headerMap.size() > 0) {
                        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                conn.setRequestProperty(key, value);
                            }
                        }
                    }

                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    OutputStream outputStream = conn.getOutputStream();
                    // The body is encoded with the platform default charset, and data must not be
                    // null.
                    outputStream.write(data.getBytes());
                    outputStream.close();
                    statusCode = conn.getResponseCode();

                    // For error statuses getInputStream throws, so the catch keeps that code and
                    // onFail receives it, for example 404. Any other non-200 code, such as 204,
                    // also goes to onFail.
                    InputStream in = conn.getInputStream();
                    br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line = "";
                    StringBuilder builder = new StringBuilder("");
                    while ((line = br.readLine()) != null) {
                        // Lines are rejoined with CRLF, so the response always ends with one, even
                        // if the server's body did not.
                        builder.append(line).append("\r\n");
                    }

                    response = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (statusCode == 200) {
                        statusCode = EXCEPTION_STATUS_CODE;
                    }
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // requestListener must be non-null; it is called here, after the reader and
                // connection have been closed.
                if (statusCode == 200) {
                    requestListener.onSuccess(statusCode, response);
                } else {
                    requestListener.onFail(statusCode);
                }
            }
        });
    }

    public interface IRequestListener {
        void onSuccess(int statusCode, String response);

        void onFail(int statusCode);
    }

    /**
     * Builds a TLS context from the platform's default trust managers (a null KeyStore selects the
     * system store) and installs its socket factory as the default for later HttpsURLConnection
     * instances in the process. Any failure is silently ignored.
     */
    public void skipCertVerify(){
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e){

        }
    }
}
