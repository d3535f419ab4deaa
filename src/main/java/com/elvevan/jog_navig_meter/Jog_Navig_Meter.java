/*
 * Runs a map screen with two modes, jog tracking and A-to-B navigation, fed by GPS and network
 * location listeners that draw overlays on a MapView and update distance, time, speed and calorie
 * text. start_presed stamps the start time and begins update(), which repeats once a second
 * through the Handler h1. While a jog runs, the GPS listener adds distance on each fix, and
 * jog_stopped freezes the numbers and saves a history row. In navigation the user taps points A
 * and B on the map, each reverse-geocoded by an AsyncTask, and a route is then fetched, decoded
 * from its polyline and drawn. Many int flags shared by listeners, dialogs and tasks choose what
 * each callback does, and the static show_flag survives the finish-and-restart used to switch
 * screens so onStart can open the requested one.
 */
package com.elvevan.jog_navig_meter;

import adapter.HistoryDB;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import dialog.CustomProgressDialog;
import dialog.EnterWeight;
import dialog.WeightDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks and press-state touches for all its buttons itself, and routes map touches
 * through a separate anonymous listener; the jog, navigation and network listeners and the overlay
 * types are inner classes that read and write this activity's fields directly.
 */
@SuppressLint("HandlerLeak") public class Jog_Navig_Meter extends MapActivity implements View.OnClickListener, View.OnTouchListener
{

    private MapView mapView;
    private ImageButton start_jog;
    private TextView time;
    private TextView speed, from, to;
    private TextView distance;
    private ImageButton help_button, navigation_button, history_button;
    private ImageButton start_jog_small, navigation_button_small, history_button_small;
    private ImageButton facebook_button;
    private ImageButton dis_img, time_img, calories_img, show_route, from_img_button, to_img_button;
    private TextView calories, prog_text, help_bar, caloriesTextAbove, caloriesTextBelow;
    /**
     * Three references to the same location service; each listener is registered and removed
     * through its own one. gps feeds jog tracking and gps_nav feeds the navigation trail.
     */
    private LocationManager locationManager_gps, locationManager_gps_nav;
    private LocationManager locationManager_network;
    /**
     * Listener instances built in onCreate; removeUpdates has to receive these same objects to
     * unregister them.
     */
    MyLocationListener_gps gps;
    MyLocationListener_gps_nav gps_nav;
    MyLocationListener_network net;
    /**
     * Progress dialog shown by all three AsyncTasks, which only change its label, show it and
     * dismiss it; prog_text is that label.
     */
    private CustomProgressDialog cd;
    private ImageView speed_img, help_screen;
    /**
     * c holds the jog start time set in start_presed, c_new the current time on each tick, and cal
     * the moment a history row is saved.
     */
    private Calendar c, c_new, cal;
    /**
     * Last position written by any of the three listeners; jog_stopped places pin B here, so it
     * holds whichever fix came last.
     */
    private GeoPoint geoPoint;
    /**
     * Map point under the finger at the last touch release; the address tasks copy it when they
     * start.
     */
    private GeoPoint geopoint_touch;
    /**
     * Projection of the MapView, fetched again by every overlay's draw before it converts geo
     * points to pixels.
     */
    private Projection projection;
    /**
     * Points A and B of navigation, set by the address tasks; show_route needs both to be non-null
     * before it asks for a route.
     */
    private GeoPoint srcGeoPoint, destGeoPoint;
    private Facebook mFacebook;
    /**
     * Formatted address from the last reverse-geocode, shared by both address tasks and reset to
     * empty after each one shows it.
     */
    private String add;
    /**
     * Address of the maps web service, from the "maps_api" setting.
     */
    private String maps_api;

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Day, one-based month and year of a saved jog, joined with dashes into the history row's date
     * text.
     */
    private Integer date;
    private Integer month;
    private Integer year;

    /**
     * plat/plon hold the previous jog fix so each new fix is measured from it; weight_po is the
     * number from the weight dialog and weight_unit the unit text that came with it.
     */
    private double plat, plon, weight_po;
    private String weight_unit;
    /**
     * Whole seconds since c, written by update and reused by the unit toggles and jog_stopped to
     * render time and speed.
     */
    private long time_diff;
    /**
     * Current jog fix; the starting values are where the map opens when no network position is
     * known. clat1/clon1 are the navigation listener's current fix.
     */
    private double clat = 23.25, clon = 77.41, clat1, clon1;
    /**
     * Calories so far; at jog stop a value above zero means a weight is already known, so the row
     * is saved at once instead of asking.
     */
    private double calo = 0.0;
    /**
     * Previous navigation fix; both stay 0.0 until show_route seeds them from the last GPS
     * position, so before that the first navigation fix is measured from 0,0.
     */
    private double plat1, plon1;

    /**
     * flag_gps is 0 until the first changed GPS fix has been handled; start_prssed_flag is 1 while
     * a jog runs and keeps the timer loop going; marked_a_flag is 1 once the jog's pin A is on the
     * map.
     */
    private int flag_gps = 0, start_prssed_flag = 0, marked_a_flag = 0;
    /**
     * Static so it survives the finish-and-restart used to switch screens: 1 makes onStart of the
     * new instance open the jog screen, 2 the navigation screen; both target methods reset it to
     * 0.
     */
    public static int show_flag = 0;
    /**
     * jog_completed_flag is set when a jog stops, so the next start restarts the activity rather
     * than reusing the old state; weight_flag is 1 once a weight is known, which makes each
     * counted GPS step recompute calories.
     */
    private int jog_completed_flag = 0, weight_flag = 0;
    /**
     * touch_flag 0 ignores map taps, 1 makes the next release set A and 2 set B; exception_flag
     * marks a failed address lookup until shown; gps_nav_flag 1 keeps the first GPS fix from
     * placing a jog pin A; draw_flag 1 makes listeners leave blue trail dots; help_prssed_flag is
     * 1 while the help image covers the screen.
     */
    private int navigation_flag = 0, touch_flag = 0, exception_flag = 0, gps_nav_flag = 0, draw_flag = 0, help_prssed_flag=0;
    /**
     * Unit choices cycle through 0, 1, 2: distance in metres, kilometres, miles; time in seconds,
     * minutes, hours. screen_no picks the help image, 1 for home, 2 for jog, 3 for navigation.
     * shown_dialog is 1 while the GPS prompt is open.
     */
    private int dist_unit_flag, time_unit_flag, facebook_flag, shown_dialog=0, screen_no=1;

    /**
     * Jog distance in metres; kilometres divide it by 1000 and miles by 1609.34.
     */
    private float dist_mtr = 0;

    /**
     * Each overlay field names the one instance of its kind that is meant to be on the map; the
     * constructors that take a GeoPoint remove the instance the field still names, and the caller
     * then assigns and adds the new one.
     */
    private MyOverLay_draw draw = new MyOverLay_draw();
    private MyOverLay_mark mark = new MyOverLay_mark();
    private MyOverLay_mark_start mark_start = new MyOverLay_mark_start();
    private MyOverLay_mark_start_net mark_start_net = new MyOverLay_mark_start_net();
    private MyOverLay_mark_end mark_end = new MyOverLay_mark_end();

    private StartAppAd mStartAppAd;

