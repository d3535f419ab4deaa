/*
 * Drives the main Jog_Navig_Meter screen under Robolectric, covering where the map opens, the
 * GPS-off dialog, a jog's distance, time, speed and calories, saving jogs to HistoryDB, the unit
 * and Facebook choices, route mode with address lookups, and the menu and back key. Fixes are fed
 * through the shadow LocationManager two seconds apart. The jog clock is moved by a real sleep
 * plus looper time, and AsyncTasks run on a paused executor that runTasks drains. Lookups go to a
 * local MapsApiServer whose URL is stored in the maps_api preference before any activity is built.
 * Expected texts are recomputed with Location.distanceBetween and the same DecimalFormat patterns
 * rather than hard-coded.
 */
package com.elvevan.jog_navig_meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.HistoryDB;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import dialog.EnterWeight;
import dialog.WeightDialog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import mapsapi.MapsApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pojo.Historypojo;

@RunWith(RobolectricTestRunner.class)
public class JogNavigMeterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private final PausedExecutorService executor = new PausedExecutorService();
    private MapsApiServer server;
    private ActivityController<Jog_Navig_Meter> controller;
    /**
     * Each location adds 2000, so fix times rise strictly and lie 2 s apart.
     */
    private long fixTime = 1000;

    @Before
    public void setUp() throws Exception {
        // show_flag is static and the HistoryDB instance is a static singleton, so both are reset
        // to stop state leaking between tests.
        Jog_Navig_Meter.show_flag = 0;
        Field db = HistoryDB.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        server = MapsApiServer.start();
        // commit() writes synchronously, so the activity built next already reads the server URL.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("maps_api", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        executor.shutdown();
    }

    private Jog_Navig_Meter open() {
        return open(null);
    }

    private Jog_Navig_Meter open(Intent intent) {
        // A null intent is a plain launch; the small-button tests pass the intent the previous
        // screen started.
        controller = Robolectric.buildActivity(Jog_Navig_Meter.class, intent).setup();
        return controller.get();
    }

    private Jog_Navig_Meter reopen() {
        // The old screen is destroyed first, so the new one reads saved preferences as a fresh
        // start would.
        controller.pause().stop().destroy();
        return open();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runTasks() {
        idle();
        // Loops because a finished task can post work that queues another.
        while (executor.runAll() > 0) {
            idle();
        }
    }

    private void click(Jog_Navig_Meter a, int id) {
        // Unlike a tap in HistoryTest, the click result is not asserted.
        a.findViewById(id).performClick();
        runTasks();
    }

    /** Waits one real second, as the jog's clock is the wall clock, then lets the timer tick. */
    private void tick() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Location location(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(fixTime += 2000);
        // Elapsed realtime is the same millisecond value in nanoseconds, keeping both clocks of a
        // fix in step.
        l.setElapsedRealtimeNanos(fixTime * 1000000L);
        return l;
    }

    private void fix(double lat, double lon) {
        shadowOf(locationManager).simulateLocation(location(LocationManager.GPS_PROVIDER, lat, lon));
        idle();
    }

    private static float metres(double lat1, double lat2) {
        float[] results = new float[1];
        // Measured along longitude 10, where every fix lies, so expected distances come from the
        // same library call on the same points.
        Location.distanceBetween(lat1, 10, lat2, 10, results);
        return results[0];
    }

    private static String text(Jog_Navig_Meter a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Jog_Navig_Meter a, int id) {
        // The resource id the shown drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static MapView map(Jog_Navig_Meter a) {
        return (MapView) a.findViewById(R.id.map);
    }

    private static int count(Jog_Navig_Meter a, Class<?> type) {
        int n = 0;
        for (Overlay o : map(a).getOverlays()) {
            if (type.isInstance(o)) {
                n++;
            }
        }
        return n;
    }

    private static GeoPoint centre(Jog_Navig_Meter a) {
        return map(a).getProjection().fromPixels(map(a).getWidth() / 2, map(a).getHeight() / 2);
    }

    private static int zoom(Jog_Navig_Meter a) {
        // metersToEquatorPixels of the Earth's circumference is the world's width in pixels;
        // divided by 256 and taken as log2 it gives the zoom, since at zoom 16 the world is 256 ×
        // 2^16 pixels wide.
        return (int) Math.round(Math.log(map(a).getProjection().metersToEquatorPixels(40075016.686f) / 256) / Math.log(2));
    }

    private String string(int id) {
        return context.getString(id);
    }

    private static String calories(double pounds, float metres) {
        // 0.75 × pounds × miles with one decimal; 70 lb over 1609.34 m gives 0.75 × 70 × 1 =
        // "52.5".
        return new DecimalFormat("####.#").format(0.75 * pounds * (metres / 1609.34));
    }

    private static int secs(Jog_Navig_Meter a) {
        // Reads the leading number of "N secs", so it only works while time is shown in seconds.
        return Integer.parseInt(text(a, R.id.time).split(" ")[0]);
    }

    private WeightDialog enterWeight(String weight, int unit) {
        WeightDialog w = (WeightDialog) ShadowDialog.getLatestDialog();
        ((Spinner) w.findViewById(R.id.weight_spinner)).setSelection(unit);
        // Lets the spinner's posted selection callback run before the weight is typed.
        idle();
        ((EditText) w.findViewById(R.id.weight)).setText(weight);
        w.findViewById(R.id.ok).performClick();
        idle();
        return w;
    }

    private List<Historypojo> todaysRows() {
        Calendar c = Calendar.getInstance();
        // Same day-month-year key as the saved rows, with a 1-based month and no padding.
        return HistoryDB.getReadableInstance(context).getAllEntries(c.get(Calendar.DATE) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR));
    }

    /** Starts a jog and runs it over one move of about 110 m; returns the metres counted. */
    private float jog(Jog_Navig_Meter a) {
        click(a, R.id.start_jog);
        fix(10, 10);
        fix(10.001, 10);
        return metres(10, 10.001);
    }

    private void tapMap(Jog_Navig_Meter a, int x, int y) {
        // Only an ACTION_UP at the given pixel is sent.
        map(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        runTasks();
    }

    private static String address(GeoPoint p) {
        // Six decimals with a dot separator in any locale, the label form the tests expect for a
        // looked-up point.
        return String.format(java.util.Locale.US, "%.6f, %.6f", p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
    }

    @Test
    public void opensOnTheLastNetworkFix() {
        // A network fix is known before the screen opens.
        shadowOf(locationManager).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 51.5, -0.12));

        Jog_Navig_Meter a = open();

        // Tolerance of 2 millionths of a degree allows for pixel rounding in fromPixels.
        assertEquals(51500000, centre(a).getLatitudeE6(), 2);
        assertEquals(-120000, centre(a).getLongitudeE6(), 2);
        assertEquals(16, zoom(a));
        // The start marker for a network fix is its own overlay type, and no toast means no fix
        // error.
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_start_net.class));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensOnTheBuiltInCentreWithoutAFixAndRestoresTheChoices() {
        // facebook_flag 1 shows the pressed Facebook button; dist_unit_flag 2 is miles, in the
        // metres, km, miles order that dis_img cycles through.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("facebook_flag", 1).putInt("dist_unit_flag", 2).commit();

        Jog_Navig_Meter a = open();

        // With no fix the map opens at a fixed centre (23.25, 77.41) at zoom 5 and says it cannot
        // fetch the location.
        assertEquals(23250000, centre(a).getLatitudeE6(), 2);
        assertEquals(77410000, centre(a).getLongitudeE6(), 2);
        assertEquals(5, zoom(a));
        assertEquals(string(R.string.cannot_fetch), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.facebook_down, image(a, R.id.facebook_button));
        click(a, R.id.start_jog);
        assertEquals("0 miles", text(a, R.id.dis));
    }

    @Test
    public void gpsOffDialogYesOpensLocationSettings() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Jog_Navig_Meter a = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.requires_gps), shadowOf(dialog).getTitle().toString());
        // Yes opens the location settings and leaves the app running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(a.isFinishing());
    }

    @Test
    public void gpsOffDialogDismissedClosesTheApp() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Jog_Navig_Meter a = open();

        // Cancelling the dialog closes the app.
        ShadowDialog.getLatestDialog().cancel();
        idle();

        assertTrue(a.isFinishing());
    }

    @Test
    public void jogCountsFixesAndStopFreezesAndPlacesB() throws Exception {
        Jog_Navig_Meter a = open();
        click(a, R.id.start_jog);
        assertEquals(R.drawable.start_pressed, image(a, R.id.start_jog));
        assertEquals("0 metres", text(a, R.id.dis));
        assertEquals("0 secs", text(a, R.id.time));

        // The first fix only places the start marker; distance starts with the second.
        fix(10, 10);
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_start.class));
        fix(10.001, 10);
        float d = metres(10, 10.001);
        // Distance is shown as whole metres, truncated.
        assertEquals((int) d + " metres", text(a, R.id.dis));
        assertTrue(count(a, Jog_Navig_Meter.MyOverLay_draw.class) > 0);
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark.class));
        tick();
        int secs = secs(a);
        assertTrue(secs >= 1);
        // Speed is distance over shown seconds with up to two decimals.
        assertEquals(new DecimalFormat("##.##").format(d / secs) + " m/sec", text(a, R.id.speed));

        // Stopping places the end marker; the later fix and tick below must change neither
        // distance nor time.
        click(a, R.id.start_jog);
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_end.class));
        assertEquals(R.drawable.start, image(a, R.id.start_jog));
        fix(10.002, 10);
        tick();
        assertEquals((int) d + " metres", text(a, R.id.dis));
        assertEquals(secs + " secs", text(a, R.id.time));
    }

    @Test
    public void gpsMovesOf30mOrLessAreNotCounted() {
        Jog_Navig_Meter a = open();
        click(a, R.id.start_jog);
        // Calls the listener directly rather than through simulateLocation.
        a.gps.onLocationChanged(location(LocationManager.GPS_PROVIDER, 10, 10));
        // 0.0002° of latitude is about 22 m, at most 30 m, so no distance and no line are added.
        a.gps.onLocationChanged(location(LocationManager.GPS_PROVIDER, 10.0002, 10));
        assertEquals("0 metres", text(a, R.id.dis));
        assertEquals(0, count(a, Jog_Navig_Meter.MyOverLay_draw.class));

        // 0.0004° on from the last fix is about 44 m. The expected value is measured from 10.0002
        // rather than 10, so the ignored fix still becomes the base for the next move.
        a.gps.onLocationChanged(location(LocationManager.GPS_PROVIDER, 10.0006, 10));

        assertEquals((int) metres(10.0002, 10.0006) + " metres", text(a, R.id.dis));
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_draw.class));
    }

    @Test
    public void stopAsksForTheWeightAndSavesTheJog() {
        Jog_Navig_Meter a = open();
        float d = jog(a);
        click(a, R.id.start_jog);

        EnterWeight ask = (EnterWeight) ShadowDialog.getLatestDialog();
        // Yes opens the weight dialog; nothing is saved until a weight is given.
        ask.findViewById(R.id.yes).performClick();
        idle();
        assertTrue(todaysRows().isEmpty());
        enterWeight("70", 0);

        List<Historypojo> rows = todaysRows();
        assertEquals(1, rows.size());
        // Saved values are the shown texts with units, and the weight is saved in pounds.
        assertEquals((int) d + " metres", rows.get(0).getDistance());
        assertEquals(text(a, R.id.time), rows.get(0).getTime());
        assertEquals("70 lb", rows.get(0).getWeight());
        assertEquals(calories(70, d), rows.get(0).getCalories());
        assertEquals(calories(70, d), text(a, R.id.calories));
    }

    @Test
    public void stopAnsweredNoSavesNothing() {
        Jog_Navig_Meter a = open();
        jog(a);
        click(a, R.id.start_jog);

        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.no).performClick();
        idle();

        assertFalse(ask.isShowing());
        // No weight dialog follows a no, so the latest dialog is still the question.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EnterWeight);
        assertTrue(todaysRows().isEmpty());
    }

    @Test
    public void stopWithCaloriesWorkedOutSavesAtOnce() {
        Jog_Navig_Meter a = open();
        float d = jog(a);
        click(a, R.id.calories_img);
        WeightDialog w = enterWeight("100", 0);

        // With calories already worked out, stopping saves without a new dialog, so the latest
        // dialog is still the weight one.
        click(a, R.id.start_jog);

        assertEquals(w, ShadowDialog.getLatestDialog());
        assertEquals(1, todaysRows().size());
        assertEquals(calories(100, d), todaysRows().get(0).getCalories());
    }

    @Test
    public void caloriesFollowTheWeightAndTheDistance() {
        Jog_Navig_Meter a = open();
        float d = jog(a);

        click(a, R.id.calories_img);
        enterWeight("70", 1);
        // 70 kg is 70 × 2.20462 lb before the calorie formula; the value replaces the label above
        // it.
        assertEquals(calories(70 * 2.20462, d), text(a, R.id.calories));
        assertEquals(View.VISIBLE, a.findViewById(R.id.calories).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.calories_text_above).getVisibility());

        // Calories follow each counted move, using the distance added since the last fix.
        fix(10.002, 10);
        assertEquals(calories(70 * 2.20462, d + metres(10.001, 10.002)), text(a, R.id.calories));

        click(a, R.id.calories_img);
        WeightDialog again = (WeightDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with the last unit, kilograms, still selected.
        assertEquals(1, ((Spinner) again.findViewById(R.id.weight_spinner)).getSelectedItemPosition());
    }

    @Test
    public void weightDialogTurnsPoundsOuncesAndAnEmptyFieldIntoPounds() {
        Jog_Navig_Meter a = open();
        float d = jog(a);

        click(a, R.id.calories_img);
        enterWeight("150", 0);
        assertEquals(calories(150, d), text(a, R.id.calories));

        click(a, R.id.calories_img);
        // Ounces divide by 16, so 3200 oz counts as 200 lb.
        enterWeight("3200", 2);
        assertEquals(calories(200, d), text(a, R.id.calories));

        click(a, R.id.calories_img);
        // A lone "." is rejected: the dialog stays open and the last calories remain.
        WeightDialog w = enterWeight(".", 0);
        assertTrue(w.isShowing());
        assertEquals(calories(200, d), text(a, R.id.calories));

        // An empty field counts as 0 lb, so calories show "0".
        enterWeight("", 0);
        assertEquals("0", text(a, R.id.calories));
    }

    @Test
    public void unitButtonsCycleAndAreRestoredOnTheNextStart() throws Exception {
        Jog_Navig_Meter a = open();
        float d = jog(a);
        tick();
        int secs = secs(a);
        DecimalFormat two = new DecimalFormat("##.##");
        DecimalFormat four = new DecimalFormat("##.####");

        // Distance cycles metres, km, miles and back, and speed is shown in the pair of current
        // units, with the speed icon following.
        click(a, R.id.dis_img);
        assertEquals(two.format(d / 1000) + " km", text(a, R.id.dis));
        assertEquals(four.format(d / 1000.0 / secs) + " km/sec", text(a, R.id.speed));
        assertEquals(R.drawable.speed_kmsec_img, image(a, R.id.speed_img));
        click(a, R.id.dis_img);
        assertEquals(two.format(d / 1609.34) + " miles", text(a, R.id.dis));

        // Time cycles secs, mins, hours; the miles-per-hour speed uses two decimals, while per
        // second and per minute use four.
        click(a, R.id.time_img);
        assertEquals(new DecimalFormat("####.##").format(secs / 60.0) + " mins", text(a, R.id.time));
        assertEquals(four.format(d / 1609.34 / (secs / 60.0)) + " miles/min", text(a, R.id.speed));
        click(a, R.id.time_img);
        assertEquals(four.format(secs / 3600.0) + " hours", text(a, R.id.time));
        assertEquals(two.format(d / 1609.34 / (secs / 3600.0)) + " miles/hour", text(a, R.id.speed));

        click(a, R.id.dis_img);
        assertEquals((int) d + " metres", text(a, R.id.dis));
        assertEquals(two.format(d / (secs / 3600.0)) + " m/hour", text(a, R.id.speed));

        // The last units, metres and hours, are kept and restored on the next start.
        Jog_Navig_Meter next = reopen();
        click(next, R.id.start_jog);
        assertEquals("0 metres", text(next, R.id.dis));
        assertEquals("0 hours", text(next, R.id.time));
        assertEquals(R.drawable.time_hour_img, image(next, R.id.time_img));
    }

    @Test
    public void facebookChoiceIsRememberedAndASavedJogOpensTheFeedDialog() {
        Jog_Navig_Meter a = open();
        // The choice is stored, so the pressed button survives a reopen.
        click(a, R.id.facebook_button);
        assertEquals(string(R.string.facebook_share), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.facebook_down, image(a, R.id.facebook_button));

        a = reopen();
        assertEquals(R.drawable.facebook_down, image(a, R.id.facebook_button));
        jog(a);
        click(a, R.id.calories_img);
        enterWeight("70", 0);
        click(a, R.id.start_jog);

        // Saving a jog with sharing on opens a feed dialog, logged under the Facebook tag with the
        // shown values in the app's sentence; its cancellation gives the msg_cancelled toast.
        String post = ShadowLog.getLogsForTag("Facebook").get(0).msg;
        assertTrue(post, post.startsWith("dialog feed:"));
        assertTrue(post, post.contains(string(R.string.i_ran) + " " + text(a, R.id.dis) + " " + string(R.string.using_app) + " " + text(a, R.id.time)
                + " " + string(R.string.avg_speed) + " " + text(a, R.id.speed) + " " + string(R.string.burning) + " " + text(a, R.id.calories)));
        assertEquals(string(R.string.msg_cancelled), ShadowToast.getTextOfLatestToast());

        click(a, R.id.facebook_button);
        assertEquals(string(R.string.facebook_share_not), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.facebook_up, image(a, R.id.facebook_button));
    }

    @Test
    public void helpShowsTheScreensImageUntilBack() {
        Jog_Navig_Meter a = open();
        click(a, R.id.help_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.help_screen).getVisibility());
        assertEquals(R.drawable.help_screen1, image(a, R.id.help_screen));
        // While help is shown the start button is disabled, and back hides help instead of closing
        // the app.
        assertFalse(a.findViewById(R.id.start_jog).isEnabled());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.findViewById(R.id.help_screen).getVisibility());
        assertTrue(a.findViewById(R.id.start_jog).isEnabled());
        assertFalse(a.isFinishing());

        click(a, R.id.navigation_button);
        // Route mode shows a different help image.
        click(a, R.id.help_button);
        assertEquals(R.drawable.help_screen3, image(a, R.id.help_screen));
    }

    @Test
    public void routeModeLooksUpBothPointsAndDrawsTheRoute() throws Exception {
        Jog_Navig_Meter a = open();
        click(a, R.id.navigation_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_route).getVisibility());
        click(a, R.id.show_route);
        // Asking for a route with no points set asks for both A and B.
        assertEquals(string(R.string.mark_a_b), ShadowToast.getTextOfLatestToast());

        click(a, R.id.from_img_button);
        // The A button stays pressed and a help bar shows until the map is tapped.
        assertEquals(R.drawable.a_big_pressed, image(a, R.id.from_img_button));
        assertEquals(View.VISIBLE, a.findViewById(R.id.help_bar).getVisibility());
        // The point under the tapped pixel, worked out before the tap, is what the label must
        // show.
        GeoPoint from = map(a).getProjection().fromPixels(100, 100);
        tapMap(a, 100, 100);
        assertEquals(string(R.string.from_text) + " " + address(from), text(a, R.id.from));
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_start.class));
        assertEquals(View.GONE, a.findViewById(R.id.help_bar).getVisibility());
        click(a, R.id.show_route);
        // With A set, only B is asked for.
        assertEquals(string(R.string.mark_b), ShadowToast.getTextOfLatestToast());

        click(a, R.id.to_img_button);
        GeoPoint to = map(a).getProjection().fromPixels(200, 300);
        tapMap(a, 200, 300);
        assertEquals(string(R.string.to_text) + " " + address(to), text(a, R.id.to));
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_end.class));

        a.findViewById(R.id.show_route).performClick();
        idle();
        // One pass of the executor, without draining, leaves the markers in place before the route
        // arrives.
        executor.runAll();
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_start.class));
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_end.class));
        runTasks();
        // Once every task has run, the markers are replaced by a single route overlay.
        assertEquals(1, map(a).getOverlays().size());
        // The route's points are private, so they are read by reflection.
        Field points = Jog_Navig_Meter.MyOverLay.class.getDeclaredField("points");
        points.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<GeoPoint> route = (List<GeoPoint>) points.get(map(a).getOverlays().get(0));
        assertEquals(2, route.size());
        // Tolerance of 11 millionths of a degree covers rounding through the lookup.
        assertEquals(from.getLatitudeE6(), route.get(0).getLatitudeE6(), 11);
        assertEquals(from.getLongitudeE6(), route.get(0).getLongitudeE6(), 11);
        assertEquals(to.getLatitudeE6(), route.get(1).getLatitudeE6(), 11);
        assertEquals(to.getLongitudeE6(), route.get(1).getLongitudeE6(), 11);
        assertEquals(R.drawable.navigation_pressed, image(a, R.id.navigation_button));
    }

    @Test
    public void aFailedLookupStillPlacesThePinWithTheCannotFetchLabel() {
        Jog_Navig_Meter a = open();
        click(a, R.id.navigation_button);
        // Stops the lookup server so the address lookup fails.
        server.stop();

        click(a, R.id.to_img_button);
        tapMap(a, 100, 100);

        assertEquals(string(R.string.to_cannot_fetch), text(a, R.id.to));
        assertEquals(1, count(a, Jog_Navig_Meter.MyOverLay_mark_end.class));
        click(a, R.id.show_route);
        // A pin with a failed lookup still counts as B, so only A is asked for.
        assertEquals(string(R.string.mark_a), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smallButtonsReopenTheScreenInJogOrRouteMode() {
        Jog_Navig_Meter a = open();
        click(a, R.id.navigation_button);
        // The small start button closes this screen and opens a new one in jog mode from the
        // intent it started.
        click(a, R.id.start_jog_small);
        assertTrue(a.isFinishing());
        Jog_Navig_Meter jogging = open(shadowOf(a).getNextStartedActivity());
        assertEquals(R.drawable.start_pressed, image(jogging, R.id.start_jog));
        assertEquals(View.GONE, jogging.findViewById(R.id.navigation_button).getVisibility());

        // The small navigation button does the reverse, reopening in route mode.
        click(jogging, R.id.navigation_button_small);
        assertTrue(jogging.isFinishing());
        Jog_Navig_Meter routing = open(shadowOf(jogging).getNextStartedActivity());
        assertEquals(View.VISIBLE, routing.findViewById(R.id.show_route).getVisibility());
        assertEquals(View.GONE, routing.findViewById(R.id.start_jog).getVisibility());
    }

    @Test
    public void startAfterAJogAndNavigationInRouteModeReopenFresh() {
        Jog_Navig_Meter a = open();
        jog(a);
        click(a, R.id.start_jog);
        // Answers no so the jog ends without saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        // Start after a finished jog reopens a fresh screen that is already jogging.
        click(a, R.id.start_jog);
        assertTrue(a.isFinishing());
        Jog_Navig_Meter fresh = open(shadowOf(a).getNextStartedActivity());
        assertEquals("0 metres", text(fresh, R.id.dis));
        assertEquals(R.drawable.start_pressed, image(fresh, R.id.start_jog));
        assertEquals(0, count(fresh, Jog_Navig_Meter.MyOverLay_mark_end.class));

        Jog_Navig_Meter route = reopen();
        click(route, R.id.navigation_button);
        // The first tap enters route mode; the second, in route mode, reopens the screen in route
        // mode.
        click(route, R.id.navigation_button);
        assertTrue(route.isFinishing());
        assertEquals(View.VISIBLE, open(shadowOf(route).getNextStartedActivity()).findViewById(R.id.show_route).getVisibility());
    }

    @Test
    public void historyButtonsOpenHistory() {
        Jog_Navig_Meter a = open();
        click(a, R.id.history_button);
        assertEquals(History.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Once a jog starts, the small history button is the one used.
        click(a, R.id.start_jog);
        click(a, R.id.history_button_small);
        assertEquals(History.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOffersFourWaysAndShareStartsAChooser() {
        Jog_Navig_Meter a = open();
        // Four feedback items, in order: a web page, a send, a Facebook page and the store page.
        String[] expected = { Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_VIEW };
        String[] data = { "http://jogmeter.example/", null, "https://www.facebook.com/jogmeter.example",
                "https://play.google.com/store/apps/details?id=com.example.jog_navig_meter" };
        for (int i = 0; i < 4; i++) {
            shadowOf(a).clickMenuItem(R.id.feedback);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(string(R.string.feedback), shadowOf(dialog).getTitle().toString());
            shadowOf(dialog).clickOnItem(i);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(expected[i], started.getAction());
            assertEquals(data[i], started.getDataString());
        }

        // Share wraps a send of the store link in a chooser.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.jog_navig_meter", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheAppAndTellsTheAd() {
        Jog_Navig_Meter a = open();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(a.isFinishing());
        // Closing logs one line under the ad's log tag.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
    }

    @Test
    public void backDuringAJogStopsTheClockAndEveryLocationListener() throws Exception {
        Jog_Navig_Meter a = open();
        click(a, R.id.start_jog);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Tears the screen down before waiting, so any timer or listener left running would show
        // below.
        controller.pause().stop().destroy();

        tick();
        // The clock stopped at 0 and every location listener was removed.
        assertEquals("0 secs", text(a, R.id.time));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
