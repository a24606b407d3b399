package app.expand;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expansion.ExpandableTarget;

/**
 * Pre-draw listener that removes itself on the first call, then calls the behavior only if the
 * behavior's a field still equals the state captured at construction.
 */
public final class ExpandOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;

    public final View view;

    public final int expectedState;

    public final ExpandableTarget target;

    public ExpandOnPreDraw(ExpandableBehavior behavior, View view, int expectedState, ExpandableTarget target) {
        this.behavior = behavior;
        this.view = view;
        this.expectedState = expectedState;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        View view = this.view;
        // Removed first so the body runs only once, even if the call below causes another layout
        // pass.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ExpandableBehavior expandableBehavior = this.behavior;
        // Only report the change if the state has not moved on since the listener was added
        if (expandableBehavior.a == this.expectedState) {
            // target is cast to both View and FloatingActionButton, so it must be a
            // FloatingActionButton.
            expandableBehavior.s((View) this.target, view, ((FloatingActionButton) this.target).o.a, false);
        }
        // Returning false cancels this drawing pass.
        return false;
    }
}
