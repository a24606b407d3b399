/*
 * A Robolectric test of how the app starts. It resolves the launcher intent of the package, checks
 * that NewHome is the activity and MyApp the application, and opens the home screen. It prints the
 * visible texts and bottom bar titles and checks the emergency button and the four menu items. It
 * then clicks each action button of the bottom bar in turn, opens the activity started with that
 * intent, and checks the extras each one carries. collect and findItems walk the view tree depth
 * first to gather texts and action buttons.
 */
package com.elnerel.bmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Job 1: the launcher entry starts NewHome under MyApp; the home screen and its bottom bar; each item opens its screen. */
    @Test
    public void startsFromLauncherAndOpensEachScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(NewHome.class.getName(), info.activityInfo.name);
        launch.setClassName(app, info.activityInfo.name);
        // The class is loaded from the resolved name rather than named directly, so the test
        // follows whatever activity the launcher intent resolves to.
        NewHome home = (NewHome) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(NewHome.class), launch).setup().get();
        assertTrue(home.getApplication() instanceof MyApp);

        SplitToolbar bar = home.findViewById(R.id.toolbar);
        List<String> texts = new ArrayList<>(), items = new ArrayList<>(), clicked = new ArrayList<>();
        // The toolbar is passed as the view to skip, so its titles are not counted among the
        // screen's texts.
        collect(home.findViewById(android.R.id.content), bar, texts);
        Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
        // The printed lines are for reading only; nothing is asserted on them.
        System.out.println(home.getTitle() + " home screen (launcher activity " + home.getClass().getSimpleName() + ", application " + app.getClass().getSimpleName() + ")");
        System.out.println("  shows: " + String.join(" | ", texts));
        System.out.println("  bottom bar: " + String.join(" | ", items));

        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonEmergency).getVisibility());
        assertEquals("Emergency call", ((TextView) home.findViewById(R.id.buttonEmergency)).getText().toString());
        assertEquals(List.of("First aid", "Directory", "More", "Settings"), items);

        List<ActionMenuItemView> buttons = new ArrayList<>();
        findItems(bar, buttons);
        assertEquals(4, buttons.size());
        for (ActionMenuItemView b : buttons) {
            assertTrue(b.performClick());
            // getNextStartedActivity takes the intent this click started off the queue, so the
            // next round reads only its own.
            Intent started = shadowOf(home).getNextStartedActivity();
            clicked.add(started.getComponent().getShortClassName());
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.isFinishing());
            // First aid must carry mode false, Directory the dQ flag true and More mode true. Each
            // default given here is the opposite, so a missing extra fails.
            if (b.getItemData().getItemId() == R.id.itemFA) assertFalse(started.getBooleanExtra("mode", true));
            if (b.getItemData().getItemId() == R.id.itemDir) assertTrue(started.getBooleanExtra("com.elnerel.bmh.dQ", false));
            if (b.getItemData().getItemId() == R.id.itemMore) assertTrue(started.getBooleanExtra("mode", false));
        }
        assertEquals(List.of(".FAList", ".BMHQView", ".BMHSC", ".InfoActivity"), clicked);
    }

    static void collect(View v, View skip, List<String> out) {
        // The skipped view and any hidden view add nothing, and neither do their children.
        if (v == skip || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), skip, out);
    }

    static void findItems(View v, List<ActionMenuItemView> out) {
        // Stops at an ActionMenuItemView without looking inside it.
        if (v instanceof ActionMenuItemView) out.add((ActionMenuItemView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findItems(((ViewGroup) v).getChildAt(i), out);
    }
}
