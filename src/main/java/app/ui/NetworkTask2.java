/*
 * Runs one of four HTTP jobs on an AsyncTask, chosen by the constructor used: loading the IP list,
 * posting location, submitting a note, or loading the OT list. onPreExecute shows progress on the
 * screen held by a weak reference, doInBackground calls the matching private request method, and
 * onPostExecute passes its string result back to that screen or shows a toast. The UI steps check
 * the reference and skip their work once the screen is gone. Every request method catches its own
 * IOException and turns it into a null, "e" or negative code string instead of throwing.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.elnerel.bmh.IPActivity;
import com.elnerel.bmh.NewHome;
import com.elnerel.bmh.NotesActivity;
import com.elnerel.bmh.OTListActivity;
import com.elnerel.bmh.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class NetworkTask2 extends AsyncTask {
    // 0: IP list, 1: location share, 2: note submit, 3: OT list
    public final int taskType;
    /**
     * Holds the starting screen weakly, so a running request does not keep a closed screen in
     * memory.
     */
    public WeakReference ref;

    /**
     * Builds the note-submit task, type 2, without being given a screen.
     */
    public NetworkTask2() {
        super();
        this.taskType = 2;
    }

    public NetworkTask2(IPActivity activity) {
        super();
        this.taskType = 0;
        this.ref = new WeakReference(activity);
    }

    public NetworkTask2(NewHome activity) {
        super();
        this.taskType = 1;
        this.ref = new WeakReference(activity);
    }

    public NetworkTask2(OTListActivity activity) {
        super();
        this.taskType = 3;
        this.ref = new WeakReference(activity);
    }

    /**
     * Posts a form body of mobile, uhid and the URL-encoded note (params 0 to 2; only the note is
     * encoded) and returns the reply text on status 200. Failure codes are -4 for another status,
     * -5 for a malformed URL, -6 for a protocol error and -7 for any other I/O error. On success
     * the note is also written locally, through OTListActivity.writeFile, to a file named note
     * plus the uhid plus .txt, e.g. note42.txt for uhid 42.
     */
    private String submitNote(String... params) {
        HttpURLConnection connection = null;
        String str = "-6";
        StringBuilder stringBuilder;
        try {
            String jscontent = "mobile=" + params[0] + "&uhid=" + params[1] + "&note=" + URLEncoder.encode(params[2], "utf-8");
            // This byte count is sent as Content-Length and also set as the fixed streaming
            // length, so the body written below has to be exactly this many bytes.
            int length = jscontent.getBytes(Charset.defaultCharset()).length;
            URL url = new URL("https://procs.clinic.example/notes/submit.php");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(length));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setFixedLengthStreamingMode(length);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(jscontent);
            bufferedWriter.flush();
            bufferedWriter.close();
            // getResponseCode sends the request and waits for the status, so it has to come after
            // the body writer is flushed and closed.
            if (connection.getResponseCode() == 200) {
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                char[] cArr = new char[8];
                stringBuilder = new StringBuilder(2);
                while (true) {
                    int read = bufferedReader.read(cArr);
                    // A cancel ends the read loop early, and the partial text read so far is still
                    // returned as the result.
                    if (read == -1 || isCancelled()) {
                        break;
                    }
                    stringBuilder.append(cArr, 0, read);
                }
                bufferedReader.close();
                str = stringBuilder.toString();
                // The local copy is written only after a 200 reply, and only while the screen is
                // still alive.
                NotesActivity activity = (NotesActivity) this.ref.get();
                if (activity != null) {
                    OTListActivity.writeFile(activity, params[2], "note" + params[1] + ".txt");
                }
            } else {
                str = "-4";
            }
        } catch (MalformedURLException e) {
            str = "-5";
        } catch (ProtocolException e2) {
            str = "-6";
        } catch (IOException e3) {
            str = "-7";
        }
        if (connection != null) {
            connection.disconnect();
        }
        return str;
    }

    /**
     * Sends a GET to params[0]. Returns the body, or null on a non-200 status or an I/O error;
     * onPostExecute shows the no-connection toast for null. The text is read as UTF-8.
     */
    private String downloadOtData(String... params) {
        HttpURLConnection connection = null;
        String result = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Both 15-second limits apply to the connect and to each read; a timeout surfaces as
            // an IOException, so the method returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == 200) {
                InputStreamReader is = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder responseText = new StringBuilder();
                while (true) {
                    int c = is.read();
                    if (c == -1) {
                        break;
                    }
                    responseText.append((char) c);
                }
                is.close();
                result = responseText.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }
        return result;
    }

    /**
     * Reads name, uhid and mobile from the NewHome prefs and falls back to "N.A.", "n.a." and
     * "unknown". With no lastLocation, lat and lng are both sent as -1.0. Returns "e" on a non-200
     * status or an I/O error, or when the home screen is gone.
     */
    private String postLocation(String... params) {
        HttpURLConnection connection = null;
        String resultStr = "e";
        NewHome home = (NewHome) this.ref.get();
        if (home == null)
            return resultStr;
        try {
            // formPair URL-encodes each value and joins the pairs with &, with lng last and no
            // trailing &. For example, NAME "A B" with UHID, MOBILE and location all missing gives
            // name=A+B&uhid=n.a.&mobile=unknown&lat=-1.0&lng=-1.0.
            String jscontent = formPair("name", home.prefs.getString("NAME", "N.A."), false) + formPair("uhid", home.prefs.getString("UHID", "n.a."), false) + formPair("mobile", home.prefs.getString("MOBILE", "unknown"), false) + formPair("lat", String.valueOf(home.lastLocation != null ? home.lastLocation.getLatitude() : -1.0d), false) + formPair("lng", String.valueOf(home.lastLocation != null ? home.lastLocation.getLongitude() : -1.0d), true);
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // No request method is set; setDoOutput(true) makes HttpURLConnection send the body as
            // a POST.
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(jscontent.getBytes(Charset.defaultCharset()).length);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
            bufferedWriter.write(jscontent);
            bufferedWriter.flush();
            bufferedWriter.close();
            if (connection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                while (true) {
                    // readLine drops line breaks, so the lines of a multi-line reply are joined
                    // with no separator.
                    String inputLine = in.readLine();
                    if (inputLine == null) {
                        break;
                    }
                    response.append(inputLine);
                }
                resultStr = response.toString();
                in.close();
            }
        } catch (IOException e) {
            resultStr = "e";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultStr;
    }

    /**
     * Same contract as downloadOtData: the body on 200, otherwise null, read as UTF-8.
     */
    private String downloadIpData(String... params) {
        HttpURLConnection connection = null;
        String result = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == 200) {
                InputStreamReader is = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder responseText = new StringBuilder();
                while (true) {
                    int c = is.read();
                    if (c == -1) {
                        break;
                    }
                    responseText.append((char) c);
                }
                is.close();
                result = responseText.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }
        return result;
    }

    /**
     * Returns key=value with the value URL-encoded as UTF-8 and followed by & unless lastEntry is
     * set. For example, ("lat", "-1.0", false) gives lat=-1.0&, and ("n", "a b", true) gives
     * n=a+b. If UTF-8 is reported as unsupported, the raw value is used.
     */
    public static String formPair(String key, String value, boolean lastEntry) {
        try {
            return key + "=" + URLEncoder.encode(value, "UTF-8") + (lastEntry ? "" : "&");
        } catch (UnsupportedEncodingException e) {
            return key + "=" + value + (lastEntry ? "" : "&");
        }
    }

    @Override
    public final Object doInBackground(Object... params) {
        // Each cast needs the array handed to execute to be a real String[]; params holds the URL
        // or the form fields.
        switch (this.taskType) {
            case 0:
                return downloadIpData((String[]) params);
            case 1:
                return postLocation((String[]) params);
            case 2:
                return submitNote((String[]) params);
            default:
                return downloadOtData((String[]) params);
        }
    }

    @Override
    public final void onPostExecute(Object param) {
        switch (this.taskType) {
            case 0:
                // A null result means downloadIpData failed: updateList is not called, but the
                // count title is still refreshed.
                String result = (String) param;
                IPActivity activity = (IPActivity) this.ref.get();
                if (activity != null) {
                    // loading is cleared whether the download worked or not.
                    activity.loading = false;
                    activity.findViewById(R.id.progress).setVisibility(View.GONE);
                    if (result != null) {
                        activity.updateList(result);
                    } else {
                        Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
                    }
                    activity.updateCountTitle();
                    // The progress dialog is dismissed only when the screen has one set.
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                String statusCode = (String) param;
                Context context = (Context) this.ref.get();
                // "e" is postLocation's failure marker. A failure, or a home screen that is gone,
                // shows nothing, and any other reply counts as shared.
                if (context != null && !statusCode.equals("e")) {
                    Toast.makeText(context, R.string.loc_shared, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 2:
                super.onPostExecute(param);
                NotesActivity activity5 = (NotesActivity) this.ref.get();
                if (activity5 != null) {
                    // The controls disabled in onPreExecute are turned back on before the result
                    // is checked, so they are usable again after a failure.
                    activity5.progressBar.setVisibility(View.INVISIBLE);
                    activity5.submitButton.setEnabled(true);
                    activity5.noteInput.setEnabled(true);
                    // submitNote's failure codes start with "-": the screen stays open with the note.
                    if (((String) param).startsWith("-")) {
                        Toast.makeText(activity5, R.string.no_connection, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any reply not starting with "-", including an empty one, counts as success
                    // and closes the screen.
                    Toast.makeText(activity5, "Note submitted", Toast.LENGTH_SHORT).show();
                    activity5.finish();
                    return;
                }
                return;
            default:
                // Type 3 takes the same steps as type 0, but on OTListActivity, with loadItems and
                // updateTitle.
                String responseStr = (String) param;
                OTListActivity activity2 = (OTListActivity) this.ref.get();
                if (activity2 != null) {
                    activity2.loading = false;
                    activity2.findViewById(R.id.progress).setVisibility(View.GONE);
                    if (responseStr != null) {
                        activity2.loadItems(responseStr);
                    } else {
                        Toast.makeText(activity2, R.string.no_connection, Toast.LENGTH_SHORT).show();
                    }
                    activity2.updateTitle();
                    if (activity2.progressDialog != null) {
                        activity2.progressDialog.dismiss();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        // Type 1 has no screen work before its request, so it falls to the default branch.
        switch (this.taskType) {
            case 0:
                IPActivity activity = (IPActivity) this.ref.get();
                if (activity != null) {
                    activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 2:
                // The input and the button stay disabled until onPostExecute, so a second submit
                // cannot start while one is running.
                super.onPreExecute();
                NotesActivity activity3 = (NotesActivity) this.ref.get();
                if (activity3 != null) {
                    activity3.progressBar.setVisibility(View.VISIBLE);
                    activity3.submitButton.setEnabled(false);
                    activity3.noteInput.setEnabled(false);
                    return;
                }
                return;
            case 3:
                OTListActivity context = (OTListActivity) this.ref.get();
                if (context != null) {
                    context.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                super.onPreExecute();
                return;
        }
    }
}