    /**
     * True when the map opened on the default position without a fix; it blocks the weight prompt
     * at jog stop and is cleared once any position mark is built or a route is drawn.
     */
    private boolean mNoLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // no title bar when there is no action bar to host the menu
        if (Build.VERSION.SDK_INT <= 10 || (Build.VERSION.SDK_INT >= 14 && ViewConfiguration.get(this).hasPermanentMenuKey()))
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);

        setContentView(R.layout.activity_main);

        mFacebook = new Facebook(APP_ID);

        // Views must be looked up before listeners are attached to them.
        setReferenes();
        setListeners();

        // Restores the unit and sharing choices that onDestroy saves; the host for route and
        // address requests can be changed through preferences and falls back to the public maps
        // host.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        facebook_flag = preferences.getInt("facebook_flag", 0);
        dist_unit_flag = preferences.getInt("dist_unit_flag", 0);
        time_unit_flag = preferences.getInt("time_unit_flag", 0);
        maps_api = preferences.getString("maps_api", "http://maps.googleapis.com");

        mapView.getController().setZoom(16);

        mNoLocation = false;

        mapView.setSatellite(false);
        mapView.invalidate();
        // Starts with an empty overlay list, so pins, dots and circles come only from this
        // session's listeners and tasks.
        mapView.getOverlays().clear();

        // Resets every mode flag for a fresh instance; show_flag is left alone because onStart
        // still has to read it after a restart.
        flag_gps = 0;
        start_prssed_flag = 0;
        marked_a_flag = 0;
        jog_completed_flag = 0;
        weight_flag = 0;
        navigation_flag = 0;
        touch_flag = 0;
        exception_flag = 0;
        gps_nav_flag = 0;
        draw_flag = 0;

        gps = new MyLocationListener_gps();
        net = new MyLocationListener_network();
        gps_nav = new MyLocationListener_gps_nav();

        // gps and gps_nav both ask for GPS fixes at most every 1000 ms and only after 50 m of
        // movement, so they tend to receive the same fixes; the network listener takes every
        // update with no time or distance limit.
        locationManager_gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager_gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, gps);

        locationManager_gps_nav = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager_gps_nav.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, gps_nav);

        locationManager_network = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager_network.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, net);

        // The last cached network position, if any, centers the map and draws the accuracy circle
        // before any live fix arrives.
        Location location_network = locationManager_network.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location_network != null)
        {
            clat = location_network.getLatitude();
            clon = location_network.getLongitude();
            // This local geoPoint shadows the field, which stays null until a listener sets it.
            // Coordinates are stored as integer microdegrees, so 23.25 becomes 23250000.
            GeoPoint geoPoint = new GeoPoint((int) (clat * 1E6), (int) (clon * 1E6));
            mapView.getController().animateTo(geoPoint);
            mark_start_net = new MyOverLay_mark_start_net(geoPoint);
            mapView.getOverlays().add(mark_start_net);
        }
        else
        {
            // With no cached position the map opens at the default clat/clon, zoomed out to 5, and
            // mNoLocation records that no real fix exists yet.
            GeoPoint geoPoint = new GeoPoint((int) (clat * 1E6), (int) (clon * 1E6));
            mapView.getController().animateTo(geoPoint);
            showToast(getResources().getString(R.string.cannot_fetch));
            mapView.getController().setZoom(5);
            mNoLocation = true;
        }
    }

    /**
     * Each main button gets both listeners: onTouch swaps the pressed image and onClick performs
     * the action. The map gets its own touch listener that turns a finger release into a geo point
     * for picking A or B.
     */
    private void setListeners()
    {

        start_jog.setOnClickListener(this);
        start_jog.setOnTouchListener(this);
        navigation_button.setOnClickListener(this);
        navigation_button.setOnTouchListener(this);
        history_button.setOnTouchListener(this);
        history_button.setOnClickListener(this);
        start_jog_small.setOnTouchListener(this);
        help_button.setOnTouchListener(this);
        help_button.setOnClickListener(this);
        navigation_button_small.setOnTouchListener(this);
        history_button_small.setOnTouchListener(this);
        start_jog_small.setOnClickListener(this);
        navigation_button_small.setOnClickListener(this);
        history_button_small.setOnClickListener(this);
        dis_img.setOnClickListener(this);
        time_img.setOnClickListener(this);
        calories_img.setOnClickListener(this);
        show_route.setOnClickListener(this);
        from_img_button.setOnClickListener(this);
        to_img_button.setOnClickListener(this);
        facebook_button.setOnClickListener(this);


        mapView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only the release counts, so a drag that ends on the map picks the point where
                // the finger lifted; with touch_flag 0 taps do nothing here.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // fromPixels converts screen pixels through the current projection, so the
                    // result reflects the zoom and pan at release time.
                    geopoint_touch = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
                    if (touch_flag == 1)
                    {
                        // A new task for each tap, since an AsyncTask instance can run only once;
                        // it copies geopoint_touch into srcGeoPoint before its request.
                        MyAsyncTask_address_src asyncTask_address_src = new MyAsyncTask_address_src();
                        asyncTask_address_src.execute();
                    }
                    else if (touch_flag == 2)
                    {
                        MyAsyncTask_address_dest asyncTask_address_dest = new MyAsyncTask_address_dest();
                        asyncTask_address_dest.execute();
                        // Only the B path recenters here; both tasks recenter again on their point
                        // when the lookup finishes.
                        mapView.getController().animateTo(geopoint_touch);
                    }
                }
                // Returning false leaves the event to the MapView, so panning and zooming still
                // work on the same gesture.
                return false;
            }
        });
    }

    private void setReferenes()
    {
        mapView = (MapView) findViewById(R.id.map);

        start_jog = (ImageButton) findViewById(R.id.start_jog);
        time = (TextView) findViewById(R.id.time);
        speed = (TextView) findViewById(R.id.speed);
        distance = (TextView) findViewById(R.id.dis);
        help_button = (ImageButton) findViewById(R.id.help_button);
        navigation_button = (ImageButton) findViewById(R.id.navigation_button);
        history_button = (ImageButton) findViewById(R.id.history_button);
        start_jog_small = (ImageButton) findViewById(R.id.start_jog_small);
        navigation_button_small = (ImageButton) findViewById(R.id.navigation_button_small);
        history_button_small = (ImageButton) findViewById(R.id.history_button_small);

        dis_img = (ImageButton) findViewById(R.id.dis_img);
        time_img = (ImageButton) findViewById(R.id.time_img);
        speed_img = (ImageView) findViewById(R.id.speed_img);
        calories_img = (ImageButton) findViewById(R.id.calories_img);

        calories = (TextView) findViewById(R.id.calories);
        from = (TextView) findViewById(R.id.from);
        to = (TextView) findViewById(R.id.to);
        show_route = (ImageButton) findViewById(R.id.show_route);
        from_img_button = (ImageButton) findViewById(R.id.from_img_button);
        to_img_button = (ImageButton) findViewById(R.id.to_img_button);

        help_bar = (TextView) findViewById(R.id.help_bar);

        // The progress dialog is built once here and reused by every AsyncTask; its label view is
        // found inside the dialog, not the activity layout.
        cd = new CustomProgressDialog(this);
        prog_text = (TextView) cd.findViewById(R.id.progresstext);
        help_screen = (ImageView) findViewById(R.id.help_screen);
        facebook_button = (ImageButton) findViewById(R.id.facebook_button);

        caloriesTextAbove = (TextView) findViewById(R.id.calories_text_above);
        caloriesTextBelow = (TextView) findViewById(R.id.calories_text_below);

        // The ad object is kept for the resume and back-key calls below.
        mStartAppAd = new StartAppAd(this);
    }

    /**
     * Renders elapsed time and average speed in the chosen units. Speed is total distance over
     * total time, not current pace. Example: 150 s and 400 m show 2.5 mins or 0.0417 hours, and
     * 2.67 m/s or 9.6 km/h, since 0.4 km over 150/3600 h is 9.6.
     */
    public void update()
    {
        // checking time and updating

        c_new = Calendar.getInstance();
        // c is set by start_presed before the first call, so this must not run earlier; integer
        // division drops the partial second, so 1999 ms counts as 1 s.
        time_diff = (c_new.getTimeInMillis() - c.getTimeInMillis()) / 1000;
        if (time_unit_flag == 0)
        {
            time_img.setImageResource(R.drawable.time_sec_img);
            time.setText(time_diff + " " + getResources().getString(R.string.secs));
        }
        else if (time_unit_flag == 1)
        {
            time_img.setImageResource(R.drawable.time_min_img);
            // The # pattern keeps up to two decimals and drops trailing zeros, so 90 s shows as
            // 1.5.
            DecimalFormat formatter = new DecimalFormat("####.##");
            String st = formatter.format((double) time_diff / 60);
            time.setText(st + " " + getResources().getString(R.string.mins));
        }
        else if (time_unit_flag == 2)
        {
            time_img.setImageResource(R.drawable.time_hour_img);
            // Hours need four decimals to move visibly from tick to tick: 45 s is 0.0125 hours.
            DecimalFormat formatter = new DecimalFormat("##.####");
            String st = formatter.format((double) time_diff / 3600);
            time.setText(st + " " + getResources().getString(R.string.hours));
        }

        // checking speed and updating

        if (time_diff > 0)
        {
            if (dist_unit_flag == 0)
            {
                if (time_unit_flag == 0)
                {
                    speed_img.setImageResource(R.drawable.speed_msec_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / time_diff);
                    speed.setText(st + " " + getResources().getString(R.string.m_sec));
                }
                else if (time_unit_flag == 1)
                {
                    speed_img.setImageResource(R.drawable.speed_mmin_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / ((double) time_diff / 60));
                    speed.setText(st + " " + getResources().getString(R.string.m_min));
                }
                else if (time_unit_flag == 2)
                {
                    speed_img.setImageResource(R.drawable.speed_mhour_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / ((double) time_diff / 3600));
                    speed.setText(st + " " + getResources().getString(R.string.m_hour));
                }
            }
            else if (dist_unit_flag == 1)
            {
                if (time_unit_flag == 0)
                {
                    speed_img.setImageResource(R.drawable.speed_kmsec_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    // Kilometres per second need four decimals: 400 m in 150 s is 0.0027.
                    String st = formatter.format(dist_mtr / (double) 1000 / time_diff);
                    speed.setText(st + " " + getResources().getString(R.string.km_sec));
                }
                else if (time_unit_flag == 1)
                {
                    speed_img.setImageResource(R.drawable.speed_kmmin_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    String st = formatter.format(dist_mtr / (double) 1000 / ((double) time_diff / 60));
                    speed.setText(st + " " + getResources().getString(R.string.km_min));
                }
                else if (time_unit_flag == 2)
                {
                    speed_img.setImageResource(R.drawable.speed_kmhour_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / (double) 1000 / ((double) time_diff / 3600));
                    speed.setText(st + " " + getResources().getString(R.string.km_hour));
                }
            }
            else if (dist_unit_flag == 2)
            {
                if (time_unit_flag == 0)
                {
                    speed_img.setImageResource(R.drawable.speed_milesec_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    // 1609.34 metres make a mile; 400 m in 150 s is 0.0017 mi/s.
                    String st = formatter.format(dist_mtr / 1609.34 / time_diff);
                    speed.setText(st + " " + getResources().getString(R.string.mi_sec));
                }
                else if (time_unit_flag == 1)
                {
                    speed_img.setImageResource(R.drawable.speed_milesmin_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 60));
                    speed.setText(st + " " + getResources().getString(R.string.mi_min));
                }
                else if (time_unit_flag == 2)
                {
                    speed_img.setImageResource(R.drawable.speed_mileshour_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 3600));
                    speed.setText(st + " " + getResources().getString(R.string.mi_hour));
                }
            }
        }

        // Reschedules itself every second. The loop ends because handleMessage drops the message
        // once start_prssed_flag is 0, so after a stop one last message arrives and does nothing,
        // or because onDestroy removes the pending message.
        h1.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Created on the main thread together with the activity, so update runs where views may be
     * changed; message code 1 is the only one sent, and onDestroy removes pending messages by that
     * code.
     */
    private Handler h1 = new Handler()
    {

        public void handleMessage(android.os.Message msg)
        {
            if (start_prssed_flag == 1)
            {
                update();
            }
        };
    };

    /**
     * Runs on every start, including on the fresh instance made by the restart paths; by then
     * onCreate has built views and listeners, so a show_flag set before the restart can open the
     * jog or navigation screen here.
     */
    protected void onStart()
    {
        super.onStart();

        // The button image mirrors the saved sharing choice: up means off, down means on.
        if (facebook_flag == 0)
        {
            facebook_button.setImageResource(R.drawable.facebook_up);
        }
        else
        {
            facebook_button.setImageResource(R.drawable.facebook_down);
        }

        if (show_flag == 1)
        {
            start_presed();
        }
        else if (show_flag == 2)
        {
            navigation_pressed();
        }
    };

    /**
     * On each resume, including the return from the location settings screen, the GPS prompt
     * appears again if GPS is still off, unless the prompt is already open.
     */
    protected void onResume()
    {
        super.onResume();
        mStartAppAd.onResume();

        if ((shown_dialog == 0) && (!locationManager_gps.isProviderEnabled(LocationManager.GPS_PROVIDER)))
        {
            showDialog();
        }
    };

    /**
     * Opens the feed dialog filled with the jog's displayed strings, so the units in the post
     * match the screen; the outcome arrives in WallPostDialogListener.
     */
    private void postToFacebook(String dis, String time, String speed, String cal)
    {
        Bundle params = new Bundle();
        params.putString("name", getResources().getString(R.string.app_name));
        params.putString("caption", getResources().getString(R.string.jogging_made_fun));
        // The description is the localized fragments and the four values joined with single
        // spaces.
        params.putString("description",
                getResources().getString(R.string.i_ran) + " " + dis + " " + getResources().getString(R.string.using_app) + " " + time + " " + getResources().getString(R.string.avg_speed) + " " + speed + " " + getResources().getString(R.string.burning) + " " + cal + " " + getResources().getString(R.string.calories) + " ");
        params.putString("link", "https://play.google.com/store/apps/details?id=com.example.jog_navig_meter");
        params.putString("picture", "https://images.example/app_icon.png");
        mFacebook.dialog(this, "feed", params, new WallPostDialogListener());
    }

    /**
     * Turns each outcome of the feed dialog into a toast: completion with a post id is success,
     * completion without one and cancel both count as cancelled, and either error type shows the
     * failure message.
     */
    class WallPostDialogListener implements Facebook.DialogListener
    {
        @Override
        public void onComplete(Bundle values)
        {
            final String postId = values.getString("post_id");
            if (postId != null)
            {
                showToast(getResources().getString(R.string.msg_posted));
            }
            else
            {
                showToast(getResources().getString(R.string.msg_cancelled));
            }
        }

        @Override
        public void onFacebookError(FacebookError e)
        {
            showToast(getResources().getString(R.string.msg_failed));
            e.printStackTrace();

        }

        @Override
        public void onError(DialogError e)
        {
            showToast(getResources().getString(R.string.msg_failed));
            e.printStackTrace();

        }

        @Override
        public void onCancel()
        {
            showToast(getResources().getString(R.string.msg_cancelled));
        }
    }

    /**
     * Short toast on the application context; every caller is a click handler or dialog callback
     * on the main thread.
     */
    private void showToast(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the user to turn on GPS. shown_dialog is 1 while the prompt is open; Yes sets it back
     * to 0 before the dialog dismisses itself, so the dismiss listener only finishes the activity
     * when the prompt was closed by the back key.
     */
    private void showDialog()
    {
        shown_dialog= 1;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.requires_gps);
        builder.setMessage(R.string.take_gps_settings);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                shown_dialog = 0;
                // Opens the system location settings; when the user returns, onResume checks GPS
                // again.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
            }
        });

        final AlertDialog alertgps = builder.create();
        alertgps.setCanceledOnTouchOutside(false);
        alertgps.show();
        // Attached after show, which is enough because dismissal only happens later on a user
        // action.
        alertgps.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface arg0)
            {
                if(shown_dialog==1)
                    finish();
            }
        });
    }

    /**
     * Required by MapActivity; false reports that no route is on display.
     */
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    /**
     * Dispatches on the view id for every button; most branches either flip a mode flag and redraw
     * text, or restart the activity with show_flag set.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.facebook_button)
        {
            // Toggles sharing after a jog; onDestroy saves the choice for the next launch.
            if (facebook_flag == 0)
            {
                facebook_flag = 1;
                facebook_button.setImageResource(R.drawable.facebook_down);

                showToast(getResources().getString(R.string.facebook_share));
            }
            else
            {
                facebook_flag = 0;
                facebook_button.setImageResource(R.drawable.facebook_up);

                showToast(getResources().getString(R.string.facebook_share_not));
            }

        }
        else if (v.getId() == R.id.help_button)
        {
            // Help covers the screen with the image for the current screen_no and disables every
            // button so taps under it do nothing; only the back key, in onKeyUp, enables them
            // again.
            help_prssed_flag=1;
            
            help_button.setEnabled(false);
            start_jog.setEnabled(false);
            navigation_button.setEnabled(false);
            history_button.setEnabled(false);
            start_jog_small.setEnabled(false);
            navigation_button_small.setEnabled(false);
            history_button_small.setEnabled(false);
            calories_img.setEnabled(false);
            from_img_button.setEnabled(false);
            to_img_button.setEnabled(false);
            show_route.setEnabled(false);
            dis_img.setEnabled(false);
            time_img.setEnabled(false);
            
            if(screen_no==1)
            {
                help_screen.setImageResource(R.drawable.help_screen1);
                help_screen.setVisibility(View.VISIBLE);
                help_screen.bringToFront();
            }
            else if(screen_no==2)
            {
                help_screen.setImageResource(R.drawable.help_screen2);
                help_screen.setVisibility(View.VISIBLE);
                help_screen.bringToFront();
            }
            else if(screen_no==3)
            {
                help_screen.setImageResource(R.drawable.help_screen3);
                help_screen.setVisibility(View.VISIBLE);
                help_screen.bringToFront();
            }
        }
        else if (v.getId() == R.id.start_jog)
        {
            // One button both starts and stops, chosen by start_prssed_flag.
            if (start_prssed_flag == 0)
            {
                // A finished jog leaves overlays, distance and flags behind, so a second start
                // restarts the activity with show_flag 1 instead of resetting them here.
                if (jog_completed_flag == 1)
                {
                    show_flag = 1;
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
                else
                {
                    start_presed();
                }
            }
            else if (start_prssed_flag == 1)
            {
                // jog_stopped runs first so the texts read below hold the final distance, time and
                // speed.
                jog_stopped();
                // Calories above zero mean a weight was entered during the jog, so the row is
                // saved straight away from the shown texts.
                if (calo > 0)
                {
                    cal = Calendar.getInstance();
                    date = cal.get(Calendar.DATE);
                    // Calendar.MONTH counts from 0, so one is added for the stored date text.
                    month = cal.get(Calendar.MONTH) + 1;
                    year = cal.get(Calendar.YEAR);

                    // A failed save or post is only printed; the stopped jog stays on screen
                    // either way.
                    try
                    {
                        // The row stores the displayed strings, so the units in history are
                        // whatever the screen showed at save time.
                        HistoryDB.getInstance(Jog_Navig_Meter.this).InsertValue(date.toString() + "-" + month.toString() + "-" + year.toString(), distance.getText().toString(), time.getText().toString(), weight_unit, calories.getText().toString());
                        if (facebook_flag == 1)
                        {
                            postToFacebook(distance.getText().toString(), time.getText().toString(), speed.getText().toString(), calories.getText().toString());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Without a weight the prompt appears only if a real position was seen; if the
                    // map never left the default place nothing is saved.
                    if (!mNoLocation)
                    {
                        EnterWeight ew = new EnterWeight(this);
                        ew.setCancelable(true);
                        ew.setCanceledOnTouchOutside(false);
                        ew.show();
                        ew.setDialogResult1(new EnterWeight.OnMyDialogResult1()
                        {
                            @Override
                            public void finish(int result)
                            {
                                // EnterWeight reports 0 when the user declines; any other result
                                // opens WeightDialog to read the number.
                                if (result != 0)
                                {
                                    WeightDialog w = new WeightDialog(Jog_Navig_Meter.this);
                                    w.setCancelable(true);
                                    w.setCanceledOnTouchOutside(false);
                                    w.show();
                                    w.setDialogResult(new WeightDialog.OnMyDialogResult()
                                    {

                                        @Override
                                        public void finish(Double result, String weigh)
                                        {
                                            weight_po = result;
                                            weight_unit = weigh;
                                            // Calories are 0.75 times weight times miles: weight
                                            // 70 over 3218.68 m, two miles, gives 105.
                                            calo = 0.75 * weight_po * (dist_mtr / 1609.34);
                                            DecimalFormat formatter = new DecimalFormat("####.#");
                                            String st = formatter.format(calo);
                                            calories.setText(st);
                                            caloriesTextAbove.setVisibility(View.GONE);
                                            caloriesTextBelow.setVisibility(View.GONE);
                                            calories.setVisibility(View.VISIBLE);
                                            // Same bookkeeping as the calories button, so the
                                            // calorie number replaces the placeholder texts.
                                            weight_flag = 1;
                                            
                                            cal = Calendar.getInstance();
                                            date = cal.get(Calendar.DATE);
                                            month = cal.get(Calendar.MONTH) + 1;
                                            year = cal.get(Calendar.YEAR);
                                            try
                                            {
                                                // Same row as the direct save above, written only
                                                // after the dialog so calories are included.
                                                HistoryDB.getInstance(Jog_Navig_Meter.this).InsertValue(date.toString() + "-" + month.toString() + "-" + year.toString(), distance.getText().toString(), time.getText().toString(), weight_unit, calories.getText().toString());
                                                if (facebook_flag == 1)
                                                {
                                                    postToFacebook(distance.getText().toString(), time.getText().toString(), speed.getText().toString(), calories.getText().toString());
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
        else if (v.getId() == R.id.navigation_button)
        {
            // Pressing navigation while already in it restarts into a fresh navigation screen; the
            // jog GPS listener is unregistered before the restart.
            if (navigation_flag == 1)
            {
                show_flag = 2;
                locationManager_gps.removeUpdates(gps);
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
            else
            {
                navigation_pressed();
            }
        }
        else if (v.getId() == R.id.dis_img)
        {
            // Cycles metres, kilometres, miles and back, redraws distance, then recomputes speed
            // in the new unit from the same totals.
            if (dist_unit_flag == 0)
            {
                dist_unit_flag = 1;
                dis_img.setImageResource(R.drawable.distance_km_img);
                DecimalFormat formatter = new DecimalFormat("##.##");
                String st = formatter.format(dist_mtr / 1000);
                distance.setText(st + " " + getResources().getString(R.string.KM));
            }
            else if (dist_unit_flag == 1)
            {
                dist_unit_flag = 2;
                dis_img.setImageResource(R.drawable.distance_miles_img);
                DecimalFormat formatter = new DecimalFormat("##.##");
                String st = formatter.format(dist_mtr / 1609.34);
                distance.setText(st + " " + getResources().getString(R.string.miles));
            }
            else if (dist_unit_flag == 2)
            {
                dist_unit_flag = 0;
                dis_img.setImageResource(R.drawable.distance_mtr_img);
                // Whole metres come from cutting Float.toString at the dot, which truncates rather
                // than rounds: 1234.9 shows as 1234.
                Float f = dist_mtr;
                String s = f.toString();

                if (s.contains("."))
                {
                    String[] temp = s.split("\\.");
                    distance.setText(temp[0] + " " + getResources().getString(R.string.metres));
                }
                else
                {
                    distance.setText(dist_mtr + " " + getResources().getString(R.string.metres));
                }
            }

            // Same speed rendering as update, repeated here so the new unit shows at once,
            // including after a stop when the timer no longer runs.
            if (time_diff > 0)
            {
                if (dist_unit_flag == 0)
                {
                    if (time_unit_flag == 0)
                    {
                        speed_img.setImageResource(R.drawable.speed_msec_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / time_diff);
                        speed.setText(st + " " + getResources().getString(R.string.m_sec));
                    }
                    else if (time_unit_flag == 1)
                    {
                        speed_img.setImageResource(R.drawable.speed_mmin_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / ((double) time_diff / 60));
                        speed.setText(st + " " + getResources().getString(R.string.m_min));
                    }
                    else if (time_unit_flag == 2)
                    {
                        speed_img.setImageResource(R.drawable.speed_mhour_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / ((double) time_diff / 3600));
                        speed.setText(st + " " + getResources().getString(R.string.m_hour));
                    }
                }
                else if (dist_unit_flag == 1)
                {
                    if (time_unit_flag == 0)
                    {
                        speed_img.setImageResource(R.drawable.speed_kmsec_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / (double) 1000 / time_diff);
                        speed.setText(st + " " + getResources().getString(R.string.km_sec));
                    }
                    else if (time_unit_flag == 1)
                    {
                        speed_img.setImageResource(R.drawable.speed_kmmin_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / (double) 1000 / ((double) time_diff / 60));
                        speed.setText(st + " " + getResources().getString(R.string.km_min));
                    }
                    else if (time_unit_flag == 2)
                    {
                        speed_img.setImageResource(R.drawable.speed_kmhour_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / (double) 1000 / ((double) time_diff / 3600));
                        speed.setText(st + " " + getResources().getString(R.string.km_hour));
                    }
                }
                else if (dist_unit_flag == 2)
                {
                    if (time_unit_flag == 0)
                    {
                        speed_img.setImageResource(R.drawable.speed_milesec_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / 1609.34 / time_diff);
                        speed.setText(st + " " + getResources().getString(R.string.mi_sec));
                    }
                    else if (time_unit_flag == 1)
                    {
                        speed_img.setImageResource(R.drawable.speed_milesmin_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 60));
                        speed.setText(st + " " + getResources().getString(R.string.mi_min));
                    }
                    else if (time_unit_flag == 2)
                    {
                        speed_img.setImageResource(R.drawable.speed_mileshour_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 3600));
                        speed.setText(st + " " + getResources().getString(R.string.mi_hour));
                    }
                }
            }
        }
        else if (v.getId() == R.id.time_img)
        {
            // Cycles seconds, minutes, hours and back using the stored time_diff, so after a stop
            // the frozen time is shown in the new unit.
            if (time_unit_flag == 0)
            {
                time_unit_flag = 1;
                time_img.setImageResource(R.drawable.time_min_img);
                DecimalFormat formatter = new DecimalFormat("####.##");
                String st = formatter.format((double) time_diff / 60);
                time.setText(st + " " + getResources().getString(R.string.mins));
            }
            else if (time_unit_flag == 1)
            {
                time_unit_flag = 2;
                time_img.setImageResource(R.drawable.time_hour_img);
                DecimalFormat formatter = new DecimalFormat("##.####");
                String st = formatter.format((double) time_diff / 3600);
                time.setText(st + " " + getResources().getString(R.string.hours));
            }
            else if (time_unit_flag == 2)
            {
                time_unit_flag = 0;
                time_img.setImageResource(R.drawable.time_sec_img);
                time.setText(time_diff + " " + getResources().getString(R.string.secs));
            }

            // Speed follows the new time unit at once, as in the distance toggle.
            if (time_diff > 0)
            {
                if (dist_unit_flag == 0)
                {
                    if (time_unit_flag == 0)
                    {
                        speed_img.setImageResource(R.drawable.speed_msec_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / time_diff);
                        speed.setText(st + " " + getResources().getString(R.string.m_sec));
                    }
                    else if (time_unit_flag == 1)
                    {
                        speed_img.setImageResource(R.drawable.speed_mmin_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / ((double) time_diff / 60));
                        speed.setText(st + " " + getResources().getString(R.string.m_min));
                    }
                    else if (time_unit_flag == 2)
                    {
                        speed_img.setImageResource(R.drawable.speed_mhour_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / ((double) time_diff / 3600));
                        speed.setText(st + " " + getResources().getString(R.string.m_hour));
                    }
                }
                else if (dist_unit_flag == 1)
                {
                    if (time_unit_flag == 0)
                    {
                        speed_img.setImageResource(R.drawable.speed_kmsec_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / (double) 1000 / time_diff);
                        speed.setText(st + " " + getResources().getString(R.string.km_sec));
                    }
                    else if (time_unit_flag == 1)
                    {
                        speed_img.setImageResource(R.drawable.speed_kmmin_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / (double) 1000 / ((double) time_diff / 60));
                        speed.setText(st + " " + getResources().getString(R.string.km_min));
                    }
                    else if (time_unit_flag == 2)
                    {
                        speed_img.setImageResource(R.drawable.speed_kmhour_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / (double) 1000 / ((double) time_diff / 3600));
                        speed.setText(st + " " + getResources().getString(R.string.km_hour));
                    }
                }
                else if (dist_unit_flag == 2)
                {
                    if (time_unit_flag == 0)
                    {
                        speed_img.setImageResource(R.drawable.speed_milesec_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / 1609.34 / time_diff);
                        speed.setText(st + " " + getResources().getString(R.string.mi_sec));
                    }
                    else if (time_unit_flag == 1)
                    {
                        speed_img.setImageResource(R.drawable.speed_milesmin_img);
                        DecimalFormat formatter = new DecimalFormat("##.####");
                        String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 60));
                        speed.setText(st + " " + getResources().getString(R.string.mi_min));
                    }
                    else if (time_unit_flag == 2)
                    {
                        speed_img.setImageResource(R.drawable.speed_mileshour_img);
                        DecimalFormat formatter = new DecimalFormat("##.##");
                        String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 3600));
                        speed.setText(st + " " + getResources().getString(R.string.mi_hour));
                    }
                }
            }
        }
        else if (v.getId() == R.id.calories_img)
        {
            // Asks for weight at any time; the calorie number for the distance so far appears
            // immediately and weight_flag keeps it current on later GPS steps.
            WeightDialog w = new WeightDialog(this);
            w.setCancelable(true);
            w.setCanceledOnTouchOutside(false);
            w.show();
            w.setDialogResult(new WeightDialog.OnMyDialogResult()
            {

                @Override
                public void finish(Double result, String weigh)
                {
                    weight_po = result;
                    weight_unit = weigh;
                    // 0.75 times weight times miles: weight 80 over 1609.34 m gives 60.
                    calo = 0.75 * weight_po * (dist_mtr / 1609.34);
                    DecimalFormat formatter = new DecimalFormat("####.#");
                    String st = formatter.format(calo);
                    calories.setText(st);
                    caloriesTextAbove.setVisibility(View.GONE);
                    caloriesTextBelow.setVisibility(View.GONE);
                    calories.setVisibility(View.VISIBLE);
                    weight_flag = 1;
                }
            });
        }
        else if (v.getId() == R.id.from_img_button)
        {
            // Arms the map touch listener to set A on the next release; the B image is reset so
            // only one button looks pressed.
            touch_flag = 1;
            from_img_button.setImageResource(R.drawable.a_big_pressed);
            to_img_button.setImageResource(R.drawable.b_big);
            showToast(getString(R.string.touch_on_map));
            help_bar.bringToFront();
            help_bar.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.to_img_button)
        {
            // Same as A, but the next release sets B.
            touch_flag = 2;
            to_img_button.setImageResource(R.drawable.b_big_pressed);
            from_img_button.setImageResource(R.drawable.a_big);
            showToast(getString(R.string.touch_on_map));
            help_bar.bringToFront();
            help_bar.setVisibility(View.VISIBLE);
        }
        else if (v.getId() == R.id.navigation_button_small)
        {
            // The small buttons switch screens by restarting this activity with show_flag, so the
            // new instance starts with clean overlays and flags.
            show_flag = 2;
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        else if (v.getId() == R.id.start_jog_small)
        {
            show_flag = 1;
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        else if (v.getId() == R.id.show_route)
        {
            // A route needs both ends. gps_nav_flag 1 keeps the first GPS fix from replacing pin A
            // with a jog start, and draw_flag 1 lets the navigation listener leave a trail of
            // dots.
            if (srcGeoPoint != null && destGeoPoint != null)
            {
                gps_nav_flag = 1;
                draw_flag = 1;

                MyAsyncTask_map asyncTask_map = new MyAsyncTask_map();
                asyncTask_map.execute();
                // Seeds the navigation listener's previous fix with the last GPS position, so its
                // first distance is measured from here rather than from 0,0.
                Location location = locationManager_gps_nav.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null)
                {
                    clat1 = location.getLatitude();
                    clon1 = location.getLongitude();

                    plat1 = clat1;
                    plon1 = clon1;
                }
                // Further map taps are ignored until A or B is pressed again.
                touch_flag = 0;
            }
            else
            {
                // Names whichever end is still missing, or both.
                if (srcGeoPoint == null && destGeoPoint == null)
                {
                    showToast(getResources().getString(R.string.mark_a_b));
                }
                else if (srcGeoPoint == null)
                {
                    showToast(getResources().getString(R.string.mark_a));
                }
                else if (destGeoPoint == null)
                {
                    showToast(getResources().getString(R.string.mark_b));
                }
            }
        }
        else if (v.getId() == R.id.history_button)
        {
            Intent i = new Intent(this, History.class);
            startActivity(i);
        }
        else if (v.getId() == R.id.history_button_small)
        {
            Intent i1 = new Intent(this, History.class);
            startActivity(i1);
        }
    }

    /**
     * Switches the layout to navigation: hides the big start and history buttons, moves navigation
     * to the left edge, places the small start and history buttons on the right aligned to its
     * bottom and top, and shows the A/B controls. screen_no 3 selects the matching help image.
     */
    public void navigation_pressed()
    {
        navigation_flag = 1;
        // Clearing show_flag keeps a later onStart, such as after returning from history, from
        // running this again; draw_flag 0 stops trail dots until a route is requested.
        show_flag = 0;
        draw_flag = 0;
        screen_no=3;
        start_jog.setVisibility(View.GONE);
        history_button.setVisibility(View.GONE);
        // changing place of nav button
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) navigation_button.getLayoutParams();
        para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        para.addRule(RelativeLayout.CENTER_VERTICAL);
        navigation_button.setLayoutParams(para);

        RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) history_button_small.getLayoutParams();
        para1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para1.addRule(RelativeLayout.ALIGN_TOP, navigation_button.getId());
        history_button_small.setLayoutParams(para1);

        RelativeLayout.LayoutParams para2 = (RelativeLayout.LayoutParams) start_jog_small.getLayoutParams();
        para2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para2.addRule(RelativeLayout.ALIGN_BOTTOM, navigation_button.getId());
        start_jog_small.setLayoutParams(para2);

        start_jog_small.setVisibility(View.VISIBLE);
        history_button_small.setVisibility(View.VISIBLE);
        show_route.setVisibility(View.VISIBLE);
        from_img_button.setVisibility(View.VISIBLE);
        to_img_button.setVisibility(View.VISIBLE);
        from.setVisibility(View.VISIBLE);
        to.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the jog screen and starts timing. screen_no 2 selects the jog help image, and
     * show_flag is cleared for the same reason as in navigation_pressed.
     */
    public void start_presed()
    {
        show_flag = 0;
        draw_flag = 1;
        screen_no=2;
        navigation_button.setVisibility(View.GONE);
        history_button.setVisibility(View.GONE);
        distance.setVisibility(View.VISIBLE);
        time.setVisibility(View.VISIBLE);
        speed.setVisibility(View.VISIBLE);
        dis_img.setVisibility(View.VISIBLE);
        time_img.setVisibility(View.VISIBLE);
        speed_img.setVisibility(View.VISIBLE);
        calories_img.setVisibility(View.VISIBLE);
        // The calorie placeholder texts stay until a weight is entered, when the calorie number
        // replaces them.
        caloriesTextAbove.setVisibility(View.VISIBLE);
        caloriesTextBelow.setVisibility(View.VISIBLE);


        // moving the small buttons next to the start button
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) navigation_button_small.getLayoutParams();
        para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para.addRule(RelativeLayout.ALIGN_TOP, start_jog.getId());
        navigation_button_small.setLayoutParams(para);

        RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) history_button_small.getLayoutParams();
        para1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para1.addRule(RelativeLayout.ALIGN_BOTTOM, start_jog.getId());
        history_button_small.setLayoutParams(para1);

        navigation_button_small.setVisibility(View.VISIBLE);
        history_button_small.setVisibility(View.VISIBLE);

        // c must be set before update, which measures time from it.
        c = Calendar.getInstance();

        // update runs before jog_started sets start_prssed_flag, yet the loop continues, because
        // the handler checks the flag only when the message arrives a second later.
        update();

        jog_started();
    }

    /**
     * Swaps each button's image on press and release; returning false leaves the event to the
     * click listener, which then performs the action.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v.getId() == R.id.help_button)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                help_button.setImageResource(R.drawable.help_down);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                help_button.setImageResource(R.drawable.help);
        }
        else if (v.getId() == R.id.start_jog)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                start_jog.setImageResource(R.drawable.start_down);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                start_jog.setImageResource(R.drawable.start);
        }
        else if (v.getId() == R.id.navigation_button)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                navigation_button.setImageResource(R.drawable.navigation_down);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                navigation_button.setImageResource(R.drawable.navigation);
        }
        else if (v.getId() == R.id.history_button)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                history_button.setImageResource(R.drawable.history_down);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                history_button.setImageResource(R.drawable.history);
        }
        else if (v.getId() == R.id.start_jog_small)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                start_jog_small.setImageResource(R.drawable.start_down_small);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                start_jog_small.setImageResource(R.drawable.start_small);
        }
        else if (v.getId() == R.id.navigation_button_small)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                navigation_button_small.setImageResource(R.drawable.navigation_down_small);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                navigation_button_small.setImageResource(R.drawable.navigation_small);
        }
        else if (v.getId() == R.id.history_button_small)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                history_button_small.setImageResource(R.drawable.history_down_small);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                history_button_small.setImageResource(R.drawable.history_small);
        }
        return false;
    }

    /**
     * Ends the jog: clears the running flag so the next timer message does nothing, marks the jog
     * completed, stops trail dots, and renders final distance, time and speed in the current
     * units.
     */
    private void jog_stopped()
    {
        start_prssed_flag = 0;
        jog_completed_flag = 1;
        draw_flag = 0;

        start_jog.setImageResource(R.drawable.start);

        if (dist_unit_flag == 0)
        {
            dis_img.setImageResource(R.drawable.distance_mtr_img);
            Float f = dist_mtr;
            String s = f.toString();

            if (s.contains("."))
            {
                String[] temp = s.split("\\.");
                distance.setText(temp[0] + " " + getResources().getString(R.string.metres));
            }
            else
            {
                distance.setText(dist_mtr + " " + getResources().getString(R.string.metres));
            }
        }
        else if (dist_unit_flag == 1)
        {
            dis_img.setImageResource(R.drawable.distance_km_img);
            DecimalFormat formatter = new DecimalFormat("##.##");
            String st = formatter.format(dist_mtr / 1000);
            distance.setText(st + " " + getResources().getString(R.string.KM));
        }
        else if (dist_unit_flag == 2)
        {
            dis_img.setImageResource(R.drawable.distance_miles_img);
            DecimalFormat formatter = new DecimalFormat("##.##");
            String st = formatter.format(dist_mtr / 1609.34);
            distance.setText(st + " " + getResources().getString(R.string.miles));
        }

        // Time comes from time_diff as the last tick left it; it is not recomputed here.
        if (time_unit_flag == 0)
        {
            time_img.setImageResource(R.drawable.time_sec_img);
            time.setText(time_diff + " " + getResources().getString(R.string.secs));
        }
        else if (time_unit_flag == 1)
        {
            time_img.setImageResource(R.drawable.time_min_img);
            DecimalFormat formatter = new DecimalFormat("####.##");
            String st = formatter.format((double) time_diff / 60);
            time.setText(st + " " + getResources().getString(R.string.mins));
        }
        else if (time_unit_flag == 2)
        {
            time_img.setImageResource(R.drawable.time_hour_img);
            DecimalFormat formatter = new DecimalFormat("##.####");
            String st = formatter.format((double) time_diff / 3600);
            time.setText(st + " " + getResources().getString(R.string.hours));
        }

        if (time_diff > 0)
        {
            if (dist_unit_flag == 0)
            {
                if (time_unit_flag == 0)
                {
                    speed_img.setImageResource(R.drawable.speed_msec_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / time_diff);
                    speed.setText(st + " " + getResources().getString(R.string.m_sec));
                }
                else if (time_unit_flag == 1)
                {
                    speed_img.setImageResource(R.drawable.speed_mmin_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / ((double) time_diff / 60));
                    speed.setText(st + " " + getResources().getString(R.string.m_min));
                }
                else if (time_unit_flag == 2)
                {
                    speed_img.setImageResource(R.drawable.speed_mhour_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / ((double) time_diff / 3600));
                    speed.setText(st + " " + getResources().getString(R.string.m_hour));
                }
            }
            else if (dist_unit_flag == 1)
            {
                if (time_unit_flag == 0)
                {
                    speed_img.setImageResource(R.drawable.speed_kmsec_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    String st = formatter.format(dist_mtr / 1000 / time_diff);
                    speed.setText(st + " " + getResources().getString(R.string.km_sec));
                }
                else if (time_unit_flag == 1)
                {
                    speed_img.setImageResource(R.drawable.speed_kmmin_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    String st = formatter.format(dist_mtr / 1000 / ((double) time_diff / 60));
                    speed.setText(st + " " + getResources().getString(R.string.km_min));
                }
                else if (time_unit_flag == 2)
                {
                    speed_img.setImageResource(R.drawable.speed_kmhour_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / 1000 / ((double) time_diff / 3600));
                    speed.setText(st + " " + getResources().getString(R.string.km_hour));
                }
            }
            else if (dist_unit_flag == 2)
            {
                if (time_unit_flag == 0)
                {
                    speed_img.setImageResource(R.drawable.speed_milesec_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    String st = formatter.format(dist_mtr / 1609.34 / time_diff);
                    speed.setText(st + " " + getResources().getString(R.string.mi_sec));
                }
                else if (time_unit_flag == 1)
                {
                    speed_img.setImageResource(R.drawable.speed_milesmin_img);
                    DecimalFormat formatter = new DecimalFormat("##.####");
                    String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 60));
                    speed.setText(st + " " + getResources().getString(R.string.mi_min));
                }
                else if (time_unit_flag == 2)
                {
                    speed_img.setImageResource(R.drawable.speed_mileshour_img);
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String st = formatter.format(dist_mtr / 1609.34 / ((double) time_diff / 3600));
                    speed.setText(st + " " + getResources().getString(R.string.mi_hour));
                }
            }
        }

        // Pin B goes at the last fix only when pin A was placed, so a jog that never got a moving
        // fix ends without pins.
        if ((geoPoint != null) && (marked_a_flag == 1))
        {
            mark_end = new MyOverLay_mark_end(geoPoint);
            mapView.getOverlays().add(mark_end);
            mapView.getController().animateTo(geoPoint);
        }
        // Unregisters the jog listener; a restart registers it again in onCreate.
        locationManager_gps.removeUpdates(gps);
    }

    /**
     * Sets the running flag, shows zero in the current unit and resets distance. The last cached
     * GPS fix becomes the previous point, and flag_gps 0 makes the next changed fix take the
     * first-fix path that places pin A.
     */
    private void jog_started()
    {
        start_prssed_flag = 1;

        if (dist_unit_flag == 0)
        {
            dis_img.setImageResource(R.drawable.distance_mtr_img);
            distance.setText("0 " + getResources().getString(R.string.metres));
        }
        else if (dist_unit_flag == 1)
        {
            dis_img.setImageResource(R.drawable.distance_km_img);
            distance.setText("0 " + getResources().getString(R.string.KM));
        }
        else if (dist_unit_flag == 2)
        {
            dis_img.setImageResource(R.drawable.distance_miles_img);
            distance.setText("0 " + getResources().getString(R.string.miles));
        }
        start_jog.setImageResource(R.drawable.start_pressed);

        // Distance restarts at zero even after an earlier jog in this instance; the calorie value
        // is not touched here.
        dist_mtr = 0;

        // Without a cached fix plat/plon keep their old values; the first-fix path compares
        // against them but measures no distance from them.
        Location location = locationManager_gps.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null)
        {
            clat = location.getLatitude();
            clon = location.getLongitude();
            plat = clat;
            plon = clon;
            flag_gps = 0;
        }

    }

    /**
     * Back first closes the help overlay and enables every button it disabled; otherwise the ad
     * library's back handling runs and the activity finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The flag was set by the help button; checking it here lets one back press close help
            // without leaving the screen.
            if(help_prssed_flag==1)
            {
                help_prssed_flag=0;
                help_screen.setVisibility(View.GONE);
                help_button.setEnabled(true);
                start_jog.setEnabled(true);
                navigation_button.setEnabled(true);
                history_button.setEnabled(true);
                start_jog_small.setEnabled(true);
                navigation_button_small.setEnabled(true);
                history_button_small.setEnabled(true);
                calories_img.setEnabled(true);
                from_img_button.setEnabled(true);
                to_img_button.setEnabled(true);
                show_route.setEnabled(true);
                dis_img.setEnabled(true);
                time_img.setEnabled(true);
            }
            else
            {
                 mStartAppAd.onBackPressed();
                 finish();
            }
        }
        // Returns false in every case, so the event also reaches the default handling.
        return false;
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Persists the units and the sharing choice for the next onCreate, then unregisters
     * everything. Each flag is written only when it holds one of its known values; any other value
     * leaves the saved one unchanged.
     */
    protected void onDestroy()
    {
        super.onDestroy();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        if (dist_unit_flag == 0)
        {
            editor.putInt("dist_unit_flag", 0);
        }
        else if (dist_unit_flag == 1)
        {
            editor.putInt("dist_unit_flag", 1);
        }
        else if (dist_unit_flag == 2)
        {
            editor.putInt("dist_unit_flag", 2);
        }

        if (time_unit_flag == 0)
        {
            editor.putInt("time_unit_flag", 0);
        }
        else if (time_unit_flag == 1)
        {
            editor.putInt("time_unit_flag", 1);
        }
        else if (time_unit_flag == 2)
        {
            editor.putInt("time_unit_flag", 2);
        }

        if (facebook_flag == 0)
        {
            editor.putInt("facebook_flag", 0);
        }
        else if (facebook_flag == 1)
        {
            editor.putInt("facebook_flag", 1);
        }

        // commit writes synchronously, so the values are stored before the listeners are torn
        // down.
        editor.commit();

        // All three listeners and the timer stop here; the network listener may already be gone
        // once an A pin was built.
        locationManager_gps.removeUpdates(gps);
        locationManager_gps = null;
        locationManager_gps_nav.removeUpdates(gps_nav);
        locationManager_gps_nav = null;
        locationManager_network.removeUpdates(net);
        h1.removeMessages(1);
    }

    /**
     * Runs on the AsyncTask's worker thread: requests directions between src and dest, takes the
     * first route's overview polyline, decodes it, and hands the points to the UI thread as a
     * MyOverLay. Any failure, such as no network, an empty routes array or a missing key, is
     * caught and no route appears.
     */
    private void DrawPath(GeoPoint src, GeoPoint dest, int color, MapView mMapView)
    {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpClient httpclient = new DefaultHttpClient(params);
        HttpPost httppost = new HttpPost(makeUrl(src, dest));

        try
        {
            HttpResponse response = httpclient.execute(httppost);

            InputStream is = response.getEntity().getContent();

            // The body is read as ISO-8859-1 line by line and joined with newlines; the JSON
            // parser treats the added line breaks as whitespace.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            sb.append(reader.readLine() + "\n");
            String line = "0";

            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            is.close();
            reader.close();

            String result = sb.toString();

            JSONObject jsonObject = new JSONObject(result);
            // routes[0].overview_polyline.points holds the whole route as one encoded string;
            // getJSONArray, getJSONObject and getString throw when a key or element is missing,
            // ending in the catch.
            JSONArray routeArray = jsonObject.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);
            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");
            // The returned list is handed to the UI thread's overlay and not touched again here.
            List<GeoPoint> pointToDraw = decodePoly(encodedString);

            // MyOverLay clears the overlays, so it is built and added on the UI thread, where the
            // map draws them.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mMapView.getOverlays().add(new MyOverLay(pointToDraw));
                }
            });

        }
        catch (Exception e)
        {

        }

    }

    /**
     * Decodes the encoded polyline format of the directions service: each point is a signed delta
     * in 1e-5 degrees from the previous one, written as 5-bit groups offset by 63, latitude first
     * and then longitude.
     */
    private List<GeoPoint> decodePoly(String encoded)
    {
        List<GeoPoint> poly = new ArrayList<GeoPoint>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Each pass reads one latitude and one longitude; a truncated string makes charAt run past
        // the end and throw, which DrawPath's catch absorbs.
        while (index < len)
        {
            int b, shift = 0, result = 0;
            do
            {
                // Subtracting 63 restores the group; bit 0x20 set means another group follows, and
                // the low 5 bits are placed at rising shifts, least significant first.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            // The low bit carries the sign: result 5 is odd and gives ~2, which is -3; result 4
            // gives 2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // Deltas accumulate, so each point depends on all earlier ones and the string has to
            // be decoded from its start.
            lat += dlat;

            shift = 0;
            result = 0;
            do
            {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Converts 1e-5 degrees to microdegrees: lat 3850000 is 38.5 degrees, stored as
            // 38500000.
            GeoPoint p = new GeoPoint((int) ((lat / 1E5) * 1E6), (int) ((lng / 1E5) * 1E6));
            poly.add(p);
        }
        return poly;
    }

    /**
     * Builds the directions query on the configured host, turning microdegrees back into degrees,
     * so 23250000 becomes 23.25.
     */
    private String makeUrl(GeoPoint src, GeoPoint dest)
    {
        return maps_api + "/maps/api/directions/json?" + "origin=" + Double.toString(src.getLatitudeE6() / 1E6) + "," + Double.toString(src.getLongitudeE6() / 1E6) + "&destination=" + Double.toString(dest.getLatitudeE6() / 1E6) + "," + Double.toString(dest.getLongitudeE6() / 1E6) + "&sensor=true";
    }

    /**
     * About opens its activity, feedback offers four contact choices in a dialog, and share sends
     * the store link through a chooser; other items go to the superclass, whose answer is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.about:
                startActivity(new Intent(this, About_us.class));
                break;
            case R.id.feedback:
            {
                CharSequence[] options = { getResources().getString(R.string.visit_web), getResources().getString(R.string.mail_us), getResources().getString(R.string.visit_fb), getResources().getString(R.string.rate_us) };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.feedback);
                // -1 starts with nothing checked; each choice fires its intent as soon as it is
                // tapped, and the dialog stays until the user dismisses it.
                builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                            {
                                String url = "http://jogmeter.example/";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                break;
                            }
                            case 1:
                            {
                                Intent s = new Intent(Intent.ACTION_SEND);
                                s.setType("plain/text");
                                s.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@jogmeter.example" });
                                s.putExtra(Intent.EXTRA_SUBJECT, "Joggers app");
                                startActivity(s);
                                break;
                            }
                            case 2:
                            {
                                String url1 = "https://www.facebook.com/jogmeter.example";
                                Intent i1 = new Intent(Intent.ACTION_VIEW);
                                i1.setData(Uri.parse(url1));
                                startActivity(i1);
                                break;
                            }
                            case 3:
                            {
                                String url_rate = "https://play.google.com/store/apps/details?id=com.example.jog_navig_meter";
                                Intent i_rate = new Intent(Intent.ACTION_VIEW);
                                i_rate.setData(Uri.parse(url_rate));
                                startActivity(i_rate);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(true);
                alert.show();
                break;
            }
            case R.id.share:
            {
                Intent sendingIntent = new Intent(Intent.ACTION_SEND);
                sendingIntent.setType("text/plain");
                sendingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.jog_navig_meter");
                // The chooser lets the user pick the sending app each time, with a localized
                // title.
                startActivity(Intent.createChooser(sendingIntent, getResources().getString(R.string.share_via)));
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Mirrors the title-bar test in onCreate: the bar menu is used exactly when a title bar was
     * kept, on API 11 to 13 or on 14 and later without a hardware menu key.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // action bar menu when there is no hardware menu key
        if (Build.VERSION.SDK_INT > 10 && (Build.VERSION.SDK_INT < 14 || !ViewConfiguration.get(this).hasPermanentMenuKey()))
        {
            inflater.inflate(R.menu.my_options_menu_bar, menu);
        }
        else
        {
            inflater.inflate(R.menu.my_options_menu, menu);
        }
        return true;
    }

    /**
     * Jog tracking listener. The first changed fix after launch or after jog_started places the
     * position mark and, during a jog, pin A; later fixes more than 30 m from the previous one add
     * distance, a dot and a moved mark, but only while a jog runs.
     */
    class MyLocationListener_gps implements LocationListener
    {

        @Override
        public void onLocationChanged(Location location)
        {
            clat = location.getLatitude();
            clon = location.getLongitude();

            // Exact repeats of the previous fix are ignored entirely, leaving plat/plon as they
            // were.
            if ((clat != plat) || (clon != plon))
            {
                // The first-fix path also runs before any jog, since flag_gps starts at 0, to put
                // the position mark on the map.
                if (flag_gps == 0)
                {
                    geoPoint = new GeoPoint((int) (clat * 1E6), (int) (clon * 1E6));

                    if (marked_a_flag == 0)
                    {
                        // Outside navigation a new pin A is built, whose constructor also stops
                        // network updates; it is added only while a jog is drawing, and that is
                        // what sets marked_a_flag.
                        if (gps_nav_flag == 0)
                        {
                            mapView.getOverlays().remove(mark_start);
                            mark_start = new MyOverLay_mark_start(geoPoint);
                            if (draw_flag == 1)
                            {
                                marked_a_flag = 1;
                                mapView.getOverlays().add(mark_start);
                                mapView.getOverlays().remove(draw);
                            }
                            mapView.getController().animateTo(geoPoint);
                        }
                        else
                        {
                            // In navigation only the network circle goes; pin A stays the one the
                            // user tapped.
                            mapView.getOverlays().remove(mark_start_net);
                        }
                        mapView.getController().animateTo(geoPoint);

                        // The mark constructor removes the previous mark, which the field still
                        // names during construction, so only one position mark exists.
                        mark = new MyOverLay_mark(geoPoint);
                        mapView.getOverlays().add(mark);
                    }
                    else
                    {
                        // A is already placed, so this fix counts as movement even though no
                        // distance has been measured yet.
                        mapView.getController().animateTo(geoPoint);
                        if (draw_flag == 1)
                        {
                            draw = new MyOverLay_draw(geoPoint);
                            mapView.getOverlays().add(draw);
                        }
                        mark = new MyOverLay_mark(geoPoint);
                        mapView.getOverlays().add(mark);
                        // A flat 50 m is added for this fix rather than a measured distance; later
                        // fixes measure from plat/plon.
                        dist_mtr += 50;
                        if (weight_flag == 1)
                        {
                            // Calories follow distance: at weight 70, each 50 m adds about 1.6.
                            calo = 0.75 * weight_po * (dist_mtr / 1609.34);
                            DecimalFormat formatter = new DecimalFormat("####.#");
                            String st = formatter.format(calo);
                            calories.setText(st);
                        }
                        
                        if (dist_unit_flag == 0)
                        {
                            dis_img.setImageResource(R.drawable.distance_mtr_img);
                            // Whole metres by cutting Float.toString at the dot, as in the unit
                            // toggle.
                            Float f = dist_mtr;
                            String s = f.toString();

                            if (s.contains("."))
                            {
                                String[] temp = s.split("\\.");
                                distance.setText(temp[0] + " " + getResources().getString(R.string.metres));
                            }
                            else
                            {
                                distance.setText(dist_mtr + " " + getResources().getString(R.string.metres));
                            }
                        }
                        else if (dist_unit_flag == 1)
                        {
                            dis_img.setImageResource(R.drawable.distance_km_img);
                            DecimalFormat formatter = new DecimalFormat("##.##");
                            String st = formatter.format(dist_mtr / 1000);
                            distance.setText(st + " " + getResources().getString(R.string.KM));
                        }
                        else if (dist_unit_flag == 2)
                        {
                            dis_img.setImageResource(R.drawable.distance_miles_img);
                            DecimalFormat formatter = new DecimalFormat("##.##");
                            String st = formatter.format(dist_mtr / 1609.34);
                            distance.setText(st + " " + getResources().getString(R.string.miles));
                        }
                    }
                    // Later fixes take the distance path until jog_started resets the flag.
                    flag_gps = 1;
                }

                else
                {
                    float[] results = new float[3];
                    // distanceBetween writes the distance in metres to results[0] and, with room
                    // for them, the bearings to the later slots.
                    Location.distanceBetween(plat, plon, clat, clon, results);

                    // Steps of 30 m or less are not counted, yet plat/plon still move to this fix
                    // below, so such a step is not carried into the next measurement.
                    if (results[0] > 30)
                    {
                        geoPoint = new GeoPoint((int) (clat * 1E6), (int) (clon * 1E6));

                        // Outside a jog, fixes only move plat/plon; the map, mark and distance
                        // stay put.
                        if (start_prssed_flag == 1)
                        {

                            mapView.getController().animateTo(geoPoint);
                            draw = new MyOverLay_draw(geoPoint);
                            mapView.getOverlays().add(draw);
                            mark = new MyOverLay_mark(geoPoint);
                            mapView.getOverlays().add(mark);
                            dist_mtr += results[0];
                            if (weight_flag == 1)
                            {
                                calo = 0.75 * weight_po * (dist_mtr / 1609.34);
                                DecimalFormat formatter = new DecimalFormat("####.#");
                                String st = formatter.format(calo);
                                calories.setText(st);
                            }

                            if (dist_unit_flag == 0)
                            {
                                dis_img.setImageResource(R.drawable.distance_mtr_img);
                                Float f = dist_mtr;
                                String s = f.toString();

                                if (s.contains("."))
                                {
                                    String[] temp = s.split("\\.");
                                    distance.setText(temp[0] + " " + getResources().getString(R.string.metres));
                                }
                                else
                                {
                                    distance.setText(dist_mtr + " " + getResources().getString(R.string.metres));
                                }
                            }
                            else if (dist_unit_flag == 1)
                            {
                                dis_img.setImageResource(R.drawable.distance_km_img);
                                DecimalFormat formatter = new DecimalFormat("##.##");
                                String st = formatter.format(dist_mtr / 1000);
                                distance.setText(st + " " + getResources().getString(R.string.KM));
                            }
                            else if (dist_unit_flag == 2)
                            {
                                dis_img.setImageResource(R.drawable.distance_miles_img);
                                DecimalFormat formatter = new DecimalFormat("##.##");
                                String st = formatter.format(dist_mtr / 1609.34);
                                distance.setText(st + " " + getResources().getString(R.string.miles));
                            }
                        }
                    }
                }
                // Every changed fix becomes the reference for the next, whether or not it was
                // counted.
                plat = clat;
                plon = clon;
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

    }

    /**
     * Navigation trail listener: each changed fix more than 30 m from the previous one recenters
     * the map, moves the position mark and, while draw_flag is 1, leaves a dot. It shares
     * geoPoint, draw_flag and the mark overlay with the jog listener, and stays registered from
     * onCreate until onDestroy.
     */
    class MyLocationListener_gps_nav implements LocationListener
    {

        @Override
        public void onLocationChanged(Location location)
        {
            clat1 = location.getLatitude();
            clon1 = location.getLongitude();

            if ((clat1 != plat1) || (clon1 != plon1))
            {
                // Writes the shared geoPoint on every changed fix, before the 30 m test.
                geoPoint = new GeoPoint((int) (clat1 * 1E6), (int) (clon1 * 1E6));

                float[] results = new float[3];
                Location.distanceBetween(plat1, plon1, clat1, clon1, results);

                // The same 30 m threshold as the jog listener; shorter steps change nothing on the
                // map.
                if (results[0] > 30)
                {
                    geoPoint = new GeoPoint((int) (clat1 * 1E6), (int) (clon1 * 1E6));

                    mapView.getController().animateTo(geoPoint);
                    if (draw_flag == 1)
                    {
                        draw = new MyOverLay_draw(geoPoint);
                        mapView.getOverlays().add(draw);
                    }
                    mark = new MyOverLay_mark(geoPoint);
                    mapView.getOverlays().add(mark);
                }
            }
            // Each fix becomes the reference for the next one.
            plat1 = clat1;
            plon1 = clon1;
        }

        @Override
        public void onProviderDisabled(String arg0)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

    }

    /**
     * Each network fix recenters the map and replaces the accuracy circle. It writes clat, clon
     * and geoPoint, the same fields the jog listener uses, and stops arriving once a pin A is
     * built, whose constructor unregisters it.
     */
    class MyLocationListener_network implements LocationListener
    {

        @Override
        public void onLocationChanged(Location location)
        {
            clat = location.getLatitude();
            clon = location.getLongitude();

            geoPoint = new GeoPoint((int) (clat * 1E6), (int) (clon * 1E6));

            mapView.getController().animateTo(geoPoint);

            // The circle's constructor removes the previous circle that the field still names, so
            // only one is shown.
            mark_start_net = new MyOverLay_mark_start_net(geoPoint);
            mapView.getOverlays().add(mark_start_net);
        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }

    }

    /**
     * Route overlay: draws the decoded points as a translucent green polyline, with pin A at the
     * first point and pin B at the last.
     */
    class MyOverLay extends Overlay
    {

        private final List<GeoPoint> points;
        private int pathColor;
        private boolean drawStartEnd;

        /**
         * Clears every overlay before the caller adds this one, so pins, dots, marks and the
         * network circle vanish and the route's own A/B bitmaps take the place of the pins; it
         * runs on the UI thread through DrawPath's runnable.
         */
        public MyOverLay(List<GeoPoint> pointToDraw)
        {
            this(pointToDraw, Color.rgb(0, 100, 0), true);
            mapView.getOverlays().clear();
        }

        public MyOverLay(List<GeoPoint> points, int pathColor, boolean drawStartEnd)
        {
            this.points = points;
            this.pathColor = pathColor;
            this.drawStartEnd = drawStartEnd;
        }

        /**
         * Bitmaps are anchored at their bottom centre: a 40 by 60 image for pixel (200, 300) is
         * drawn from (180, 240), putting the pin's tip on the point.
         */
        private void drawstart(Canvas canvas, Paint paint, Point point)
        {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.a);
            int bmpHeight = bmp.getHeight();
            int bmpWidth = bmp.getWidth();
            canvas.drawBitmap(bmp, point.x - bmpWidth / 2, point.y - bmpHeight, new Paint());
        }

        private void drawend(Canvas canvas, Paint paint, Point point)
        {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.b);
            int bmpHeight = bmp.getHeight();
            int bmpWidth = bmp.getWidth();
            canvas.drawBitmap(bmp, point.x - bmpWidth / 2, point.y - bmpHeight, new Paint());
        }

        /**
         * Called for every frame the map draws, so the projection and pixel positions follow pan
         * and zoom.
         */
        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            projection = mapView.getProjection();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(pathColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            // setAlpha comes after setColor because setColor replaces the alpha; 90 of 255 leaves
            // the line about a third opaque.
            paint.setAlpha(90);

            // The map draws each overlay in a shadow pass and a normal pass; drawing only in the
            // normal pass keeps the line from being drawn twice.
            if (!shadow)
            {
                if (points != null)
                {
                    Point pointA, pointB, startPoint = null, endPoint = null;
                    for (int i = 0; i < points.size(); i++)
                    {
                        GeoPoint gPointA = points.get(i);
                        pointA = new Point();
                        projection.toPixels(gPointA, pointA);

                        // Each point connects to the next, so n points give n minus 1 segments and
                        // a single point gives none.
                        if (i < points.size() - 1)
                        {
                            GeoPoint gPointB = points.get(i + 1);
                            pointB = new Point();
                            projection.toPixels(gPointB, pointB);

                            canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paint);
                        }
                        // A single point counts only as the start, because the end test is an else
                        // branch.
                        if (i == 0)
                        {
                            startPoint = pointA;
                        }
                        else if (i == points.size() - 1)
                        {
                            endPoint = pointA;
                        }

                    }
                    // True for routes built through the one-list constructor.
                    if (getDrawStartEnd())
                    {
                        if (startPoint != null)
                        {
                            drawstart(canvas, paint, startPoint);
                        }
                        if (endPoint != null)
                        {
                            drawend(canvas, paint, endPoint);
                        }
                    }
                }
            }
            return super.draw(canvas, mapView, shadow, when);
        }

        public boolean getDrawStartEnd()
        {
            return drawStartEnd;
        }

        public void setDrawStartEnd(boolean markStartEnd)
        {
            this.drawStartEnd = markStartEnd;
        }
    }

    /**
     * One trail dot: a blue circle of 3 px radius at gp1, the same size at every zoom.
     */
    class MyOverLay_draw extends Overlay
    {
        private int mRadius = 3;

        private GeoPoint gp1;

        /**
         * Leaves gp1 unset; the field starts with such an instance so remove calls have a target
         * before the first real dot exists.
         */
        public MyOverLay_draw()
        {

        }

        public MyOverLay_draw(GeoPoint gp1)
        {
            this.gp1 = gp1;
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            projection = mapView.getProjection();
            if (shadow == false)
            {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Point point = new Point();
                projection.toPixels(gp1, point);
                paint.setColor(Color.BLUE);
                RectF oval = new RectF(point.x - mRadius, point.y - mRadius, point.x + mRadius, point.y + mRadius);
                canvas.drawOval(oval, paint);
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    /**
     * The current-position pin, drawn with its tip on gp1.
     */
    class MyOverLay_mark extends Overlay
    {

        private GeoPoint gp1;

        public MyOverLay_mark()
        {

        }

        /**
         * Building a mark removes the network circle and the previous mark, resets zoom to 16 and
         * clears mNoLocation, so the first real fix ends the no-location state.
         */
        public MyOverLay_mark(GeoPoint gp1)
        {
            mapView.getOverlays().remove(mark_start_net);
            mapView.getOverlays().remove(mark);
            mapView.getController().setZoom(16);
            this.gp1 = gp1;
            mNoLocation = false;
        }

        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            projection = mapView.getProjection();
            if (shadow == false)
            {
                Point point = new Point();
                projection.toPixels(gp1, point);

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mark);
                int bmpHeight = bmp.getHeight();
                int bmpWidth = bmp.getWidth();
                canvas.drawBitmap(bmp, point.x - bmpWidth / 2, point.y - bmpHeight, new Paint());
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    class MyOverLay_mark_end extends Overlay
    {

        private GeoPoint gp1;

        public MyOverLay_mark_end()
        {

        }

        /**
         * Removes the previous B pin, which the field still names, so at most one exists once the
         * caller adds this one.
         */
        public MyOverLay_mark_end(GeoPoint gp1)
        {
            this.gp1 = gp1;
            mapView.getOverlays().remove(mark_end);
        }

        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            projection = mapView.getProjection();
            if (shadow == false)
            {
                Point point = new Point();
                projection.toPixels(gp1, point);

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.b);
                int bmpHeight = bmp.getHeight();
                int bmpWidth = bmp.getWidth();
                canvas.drawBitmap(bmp, point.x - bmpWidth / 2, point.y - bmpHeight, new Paint());
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    class MyOverLay_mark_start extends Overlay
    {

        private GeoPoint gp1;

        public MyOverLay_mark_start()
        {

        }

        /**
         * Besides removing the previous A pin and the network circle, construction unregisters the
         * network listener, so no more network fixes arrive once any pin A is built, even one that
         * is never added.
         */
        public MyOverLay_mark_start(GeoPoint gp1)
        {
            this.gp1 = gp1;
            mapView.getOverlays().remove(mark_start_net);
            locationManager_network.removeUpdates(net);
            mapView.getOverlays().remove(mark_start);
        }

        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            projection = mapView.getProjection();
            if (shadow == false)
            {
                Point point = new Point();
                projection.toPixels(gp1, point);

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.a);
                int bmpHeight = bmp.getHeight();
                int bmpWidth = bmp.getWidth();
                canvas.drawBitmap(bmp, point.x - bmpWidth / 2, point.y - bmpHeight, new Paint());
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    class MyOverLay_mark_start_net extends Overlay
    {

        private GeoPoint gp1;

        public MyOverLay_mark_start_net()
        {

        }

        /**
         * Removes the previous circle, which the field still names, before the caller adds this
         * one.
         */
        public MyOverLay_mark_start_net(GeoPoint gp1)
        {
            this.gp1 = gp1;
            mapView.getOverlays().remove(mark_start_net);
        }

        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
        {
            projection = mapView.getProjection();
            if (shadow == false)
            {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Point point = new Point();
                projection.toPixels(gp1, point);

                // Alpha is set after the colour, since setColor resets it; 30 of 255 leaves the
                // circle faint.
                paint.setColor(Color.BLACK);
                paint.setAlpha(30);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // metersToEquatorPixels gives the size at the equator; dividing by the cosine of
                // the latitude corrects for Mercator stretch, so the 150 m circle is twice as many
                // pixels at 60 degrees, where the cosine is 0.5.
                float circleRadius = projection.metersToEquatorPixels(150) * (1 / (float) Math.cos(Math.toRadians(gp1.getLatitudeE6() / 1E6)));
                canvas.drawCircle(point.x, point.y, circleRadius, paint);

                paint.setColor(Color.rgb(70, 130, 180));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(point.x, point.y, 5, paint);
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    /**
     * Shows the progress dialog on the UI thread, fetches and decodes the route in the background,
     * then recenters on A at zoom 16 and dismisses the dialog.
     */
    class MyAsyncTask_map extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            prog_text.setText(R.string.drawing_route);
            cd.show();
        }

        @Override
        protected Integer doInBackground(Void... arg)
        {
            // Returns 1 in every case; success shows only as the route on the map.
            DrawPath(srcGeoPoint, destGeoPoint, Color.rgb(0, 100, 0), mapView);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer res)
        {
            // The base onPostExecute does nothing, so passing null instead of res changes nothing.
            super.onPostExecute(null);
            mapView.getController().animateTo(srcGeoPoint);
            mapView.getController().setZoom(16);
            // The navigation button shows its pressed image once a route has been requested,
            // whether or not one was drawn.
            navigation_button.setImageResource(R.drawable.navigation_pressed);
            mNoLocation = false;
            cd.dismiss();
        }
    }

    /**
     * Reverse-geocodes the tapped B point: the dialog and the copy of geopoint_touch happen on the
     * UI thread before the request, the address is read in the background, and pin B, the label
     * and the reset of touch_flag follow on the UI thread.
     */
    class MyAsyncTask_address_dest extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            prog_text.setText(getResources().getString(R.string.fetching_location));
            cd.show();
            // Copying here fixes the point for this task even if another tap changes
            // geopoint_touch while it runs.
            destGeoPoint = geopoint_touch;
        }

        @Override
        protected Integer doInBackground(Void... arg)
        {
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(maps_api + "/maps/api/geocode/json?latlng=" + destGeoPoint.getLatitudeE6() / 1E6 + "," + destGeoPoint.getLongitudeE6() / 1E6 + "&sensor=true");

            try
            {
                HttpResponse response = httpclient.execute(httppost);

                InputStream is = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String line = "0";

                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();
                reader.close();
                String result = sb.toString();

                JSONObject jsonObject = new JSONObject(result);
                JSONArray routeArray = jsonObject.getJSONArray("results");
                // Takes the first result's formatted_address; optString gives an empty string when
                // that key is missing, while an empty results array throws and sets
                // exception_flag.
                add = routeArray.getJSONObject(0).optString("formatted_address");
            }
            catch (Exception e)
            {
                // exception_flag and add are shared with the A task; onPostExecute reads and then
                // resets both.
                exception_flag = 1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // Pin B is placed even when the lookup failed; only the label text differs.
            mark_end = new MyOverLay_mark_end(destGeoPoint);
            mapView.getOverlays().add(mark_end);
            if (exception_flag == 0)
            {
                to.setText(getResources().getString(R.string.to_text) + " " + add);
            }
            else
            {
                to.setText(getResources().getString(R.string.to_cannot_fetch));
            }
            exception_flag = 0;
            help_bar.setVisibility(View.GONE);
            to_img_button.setImageResource(R.drawable.b_big);
            // touch_flag 0 stops further map taps from picking a point until A or B is pressed
            // again.
            touch_flag = 0;
            add = "";
            mapView.getController().animateTo(destGeoPoint);
            cd.dismiss();
        }
    }

    /**
     * Same flow as the B task for point A: copy the tapped point, look up its address in the
     * background, then place pin A and set the from label.
     */
    class MyAsyncTask_address_src extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            prog_text.setText(R.string.fetching_location);
            cd.show();
            // Copying here fixes the point for this task even if another tap changes
            // geopoint_touch while it runs.
            srcGeoPoint = geopoint_touch;
        }

        @Override
        protected Integer doInBackground(Void... arg)
        {
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(maps_api + "/maps/api/geocode/json?latlng=" + srcGeoPoint.getLatitudeE6() / 1E6 + "," + srcGeoPoint.getLongitudeE6() / 1E6 + "&sensor=true");

            try
            {
                HttpResponse response = httpclient.execute(httppost);

                InputStream is = response.getEntity().getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                sb.append(reader.readLine() + "\n");
                String line = "0";

                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();
                reader.close();
                String result = sb.toString();

                JSONObject jsonObject = new JSONObject(result);
                JSONArray routeArray = jsonObject.getJSONArray("results");
                add = routeArray.getJSONObject(0).optString("formatted_address");
            }
            catch (Exception e)
            {
                exception_flag = 1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            // Building pin A also unregisters the network listener, so the accuracy circle stops
            // updating from here on.
            mark_start = new MyOverLay_mark_start(srcGeoPoint);
            mapView.getOverlays().add(mark_start);

            // A failed lookup leaves the pin in place and shows the fallback text instead of an
            // address.
            if (exception_flag == 0)
            {
                from.setText(getResources().getString(R.string.from_text) + " " + add);
            }
            else
            {
                from.setText(getResources().getString(R.string.from_cannot_fetch));
            }
            exception_flag = 0;
            help_bar.setVisibility(View.GONE);
            from_img_button.setImageResource(R.drawable.a_big);
            touch_flag = 0;
            add = "";
            mapView.getController().animateTo(srcGeoPoint);
            cd.dismiss();
        }
    }
}
