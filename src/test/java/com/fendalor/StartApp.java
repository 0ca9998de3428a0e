/*
 * Starts the Login screen through Robolectric with the package's own launch intent, then polls the
 * main looper until the city spinner gets an adapter or about three seconds pass. It then prints
 * the visible view tree and how many cities arrived. The printer walks the views depth-first,
 * indenting two spaces per level.
 */
package com.fendalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the launcher does, against the server stand-in
 * already running on this machine, and prints what the first screen shows. Not part of the test
 * run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fendalor");
        Activity screen = Robolectric.buildActivity(Login.class, launcher).setup().get();
        Spinner cities = screen.findViewById(R.id.sp_city);
        // Each of up to 300 rounds sleeps 10 ms, then idles the main looper so that answers posted
        // to it are delivered. The loop ends early once the spinner has an adapter.
        for (int i = 0; i < 300 && cities.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Started " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
        // The count leaves out one adapter entry, so an adapter of four items prints 3.
        System.out.println("Cities from the server: " + (cities.getAdapter() == null ? "none (is the stand-in running?)" : cities.getAdapter().getCount() - 1));
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : "";
        // A line is printed only for a view with an id, a non-empty text or a hint. A TextView
        // with empty text yields the text part " \"\"", which alone does not count. Children are
        // walked either way.
        if (!id.isEmpty() || !text.equals(" \"\"") && !text.isEmpty() || !hint.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
