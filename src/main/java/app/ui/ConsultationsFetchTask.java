/*
 * Background fetch that downloads consultations as JSON from the URL given to execute, then merges
 * them into the ConsultationsActivity list on the UI thread. The progress view is shown in
 * onPreExecute and hidden in onPostExecute. Each new item's cid is checked against the stored
 * LASTID preference, and the largest is saved. The activity's positionIndex is rebuilt, the
 * adapter is told of each inserted row, and all app notifications are cleared. All activity access
 * goes through a weak reference and is skipped once the activity is gone.
 */
package app.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elnerel.bmh.ConsultationsActivity;
import com.elnerel.bmh.R;
import com.elnerel.bmh.models.WardRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public final class ConsultationsFetchTask extends AsyncTask {
   /**
    * Must be set before execute; every callback checks get() for null before using the activity.
    */
   public WeakReference activityRef;

   @Override
   public final Object doInBackground(Object[] params) {
      // The caller must pass String arguments; only the first is used as the URL.
      String[] urls = (String[])params;
      String response = null;
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection)(new URL(urls[0])).openConnection();
         // Both connect and read give up after 15 seconds each, which ends in an IOException and a
         // null result.
         connection.setConnectTimeout(15000);
         connection.setReadTimeout(15000);
         // Any status other than 200 leaves response null, which onPostExecute reports as no
         // connection.
         if (connection.getResponseCode() == 200) {
            InputStreamReader inputStream = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder builder = new StringBuilder();

            // Reads one char at a time until read returns -1 at end of stream.
            while(true) {
               int read = inputStream.read();
               if (read == -1) {
                  break;
               }

               builder.append((char)read);
            }

            inputStream.close();
            response = builder.toString();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Runs after both a successful read and a caught IOException.
      if (connection != null) {
         connection.disconnect();
      }

      return response;
   }

   @Override
   public final void onPostExecute(Object result) {
      String response = (String)result;
      ConsultationsActivity activity = (ConsultationsActivity)this.activityRef.get();
      if (activity != null) {
         activity.loading = false;
         activity.findViewById(R.id.progress).setVisibility(View.GONE);
         if (response == null) {
            Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
         } else {
            // A body of two characters or fewer, such as an empty JSON array "[]", adds nothing
            // and goes to the "1" check below.
            if (response.length() > 2) {
               SharedPreferences prefs = activity.getSharedPreferences("BMHPREFS", Context.MODE_PRIVATE);
               int lastId = prefs.getInt("LASTID", 0);
               WardRequest[] received = new Gson().fromJson(response, WardRequest[].class);
               ArrayList newItems = new ArrayList(Arrays.asList(received));
               activity.consultations.addAll(newItems);
               // The whole list, old and new items together, is re-sorted by WardRequest's natural
               // ordering.
               Collections.sort(activity.consultations);
               Iterator iterator = newItems.iterator();
               // Starts from the stored LASTID, so the saved value never goes down: with LASTID 40
               // and new cids 38 and 45, maxId ends at 45.
               int maxId = lastId;

               while(iterator.hasNext()) {
                  WardRequest item = (WardRequest)iterator.next();
                  int cid = item.cid;
                  if (cid > maxId) {
                     maxId = item.cid;
                  }
               }

               // The index is cleared, or created when still null, because the sort has moved
               // every earlier position.
               SparseIntArray positionIndex = activity.positionIndex;
               if (positionIndex != null) {
                  positionIndex.clear();
               } else {
                  activity.positionIndex = new SparseIntArray();
               }

               int size = activity.consultations.size();
               int inserted = 0;

               // Maps the running count of new items to their sorted positions: if the new items
               // land at indices 0 and 3, the entries are 0 → 0 and 1 → 3.
               for(int index = 0; index < size; ++index) {
                  if (newItems.contains(activity.consultations.get(index))) {
                     activity.positionIndex.append(inserted, index);
                     activity.consultationList.getAdapter().notifyItemRangeInserted(index, 1);
                     ++inserted;
                  }
               }

               activity.consultationList.scrollToPosition(0);
               if (maxId > lastId) {
                  prefs.edit().putInt("LASTID", maxId).apply();
               }

               NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService("notification");
               if (notificationManager != null) {
                  notificationManager.cancelAll();
               }
            } else if (!response.equals("1")) {
               Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }
         }

         // Dismissed on every path while the activity is still alive, whether or not the fetch
         // succeeded.
         Dialog progressDialog = activity.progressDialog;
         if (progressDialog != null) {
            progressDialog.dismiss();
         }

      }
   }

   @Override
   public final void onPreExecute() {
      ConsultationsActivity activity = (ConsultationsActivity)this.activityRef.get();
      if (activity != null) {
         activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
      }
   }
}
