/*
 * A Toolbar that widens its action menu view to MATCH_PARENT as it is added, so that view spans
 * the whole bar. Every other child keeps the layout params it came with.
 */
package com.elnerel.bmh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class SplitToolbar extends Toolbar {
    public SplitToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void addView(View view, ViewGroup.LayoutParams params) {
        if (view instanceof ActionMenuView)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        super.addView(view, params);
    }
}
