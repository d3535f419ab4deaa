/*
 * Checks under Robolectric that the main screen's about menu item starts About_us, and that this
 * screen then shows the about string. The test builds the main activity, replays the menu click,
 * and builds About_us from the intent that click recorded, so it follows the same path a user
 * would.
 */
package com.elvevan.jog_navig_meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Before
    public void setUp() {
        // show_flag is static, so it is reset before the main activity is built; otherwise a value
        // left by an earlier test in the same JVM would carry over.
        Jog_Navig_Meter.show_flag = 0;
    }

    @Test
    public void aboutMenuItemOpensTheAboutText() {
        Activity main = Robolectric.buildActivity(Jog_Navig_Meter.class).setup().get();
        // Fails if the activity does not handle the about item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.about));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(About_us.class.getName(), started.getComponent().getClassName());

        Activity about = Robolectric.buildActivity(About_us.class, started).setup().get();
        // The content frame's first child is the layout's root, so this expects the aboutus layout
        // to be a single TextView.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.isShown());
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }
}
