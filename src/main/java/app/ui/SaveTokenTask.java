/*
 * Posts a mobile number and a push token as a URL-encoded form on a background thread. Back on the
 * main thread, it records the token in shared preferences only when the reply body is exactly "1".
 * The caller must set contextRef and token before execute. The weak reference lets the activity be
 * collected while the request runs, and a lost context just skips the save.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the push token for a registered number to the server: execute(mobile, token). When the
 * server keeps it (a reply of "1"), the token is stored as SENTTOK, so it is not sent again.
 */
public final class SaveTokenTask extends AsyncTask<String, Void, String> {
    public WeakReference<Context> contextRef;
    public String token;

    /**
     * Returns the reply body on HTTP 200, otherwise null.
     */
    @Override
    public final String doInBackground(String... params) {
        HttpURLConnection connection = null;
        String result = null;
        try {
            byte[] body = (NetworkTask2.formPair("mobile", params[0], false)
                    + NetworkTask2.formPair("token", params[1], true)).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL("https://procs.clinic.example/app/token.php").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            // Fixed-length streaming sends the exact byte count as Content-Length, so the
            // connection does not buffer the body first.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder reply = new StringBuilder();
                String line;
                // Lines are joined without their breaks, so a reply of "1" followed by a newline
                // still compares equal to "1".
                while ((line = reader.readLine()) != null)
                    reply.append(line);
                reader.close();
                result = reply.toString();
            }
        } catch (IOException e) {
            result = null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    @Override
    public final void onPostExecute(String result) {
        Context context = contextRef.get();
        // Comparing with "1".equals also covers a null result, so a failed request never writes
        // SENTTOK.
        if ("1".equals(result) && context != null) {
            context.getSharedPreferences("BMHPREFS", Context.MODE_PRIVATE).edit().putString("SENTTOK", token).apply();
        }
    }
}
