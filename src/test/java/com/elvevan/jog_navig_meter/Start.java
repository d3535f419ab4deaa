/*
 * Builds the app's launcher activity under Robolectric, then walks the resulting view tree
 * depth-first and prints one line per visible view that has an app-defined id. The maps server
 * address is stored in the default preferences before the activity is built, so it is already
 * there when setup runs. The main looper is idled before printing, so work posted during setup has
 * already run when the tree is read.
 */
package com.elvevan.jog_navig_meter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mapsapi.MapsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under its host, Robolectric: opens the launcher activity that the manifest
 * names, with the maps web-service stand-in on 127.0.0.1, and prints what the screen shows.
 * Not part of the test command; the README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MapsApiServer server = MapsApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the activity is built
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("maps_api", server.url()).commit();
        // Resolves the manifest's MAIN/LAUNCHER activity; if there is none this returns null and
        // the next line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not VISIBLE, so returning here skips
        // the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // App resource ids carry package byte 0x7f in their top 8 bits, e.g. 0x7f0a0012 >>> 24 =
        // 0x7f, so framework containers are not printed, though their children are still visited
        // below.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            String shown = "";
            if (view instanceof TextView) {
                shown = "\"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                // Robolectric records which resource id the drawable was loaded from, and this
                // prints that resource's entry name.
                int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                shown = view.getResources().getResourceEntryName(image);
            }
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
