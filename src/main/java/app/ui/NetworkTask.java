/*
 * Runs one HTTP request off the UI thread and applies its outcome to the host activity, with mode
 * choosing both the request and the handling. Mode 1 fetches search results as a JSON object and
 * fills the host's lists. Mode 2 fetches a registration reply and stores the registered user in
 * shared preferences on success. Mode 0 posts the saved name, id, mobile and location as a form
 * body. doInBackground turns failures into short code strings that onPostExecute maps to toasts,
 * so the codes in the two methods must stay in step, and the host must be the activity type that
 * mode casts to.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnerel.bmh.BMHFA;
import com.elnerel.bmh.BMHQView;
import com.elnerel.bmh.BMHRegActivity;
import com.elnerel.bmh.MyFirebaseMessagingService;
import com.elnerel.bmh.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public final class NetworkTask extends AsyncTask<String, Void, String> {
    public final AppCompatActivity host;
    /**
     * Each switch falls back to mode 0 for any value other than 1 or 2, so an unknown mode is
     * handled as a location update.
     */
    public int mode=0;   //0  Location Update, 1  Query, 2  Registration

    /**
     * Leaves mode at its default of 0.
     */
    public NetworkTask(BMHFA activity){this.host=activity;}
    public NetworkTask(BMHQView activity){mode=1;this.host=activity;}
    public NetworkTask(BMHRegActivity activity){mode=2;this.host=activity;}
    /**
     * Nothing checks the pairing, so a host of the wrong type for the given mode fails at the
     * first cast in doInBackground or onPostExecute.
     */
    public NetworkTask(AppCompatActivity host,int mode){this.host=host;this.mode=mode;}

    /**
     * Builds one form field with the value URL-encoded. For example, ("name", "A B", false) gives
     * "name=A+B&", and passing last=true drops the trailing ampersand.
     */
    public static String buildParam(final String key, final String value, final boolean last){
        String q;
        try{q=key+"="+URLEncoder.encode(value,"UTF-8")+(last?"":'&');}
        catch(UnsupportedEncodingException e){
            q=key+"="+value+(last?"":'&');
        }
        return q;
    }
    /**
     * args[0] is the request URL in every mode.
     */
    public final String doInBackground(String... args){
        String response,e="";
        switch(mode){
            case 1:
                final StringBuilder buffer1=new StringBuilder();
                try{
                    final URL urlWeb=new URL(args[0]);
                    final HttpURLConnection connectionResp=(HttpURLConnection)urlWeb.openConnection();
                    // Connect and read each time out after 15 seconds, and a timeout surfaces as
                    // an IOException.
                    connectionResp.setConnectTimeout(15000);
                    connectionResp.setReadTimeout(15000);
                    if(connectionResp.getResponseCode()==HttpURLConnection.HTTP_OK){//Reading Response
                        final BufferedReader r=new BufferedReader(new InputStreamReader(connectionResp.getInputStream()));
                        String line;
                        while((line=r.readLine())!=null){
                            // When the task is cancelled, reading stops early and only the partial
                            // body is returned.
                            if(isCancelled()){break;}
                            buffer1.append(line);
                        }
                    }else{buffer1.append(1);}
                }catch(final MalformedURLException e1){buffer1.append(2);}
                catch(final IOException e2){buffer1.setLength(0);buffer1.append(3);}
                // The result is either the response body or a code: "1" for a non-OK status, "2"
                // for a malformed URL and "3" for an I/O error. The buffer is cleared before "3"
                // is appended, so partial text never gets mixed into that code.
                response=buffer1.toString();
                return response;
            // This branch uses negative codes, which keeps them apart from the leading status
            // digit that onPostExecute reads from a real reply.
            case 2:
                try{
                    final URL urlWeb=new URL(args[0]);
                    final HttpURLConnection connectionResp=(HttpURLConnection)urlWeb.openConnection();
                    connectionResp.setConnectTimeout(15000);
                    connectionResp.setReadTimeout(15000);
                    if(connectionResp.getResponseCode()==HttpURLConnection.HTTP_OK){//Reading Response
                        final BufferedReader r=new BufferedReader(new InputStreamReader(connectionResp.getInputStream()));
                        String line;
                        while((line=r.readLine())!=null){e+=line;}
                    }else{e="-1";}
                }catch(final MalformedURLException e1){e="-2";}
                catch(final IOException e2){e="-3";}
                Log.d("log",e);
                return e;
            default:
                // Missing preferences fall back to the placeholder strings shown, so the request
                // is still sent.
                final BMHFA n=(BMHFA)host;
                final SharedPreferences myPrefs=n.prefs;
                final String name=myPrefs.getString("NAME","N.A.");
                final String uhid=myPrefs.getString("UHID","n.a.");
                final String mobile=myPrefs.getString("MOBILE","unknown");
                HttpURLConnection connection=null;
                try{
                    final Intent i=n.getIntent();
                    // Without a location extra, both coordinates are sent as -1.
                    final Location l=i.getParcelableExtra("com.elnerel.bmh.LOC");
                    final double lat=(l==null)?-1:l.getLatitude();
                    final double lng=(l==null)?-1:l.getLongitude();
                    // For example, with no location the body becomes
                    // name=…&uhid=…&mobile=…&lat=-1.0&lng=-1.0, and only the last field has no
                    // ampersand.
                    String q="";
                    q+=buildParam("name",name,false);
                    q+=buildParam("uhid",uhid,false);
                    q+=buildParam("mobile",mobile,false);
                    q+=buildParam("lat",String.valueOf(lat),false);
                    q+=buildParam("lng",String.valueOf(lng),true);
                    connection=(HttpURLConnection)new URL(args[0]).openConnection();
                    // Enabling output makes HttpURLConnection send a POST. The fixed length must
                    // be set before getOutputStream and must equal the exact number of bytes
                    // written.
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(q.getBytes(Charset.defaultCharset()).length);
                    BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
                    writer.write(q);
                    writer.flush();
                    // The writer is closed before getResponseCode so that the whole body is sent
                    // first.
                    writer.close();
                    if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){//Reading Response
                        BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while((line=reader.readLine())!=null){e+=line;}
                        reader.close();
                    }else{e="e";}
                }catch(IOException ioe){e="e";}
                finally{if(connection!=null){connection.disconnect();}}
                return e;
        }
    }

    //Post Execution Tasks
    @Override
    public final void onPostExecute(final String result){
        // Runs on the UI thread with the string that doInBackground returned.
        switch(mode){
            case 1:
                BMHQView v=(BMHQView)host;
                // The searching flag and the progress bar are reset before the result is checked,
                // so they are reset even when an error toast follows.
                v.searching=false;
                v.progressBar.setVisibility(View.GONE);
                if(result==null) {showToast(NO_DATA);}
                else if(result.equals("1")){showToast(FAILED_DOWNLOAD);}
                else if(result.equals("2")){showToast(CLIENT_PROTOCOL);}
                else if(result.equals("3")){showToast(IO_ERROR);}
                else{
                    try { JSONObject json=new JSONObject(result);
                        // The "n" field holds the match count and is removed before iteration, so
                        // it is not read as a result entry.
                        final int n=json.getInt("n");
                        if(n>0) {
                            ((TextView)v.findViewById(R.id.bmhqHeadTextView)).setText(
                                    (v.directorySearch?"Search Results":"Matching Locations")+" - Tap for Available Options");
                            json.remove("n");
                            final Iterator<String> keys=json.keys();
                            // The map is keyed by each entry's value, ignoring case, which sorts
                            // rows by detail text. Two entries whose values differ only in case
                            // collapse into one row, keyed by the first value and keeping the
                            // later entry's key.
                            final TreeMap<String,String> sorted=new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                            while(keys.hasNext()){
                                final String k=keys.next();
                                sorted.put(json.getString(k),k);
                            }
                            v.adapter.clear();
                            v.names.clear();
                            v.details.clear();
                            int j=0;
                            // names, details and adapter rows are all filled at the same index j,
                            // so a row's position finds its name and detail.
                            for(Map.Entry<String,String> e:sorted.entrySet()) {
                                String mapKey=e.getValue();
                                String mapValue=e.getKey();
                                v.names.add(j, mapKey);
                                v.details.add(j, mapValue);
                                v.adapter.add((v.directorySearch?v.formatLabel(mapValue)+" - "+mapKey:mapKey+" - "+mapValue));
                                j++;
                            }
                            v.adapter.notifyDataSetChanged();
                            v.pending=true;
                        }else if(v.inputActive){
                            showToast(NO_MATCH);
                        }else{v.clearResults();}
                    } catch(Exception e) {e.printStackTrace();}
                    // A pending list reset re-runs the search with the current input, but only
                    // when it is longer than 2 characters. The flag is left set otherwise.
                    if(v.listReset){
                        final CharSequence cs=((EditText)v.findViewById(R.id.editBMHQ)).getText();
                        final int l=cs.length();
                        if(l>2){
                            v.inputActive=false;
                            v.search(cs.toString());
                            v.listReset=false;
                        }
                    }
                }//End Normal Operation
                break;
            case 2:
                BMHRegActivity activity=(BMHRegActivity)host;
                activity.regButton.setEnabled(true);
                activity.progressBar.setVisibility(View.INVISIBLE);
                // An empty reply is handled like a null one, which also keeps substring(0,1) below
                // from failing.
                if(result==null||result.isEmpty()) {showToast(NO_DATA);}
                else if(result.equals("-1")){showToast(FAILED_DOWNLOAD);}
                else if(result.equals("-2")){showToast(CLIENT_PROTOCOL);}
                else if(result.equals("-3")){showToast(IO_ERROR);}
                else{
                    // The first character is the status and the rest is the name. For example,
                    // "1XYZ" gives status "1" and name "XYZ", and "0" gives an empty name.
                    String s_0=result.substring(0,1);  //Taking First character of result
                    final String s_1=result.length()>1?result.substring(1):"";
                    if(s_0.equals("0")){showToast("Sorry, mobile not found in Acme list");}
                    else if(s_0.equals("1")){//Success
                        s_0="Registration completed.  Welcome, "+s_1+"! ";
                        // MOBILE and NAME are written only when absent or empty, so values saved
                        // earlier are kept. These are the keys that mode 0 reads for its request.
                        final SharedPreferences myPrefs=activity.getSharedPreferences("BMHPREFS",Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor=myPrefs.edit();
                        editor.putBoolean("RU",true);
                        editor.putString("RUN",s_1);
                        editor.putString("RUM",activity.mobileNumber);
                        if(!myPrefs.contains("MOBILE")||myPrefs.getString("MOBILE","").length()==0){
                            editor.putString("MOBILE",activity.mobileNumber);}
                        if(!myPrefs.contains("NAME")||myPrefs.getString("NAME","").length()==0){
                            editor.putString("NAME",s_1);}
                        editor.apply();
                        showToast(s_0);
                        // Signals success to the calling activity before closing the screen.
                        activity.setResult(Activity.RESULT_OK);
                        MyFirebaseMessagingService.refreshTokenIfRegistered(activity);
                        activity.finish();
                    }else if(s_0.equals("2")){
                        showToast("Sorry, this number has already been registered.  Please contact support.");
                    }
                }
                break;
            default:
                BMHFA n=(BMHFA)host;
                // The success toast is shown unless doInBackground reported "e".
                if(!result.equals("e")){
                    Toast.makeText(n,R.string.loc_shared,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private final static String NO_DATA="Network Error (No data received). Please try again";
    private final static String FAILED_DOWNLOAD="Network Error (Failed Download). Please try again";
    private final static String CLIENT_PROTOCOL="Network Error (Client Protocol). Please try again";
    private final static String IO_ERROR="Network Error (IO). Please try again";
    private final static String NO_MATCH="Sorry, no matches found";

    /**
     * Uses the application context and a long duration. Mode 1 casts the host to BMHQView and
     * every other mode casts it to BMHRegActivity.
     */
    public final void showToast(final String message){
        switch(mode){
            case 1:
                Toast.makeText(((BMHQView)host).getApplicationContext(),message,Toast.LENGTH_LONG).show();break;
            default:Toast.makeText(((BMHRegActivity)host).getApplicationContext(),message,Toast.LENGTH_LONG).show();;
        }
    }
}
