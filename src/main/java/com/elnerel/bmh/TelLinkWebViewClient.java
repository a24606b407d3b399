/*
 * Keeps link handling inside the WebView. URLs starting with "tel" open BMHFA's call-confirmation
 * dialog instead of loading, and all other URLs load in the same view.
 */
package com.elnerel.bmh;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class TelLinkWebViewClient extends WebViewClient {
    public final BMHFA activity;

    public TelLinkWebViewClient(BMHFA activity) {
        super();
        this.activity = activity;
    }

    /** @noinspection deprecation */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel")) {
            BMHFA.CallDialogFragment dialog = new BMHFA.CallDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("title", R.string.call_conf);
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "d");
        } else
            view.loadUrl(url);
        // Returning true tells the WebView this URL was handled here, so it does not pass it on
        // elsewhere.
        return true;
    }
}
