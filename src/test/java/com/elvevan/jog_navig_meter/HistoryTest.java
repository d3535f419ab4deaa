/*
 * Drives the History activity under Robolectric and checks its month grid, its day selection and
 * the jog list below it against rows written straight into HistoryDB. Each test clears the
 * HistoryDB singleton and sends AsyncTasks to a paused executor, so loading only happens when
 * settle() drains the looper and the executor together. Helpers read the grid back as "text tag[
 * grey]" strings. expectedGrid builds the same strings independently with Calendar, from the
 * Sunday on or before the 1st to the end of a full week. Every date is taken relative to today, so
 * the tests hold in any month.
 */
package com.elvevan.jog_navig_meter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.HistoryDB;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Calendar today = Calendar.getInstance();
    /**
     * Day 1 of today's month, so shifting by whole months never overflows a short month, as adding
     * a month to the 31st would.
     */
    private final Calendar thisMonth = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
    private PausedExecutorService executor;
    private ActivityController<History> controller;

    @Before
    public void setUp() throws Exception {
        executor = new PausedExecutorService();
        // History's AsyncTasks queue here and run only on runAll, which lets a test look at the
        // screen between a change and its reload.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Clears the static singleton by reflection so getInstance builds a new one for this
        // test's application instead of reusing one from an earlier test.
        Field instance = HistoryDB.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void monthShowsItsGridTodayAndTodaysJogs() {
        insert(today, "2.5 km", "15.0 mins", "70 kg", "12.5");
        insert(today, "1.0 km", "6.0 mins", "70.5 kg", "5.0");
        History a = open();
        // History opens on today's month with today selected, so today's rows are listed without a
        // tap.
        assertEquals(title(thisMonth), text(a, R.id.month));
        assertEquals(expectedGrid(thisMonth), shown(a));
        // Today's cell keeps the today tile even though it is the selected day.
        assertEquals(R.drawable.calendar_tile_today, backgroundOf(cell(a, thisMonth, today.get(Calendar.DAY_OF_MONTH))));
        assertEquals(List.of("You ran 2.5 km in 15.0 mins burning 12.5 calories, weight 70 kg",
                "You ran 1.0 km in 6.0 mins burning 5.0 calories, weight 70"), items(a));
        // 12.5 + 5.0 = 17.5.
        assertEquals("Total calories burnt today = 17.5 calories", text(a, R.id.day_km));
        assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void comingBackAfterAnotherJogRefreshesTodaysListSafely() {
        insert(today, "2.5 km", "15.0 mins", "70 kg", "12.5");
        // Built through a controller so the same activity can be stopped and brought back.
        controller = Robolectric.buildActivity(History.class).setup();
        History a = controller.get();
        settle();
        controller.pause().stop();
        // Inserted while the screen is stopped, so only the reload on return can pick it up.
        insert(today, "1.0 km", "6.0 mins", "70 kg", "5.0");
        controller.restart().start().resume();
        // Runs the queued background work without idling the main looper, so the check below sees
        // the list before any layout pass.
        executor.runAll();
        assertListKnowsItsItems(a);
        settle();
        assertEquals(2, items(a).size());
        assertEquals("Total calories burnt today = 17.5 calories", text(a, R.id.day_km));
    }

    @Test
    public void prevAndNextStepThroughMonthsAndClearTheSelection() {
        int day = otherDay();
        insert(dayOf(thisMonth, day), "3.0 km", "20.0 mins", "70 kg", "20.0");
        History a = open();
        // Selects a day with one row in this month.
        tap(cell(a, thisMonth, day));
        assertEquals(1, items(a).size());

        // Clicked without settle() so the adapter check runs before layout, where a silent change
        // in the items would throw.
        a.findViewById(R.id.nextMonth).performClick();
        assertListKnowsItsItems(a);
        settle();
        assertEquals(title(shift(thisMonth, 1)), text(a, R.id.month));
        // The same day number in the next month has the plain tile, so the selection did not
        // follow the day number.
        assertEquals(R.drawable.calendar_tile, backgroundOf(cell(a, shift(thisMonth, 1), day)));
        assertTrue(items(a).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());

        tap(a.findViewById(R.id.prevMonth));
        assertEquals(title(thisMonth), text(a, R.id.month));
        assertEquals(R.drawable.calendar_tile, backgroundOf(cell(a, thisMonth, day)));
        assertTrue(items(a).isEmpty());
        // Back in this month nothing is selected, and the message reads "today" even though the
        // shown day is not today.
        assertEquals("No records today", text(a, R.id.nodata));

        // Selecting again and then going back a month checks that the selection is cleared in that
        // direction too.
        tap(cell(a, thisMonth, day));
        tap(a.findViewById(R.id.prevMonth));
        assertEquals(title(shift(thisMonth, -1)), text(a, R.id.month));
        assertEquals(R.drawable.calendar_tile, backgroundOf(cell(a, shift(thisMonth, -1), day)));
        assertTrue(items(a).isEmpty());
    }

    @Test
    public void tappingADayListsItsJogsOrNoRecords() {
        // day % 28 + 1 gives a second day in 1..28 that differs from day; if day is 28, empty is
        // 1.
        int day = otherDay(), empty = day % 28 + 1;
        insert(dayOf(thisMonth, day), "3.0 km", "20.0 mins", "70 kg", "20.0");
        History a = open();
        tap(cell(a, thisMonth, day));
        int m = thisMonth.get(Calendar.MONTH) + 1;
        assertEquals(List.of("You ran 3.0 km in 20.0 mins burning 20.0 calories, weight 70 kg"), items(a));
        // The day and month are written d/m with the month 1-based, for example "5/3".
        assertEquals("Total calories burnt on " + day + "/" + m + " = 20.0 calories", text(a, R.id.day_km));
        assertEquals(R.drawable.s_calendar_tile, backgroundOf(cell(a, thisMonth, day)));
        assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());

        tap(cell(a, thisMonth, empty));
        assertTrue(items(a).isEmpty());
        assertEquals("No records on " + empty + "/" + m, text(a, R.id.nodata));
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
    }

    /**
     * Checks that the go_pro text's animation fades repeatedly and that tapping go_pro opens the
     * pro app's store page.
     */
    @Test
    public void goProTextFadesAndOpensTheStorePage() {
        History a = open();
        Animation fade = a.findViewById(R.id.go_pro_text).getAnimation();
        Transformation frame = new Transformation();
        List<Integer> quarters = new ArrayList<>();
        fade.setStartTime(0);
        // Steps every 5 ms so the animation runs through each repeat in turn rather than jumping
        // straight to a far-off time.
        for (long ms = 0; ms <= 4000; ms += 5) {
            fade.getTransformation(ms, frame);
            // Samples at 250, 750, ... 3750 ms, eight points rounded to quarter alpha; the same
            // four values over 0–2000 and 2000–4000 ms show the fade repeats with the same shape.
            if (ms % 500 == 250) {
                quarters.add(Math.round(frame.getAlpha() * 4));
            }
        }
        assertEquals(List.of(3, 1, 1, 3, 3, 1, 1, 3), quarters);

        tap(a.findViewById(R.id.go_pro));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.jog_navig_meter_pro", store.getDataString());
    }

    @Test
    public void greyDaysCountBackFromThePreviousMonthAndFillTheLastRow() {
        History a = open();
        // Twelve months in a row cover every month length and every weekday the 1st can fall on,
        // except a leap February.
        for (int i = 0; i < 12; i++) {
            Calendar month = shift(thisMonth, i);
            assertEquals(title(month), text(a, R.id.month));
            assertEquals(expectedGrid(month), shown(a));
            tap(a.findViewById(R.id.nextMonth));
        }
    }

    @Test
    public void marchOfALeapYearCountsGreyDaysBackFrom29() {
        // The predicate tests the 1st of each month; a March 1st that is not a Sunday puts at
        // least one grey February day before it, the last being the 29th.
        Calendar march = nearest(c -> c.get(Calendar.MONTH) == Calendar.MARCH && isLeap(c)
                && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        History a = open();
        goTo(a, march);
        assertEquals(expectedGrid(march), shown(a));
        assertTrue(shown(a).contains("29 29-February-" + march.get(Calendar.YEAR) + " grey"));
    }

    @Test
    public void februaryHas29DaysInALeapYearAnd28Otherwise() {
        // The February after a leap year is never leap, so twelve taps forward must reach a 28-day
        // month.
        Calendar february = nearest(c -> c.get(Calendar.MONTH) == Calendar.FEBRUARY && isLeap(c));
        History a = open();
        goTo(a, february);
        assertEquals(expectedGrid(february), shown(a));
        assertEquals(29, daysOfShownMonth(a));
        for (int i = 0; i < 12; i++) {
            tap(a.findViewById(R.id.nextMonth));
        }
        assertEquals(title(shift(february, 12)), text(a, R.id.month));
        assertEquals(28, daysOfShownMonth(a));
    }

    @Test
    public void monthsWrapTheYearBothWays() {
        int year = thisMonth.get(Calendar.YEAR);
        History a = open();
        // goTo walks from this month to December of this year, which may take zero steps.
        goTo(a, new GregorianCalendar(year, Calendar.DECEMBER, 1));
        tap(a.findViewById(R.id.nextMonth));
        assertEquals("January " + (year + 1), text(a, R.id.month));
        assertEquals(expectedGrid(new GregorianCalendar(year + 1, Calendar.JANUARY, 1)), shown(a));
        tap(a.findViewById(R.id.prevMonth));
        assertEquals("December " + year, text(a, R.id.month));
        assertEquals(expectedGrid(new GregorianCalendar(year, Calendar.DECEMBER, 1)), shown(a));
    }

    @Test
    public void todayIsMarkedOnlyInTodaysMonthOfTodaysYear() {
        History a = open();
        // A year later the month number matches today's but the year does not, so no cell may
        // carry the today tile.
        for (int i = 0; i < 12; i++) {
            tap(a.findViewById(R.id.nextMonth));
        }
        assertEquals(title(shift(thisMonth, 12)), text(a, R.id.month));
        for (Button b : cells(a)) {
            assertNotEquals(b.getTag().toString(), R.drawable.calendar_tile_today, backgroundOf(b));
        }
        // Nothing is selected after moving, so the no-data text stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void tappingAGreyDayOfAnotherMonthDoesNothing() {
        Calendar month = thisMonth;
        History a = open();
        // A grid with no grey cells needs a 28-day February starting on a Sunday; the March after
        // it starts on a Sunday and has 31 days, so it always ends with grey days.
        if (greys(a).isEmpty()) {
            month = shift(thisMonth, 1);
            tap(a.findViewById(R.id.nextMonth));
        }
        // Rows on the last day of the previous month and on the 1st of the next, so a grey cell
        // that wrongly loaded its own date would list a jog.
        insert(dayOf(month, 0), "1.0 km", "6.0 mins", "70 kg", "5.0");
        insert(dayOf(shift(month, 1), 1), "1.0 km", "6.0 mins", "70 kg", "5.0");
        // Selects day 2 first so the list, message and grid below have a known state to stay
        // unchanged.
        tap(cell(a, month, 2));
        String nodata = text(a, R.id.nodata);
        List<String> grid = shown(a);
        for (Button grey : greys(a)) {
            tap(grey);
            assertEquals(title(month), text(a, R.id.month));
            assertEquals(grid, shown(a));
            assertTrue(items(a).isEmpty());
            assertEquals(nodata, text(a, R.id.nodata));
            assertEquals(grey.getTag().toString(), View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
        }
    }

    @Test
    public void aDayListsExactlyItsOwnRowsAndSumsTheirCalories() {
        int day = otherDay();
        insert(dayOf(thisMonth, day), "2.0 km", "12.0 mins", "70 kg", "10.5");
        insert(dayOf(thisMonth, day), "3.0 km", "20.0 mins", "71 kg", "16.25");
        // Same day and month a year earlier, which must not be counted.
        insert(dayOf(shift(thisMonth, -12), day), "9.0 km", "60.0 mins", "70 kg", "99.0");
        History a = open();
        tap(cell(a, thisMonth, day));
        assertEquals(List.of("You ran 2.0 km in 12.0 mins burning 10.5 calories, weight 70 kg",
                "You ran 3.0 km in 20.0 mins burning 16.25 calories, weight 71 kg"), items(a));
        // 10.5 + 16.25 = 26.75.
        assertEquals("Total calories burnt on " + day + "/" + (thisMonth.get(Calendar.MONTH) + 1) + " = 26.75 calories",
                text(a, R.id.day_km));
    }

    /** A list whose items change without notice throws at its next layout. */
    private static void assertListKnowsItsItems(History a) {
        ListView list = a.findViewById(R.id.list);
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    private History open() {
        // setup() runs create, start and resume; settle() then lets the first load finish.
        History a = Robolectric.buildActivity(History.class).setup().get();
        settle();
        return a;
    }

    private void settle() {
        // Idles at least once and keeps going while an executor pass ran something, since a
        // finished task can post work that queues another task.
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    private void tap(View v) {
        // performClick returns true only when a click listener ran, so a cell or button with no
        // listener fails here.
        assertTrue(v.performClick());
        settle();
    }

    private void goTo(History a, Calendar month) {
        // Months are counted as year × 12 + month, so going from March to December of one year is
        // 9 taps on next.
        int steps = months(month) - months(thisMonth);
        for (int i = 0; i < Math.abs(steps); i++) {
            tap(a.findViewById(steps > 0 ? R.id.nextMonth : R.id.prevMonth));
        }
        assertEquals(title(month), text(a, R.id.month));
    }

    private void insert(Calendar date, String distance, String time, String weight, String calories) {
        // Key is day-month-year with a 1-based month and no zero padding, for example "5-3-"
        // followed by the year.
        String key = date.get(Calendar.DAY_OF_MONTH) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.YEAR);
        HistoryDB.getInstance(RuntimeEnvironment.getApplication()).InsertValue(key, distance, time, weight, calories);
    }

    private static Calendar dayOf(Calendar month, int day) {
        Calendar c = (Calendar) month.clone();
        // day 1 gives the 1st; day 0 gives the last day of the month before.
        c.add(Calendar.DAY_OF_MONTH, day - 1);
        return c;
    }

    private List<Button> cells(History a) {
        GridView grid = a.findViewById(R.id.calendar);
        List<Button> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add((Button) grid.getChildAt(i));
        }
        // Every adapter item must be a laid-out child, so a grid cut short by its height fails
        // instead of checking only part of it.
        assertEquals(grid.getAdapter().getCount(), cells.size());
        return cells;
    }

    private List<Button> greys(History a) {
        List<Button> greys = new ArrayList<>();
        for (Button b : cells(a)) {
            // Days of the neighbouring months are drawn light grey.
            if (b.getCurrentTextColor() == Color.LTGRAY) {
                greys.add(b);
            }
        }
        return greys;
    }

    private Button cell(History a, Calendar month, int day) {
        // Cell tags are day-MonthName-year, for example "29-February-" followed by the year.
        String tag = day + "-" + name(month) + "-" + month.get(Calendar.YEAR);
        for (Button b : cells(a)) {
            if (b.getTag().equals(tag)) {
                return b;
            }
        }
        throw new AssertionError("no cell " + tag);
    }

    private List<String> shown(History a) {
        List<String> shown = new ArrayList<>();
        for (Button b : cells(a)) {
            shown.add(b.getText() + " " + b.getTag() + (b.getCurrentTextColor() == Color.LTGRAY ? " grey" : ""));
        }
        return shown;
    }

    private static List<String> expectedGrid(Calendar month) {
        List<String> cells = new ArrayList<>();
        Calendar c = (Calendar) month.clone();
        // DAY_OF_WEEK is 1 for Sunday, so a 1st on a Wednesday (4) steps back 3 days to the Sunday
        // before it, and a 1st on a Sunday stays.
        c.add(Calendar.DAY_OF_MONTH, 1 - month.get(Calendar.DAY_OF_WEEK));
        // Runs until the walk reaches the next month on a week boundary. For a 30-day month
        // starting on a Wednesday that is 3 + 30 = 33 cells, padded to 35 with two grey days; a
        // month ending on a Saturday gets no extra row.
        while (c.get(Calendar.MONTH) != (month.get(Calendar.MONTH) + 1) % 12 || cells.size() % 7 != 0) {
            int d = c.get(Calendar.DAY_OF_MONTH);
            cells.add(d + " " + d + "-" + name(c) + "-" + c.get(Calendar.YEAR)
                    + (c.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? "" : " grey"));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    private int daysOfShownMonth(History a) {
        return (int) shown(a).stream().filter(cell -> !cell.endsWith(" grey")).count();
    }

    private static List<String> items(History a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.list)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private Calendar nearest(Predicate<Calendar> wanted) {
        // Tries 0, then +1 and -1, +2 and -2 months out, returning the nearest month that matches;
        // step 0 is tested twice.
        for (int k = 0; ; k++) {
            for (int step : new int[] {k, -k}) {
                if (wanted.test(shift(thisMonth, step))) {
                    return shift(thisMonth, step);
                }
            }
        }
    }

    private int otherDay() {
        // Never equals today and always lies in 1..28, so it exists in every month: today 28 gives
        // 1, today 31 gives 4.
        return today.get(Calendar.DAY_OF_MONTH) % 28 + 1;
    }

    private static Calendar shift(Calendar month, int months) {
        Calendar c = (Calendar) month.clone();
        c.add(Calendar.MONTH, months);
        return c;
    }

    private static int months(Calendar c) {
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    private static boolean isLeap(Calendar c) {
        return new GregorianCalendar().isLeapYear(c.get(Calendar.YEAR));
    }

    private static String name(Calendar c) {
        // English names match the titles and tags whatever the device locale.
        return c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
    }

    private static String title(Calendar c) {
        return name(c) + " " + c.get(Calendar.YEAR);
    }

    private static String text(History a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int backgroundOf(View v) {
        // Robolectric records which resource id a drawable was created from, so tiles can be
        // compared by id.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
