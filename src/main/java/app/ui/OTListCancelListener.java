package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.elnerel.bmh.OTListActivity;
import com.elnerel.bmh.R;

public final class OTListCancelListener implements DialogInterface.OnCancelListener {
   public final OTListActivity activity;

   public OTListCancelListener(OTListActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      OTListActivity activity = this.activity;
      Context context = activity;
      int messageId = R.string.loading;
      Toast.makeText(context, activity.getString(messageId), 0).show();
   }
}
