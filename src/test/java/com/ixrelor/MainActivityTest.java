/*
 * Drives MainActivity under Robolectric against FakeServices. The tests check the month grid, the
 * day card filled from the panchang answer, paging between months, city changes through the
 * geocoder and time-zone services, the saved preferences, and the error paths. Each test gets a
 * fresh server with a Tuesday Krishna-Chaturthi answer, and the device zone is set to UTC while
 * today is taken in Asia/Kolkata. The static launch, page, text and cell helpers are shared with
 * FestivalsTest. Because launch waits until the first page's card is visible, a test must set any
 * answers it needs before calling launch.
 */
package com.ixrelor;

import static com.ixrelor.FakeServices.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Telugu month names indexed by Calendar.MONTH, so 0 is January. The header is expected as
     * "name - year".
     */
    private static final String[] MONTHS = {"జనవరి", "ఫిబ్రవరి", "మార్చి", "ఏప్రిల్", "మే", "జూన్",
            "జూలై", "ఆగస్టు", "సెప్టెంబర్", "అక్టోబర్", "నవంబర్", "డిసెంబర్"};
    /**
     * The default panchang answer. The tests expect its English weekday, tithi and nakshatra to be
     * shown in Telugu.
     */
    private static final String DAY = "{\"day\":\"Tuesday\",\"tithi\":\"Krishna-Chaturthi\","
            + "\"nakshatra\":\"Hast\",\"yog\":\"Siddhi\",\"karan\":\"Bava\",\"sunrise\":\"6:24:43\","
            + "\"sunset\":\"17:30:02\"}";

    private FakeServices services;
    private Calendar today;

    @Before
    public void startServices() throws Exception {
        services = new FakeServices();
        services.answers.put(FakeServices.PANCHANG, DAY);
        // Read before the default zone changes, so the expected dates and hour are Kolkata's, the
        // zone whose offset (tzone=5.5) the default city's requests carry.
        today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        // a device zone other than the city's
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void stopServices() {
        services.stop();
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible. The panchang fetch
        // then completes through the looper, so waitUntil idles the looper until the first page's
        // card shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> page(activity).findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    static View page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.calendar_view_pager);
        // Takes the pager child at the current item's index. This relies on the pager's children
        // being kept in item order.
        return pager.getChildAt(pager.getCurrentItem());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static TextView cell(MainActivity activity, int day) {
        RecyclerView grid = page(activity).findViewById(R.id.calendar_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            // The first cell whose text equals the day number is returned. A day not in the grid
            // ends the test with an AssertionError.
            if (cell.getText().toString().equals(Integer.toString(day))) return cell;
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static void typeCity(MainActivity activity, String city) {
        EditText field = activity.findViewById(R.id.toolbar_city_field);
        field.setText(city);
        // Sending the Done action stands in for pressing Done on the keyboard after typing.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void changeCityToNewYork(MainActivity activity) {
        // Both answers must be in place before typing, because the geocoder and time-zone requests
        // go out once the city is submitted.
        services.answers.put(FakeServices.GEOCODE,
                "{\"countryCode\":\"US\",\"latitude\":40.71,\"longitude\":-74.0}");
        services.answers.put(FakeServices.TIMEZONE,
                "{\"timezoneId\":\"America/New_York\",\"dstOffset\":-5}");
        typeCity(activity, "New York");
        // The progress dialog is expected to be showing at once, before the looper has run any of
        // the lookup's results.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Done once the dialog has closed and a panchang request has gone out with New York's
        // longitude and the service's dstOffset of -5 sent as tzone=-5.0.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                && services.last(FakeServices.PANCHANG).endsWith("&lon=-74.0&tzone=-5.0"));
    }

    @Test
    public void opensOnThisMonthWithTodaysPanchang() {
        MainActivity activity = launch();
        assertEquals(MONTHS[today.get(Calendar.MONTH)] + " - " + today.get(Calendar.YEAR),
                text(activity, R.id.month_text));
        RecyclerView grid = page(activity).findViewById(R.id.calendar_layout);
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DATE, 1);
        // Item count is the blank cells before the 1st plus the days in the month. DAY_OF_WEEK
        // runs from 1 for Sunday to 7 for Saturday. A month whose 1st is a Wednesday (4) and which
        // has 31 days needs 3 + 31 = 34 items.
        assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1 + today.getActualMaximum(Calendar.DATE),
                grid.getAdapter().getItemCount());
        assertTrue(cell(activity, today.get(Calendar.DATE)).isSelected());

        // The launch fetch is a POST with the date in the query. The month is Calendar.MONTH + 1,
        // so December is sent as month=12.
        assertTrue(services.last(FakeServices.PANCHANG).startsWith("POST " + FakeServices.PANCHANG
                + "?day=" + today.get(Calendar.DATE) + "&month=" + (today.get(Calendar.MONTH) + 1)
                + "&year=" + today.get(Calendar.YEAR) + "&hour="));
        // today was read at setup, so Kolkata's hour now is also accepted in case an hour boundary
        // passed before the request. Both values are Kolkata hours, not the UTC device hour.
        int hourThere = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata")).get(Calendar.HOUR_OF_DAY);
        assertTrue(services.last(FakeServices.PANCHANG).contains("&hour=" + today.get(Calendar.HOUR_OF_DAY) + "&")
                || services.last(FakeServices.PANCHANG).contains("&hour=" + hourThere + "&"));
        // The default city's coordinates, with its +5:30 offset sent as 5.5.
        assertTrue(services.last(FakeServices.PANCHANG).endsWith("&lat=17.6868&lon=83.2185&tzone=5.5"));
        View card = page(activity);
        assertEquals(Integer.toString(today.get(Calendar.DATE)), text(card, R.id.date_view));
        // Tuesday, Krishna-Chaturthi and Hast from the answer appear in Telugu, with the paksha
        // split out onto its own line.
        assertEquals("మంగళవారం", text(card, R.id.day_view));
        assertEquals("తిథి : చవితి", text(card, R.id.tithi_view));
        assertEquals("(కృష్ణ పక్షం)", text(card, R.id.tithi_paksham));
        assertEquals("నక్షత్రం : హస్త", text(card, R.id.nakshitra_view));
        assertEquals("సూర్యోదయం : 6:24:43", text(card, R.id.sunrise_view));
        assertEquals("సూర్యాస్తమయం : 17:30:02", text(card, R.id.sunset_view));
        assertEquals(View.GONE, card.findViewById(R.id.error_layout).getVisibility());
        // After the first launch the default city is stored under "city" in prefsFile.
        assertEquals("Visakhapatnam", activity.getSharedPreferences("prefsFile", Context.MODE_PRIVATE)
                .getString("city", null));
    }

    @Test
    public void tappingADayFetchesItAtSixAndMarksPurnima() {
        // A Purnima answer, to check the full-moon mark and the change of paksha to Shukla.
        services.answers.put(FakeServices.PANCHANG, DAY.replace("Krishna-Chaturthi", "Purnima"));
        MainActivity activity = launch();
        // Taps a day other than today: the 1st, or the 2nd when today is the 1st.
        int day = today.get(Calendar.DATE) == 1 ? 2 : 1;
        TextView tapped = cell(activity, day);
        // Index 2 of the compound drawables is the right-hand one. The cell has no mark before the
        // tap.
        assertNull(tapped.getCompoundDrawables()[2]);

        tapped.performClick();
        waitUntil(() -> text(page(activity), R.id.date_view).equals(Integer.toString(day)));
        // A tapped day is fetched at 06:00, with hour and minute zero-padded, while the launch
        // fetch uses the current hour.
        assertTrue(services.last(FakeServices.PANCHANG).contains("?day=" + day + "&month="
                + (today.get(Calendar.MONTH) + 1) + "&year=" + today.get(Calendar.YEAR) + "&hour=06&min=00&"));
        assertTrue(tapped.isSelected());
        assertFalse(cell(activity, today.get(Calendar.DATE)).isSelected());
        // After the Purnima answer, the tapped cell carries a right-hand mark.
        assertNotNull(tapped.getCompoundDrawables()[2]);
        assertEquals("తిథి : పౌర్ణమి", text(page(activity), R.id.tithi_view));
        assertEquals("(శుక్ల పక్షం)", text(page(activity), R.id.tithi_paksham));
    }

    @Test
    public void arrowsMoveBetweenMonths() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.calendar_view_pager);
        String thisMonth = text(activity, R.id.month_text);
        // On item 0, previous has nowhere to go, so the pager stays at 0 and the header keeps this
        // month.
        activity.findViewById(R.id.previous_arrow).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(thisMonth, text(activity, R.id.month_text));

        activity.findViewById(R.id.next_arrow).performClick();
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(MONTHS[next.get(Calendar.MONTH)] + " - " + next.get(Calendar.YEAR),
                text(activity, R.id.month_text));
        // Paging to a month fetches its 1st at 06:00. The wait also needs the card to show day 1
        // before the selection is checked.
        String asked = "?day=1&month=" + (next.get(Calendar.MONTH) + 1) + "&year=" + next.get(Calendar.YEAR)
                + "&hour=06&min=00&";
        waitUntil(() -> services.last(FakeServices.PANCHANG).contains(asked)
                && text(page(activity), R.id.date_view).equals("1"));
        assertTrue(cell(activity, 1).isSelected());

        activity.findViewById(R.id.previous_arrow).performClick();
        assertEquals(thisMonth, text(activity, R.id.month_text));
    }

    @Test
    public void resumingOrRecreatingKeepsOneCityFieldAndTheMonth() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After a pause and resume, the toolbar children with the city field's id are counted, and
        // exactly one is expected.
        controller.pause().resume();
        ViewGroup toolbar = controller.get().findViewById(R.id.toolbar);
        int fields = 0;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getId() == R.id.toolbar_city_field) fields++;
        }
        assertEquals(1, fields);

        controller.get().findViewById(R.id.next_arrow).performClick();
        String nextMonth = text(controller.get(), R.id.month_text);
        // recreate() destroys and rebuilds the activity, and the month that was shown must come
        // back.
        controller.recreate();
        assertEquals(nextMonth, text(controller.get(), R.id.month_text));
    }

    @Test
    public void changingCitySavesItAndFetchesTheDayThere() {
        MainActivity activity = launch();
        changeCityToNewYork(activity);
        // The space in the city name is URL-encoded as "+".
        assertTrue(services.asked.contains("GET " + FakeServices.GEOCODE + "?q=New+York"));
        assertTrue(services.last(FakeServices.TIMEZONE).startsWith("POST " + FakeServices.TIMEZONE
                + "?lat=40.71&lng=-74.0&username="));
        SharedPreferences prefs = activity.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
        assertEquals("New York", prefs.getString("city", null));
        assertEquals("America/New_York", prefs.getString("timezoneId", null));
        assertEquals("US", prefs.getString("locale", null));
        // The longitude is stored as the bits of the double inside a long, so it is decoded with
        // longBitsToDouble.
        assertEquals(-74.0, Double.longBitsToDouble(prefs.getLong("lng", 0)), 0);
        assertEquals(View.VISIBLE, page(activity).findViewById(R.id.day_card_layout).getVisibility());
    }

    @Test
    public void aRecycledCellShowsOnlyItsNewDay() {
        // Builds the adapter directly, without an activity, for a month ahead whose 1st isn't a
        // Sunday, so position 0 is always a blank cell.
        int offset = 1;
        Calendar first = (Calendar) today.clone();
        first.add(Calendar.MONTH, offset);
        first.set(Calendar.DATE, 1);
        // a month that opens with blank cells
        while (first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Moves the month and the offset together, so offset stays the number of months from
            // today to first.
            first.add(Calendar.MONTH, 1);
            offset++;
        }
        // With a 1st on a Tuesday (3), blanks is 2: positions 0 and 1 are blank and the 1st is at
        // position 2.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
        CalendarAdapter adapter = new CalendarAdapter(offset, Locale.ENGLISH, "Asia/Kolkata", null);
        CalendarAdapter.DayViewHolder holder = adapter.createDayHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        TextView cell = holder.dayText;
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, cell.getVisibility());
        // Blanks never exceed 6, so position 7 is always a real day in the first column, a Sunday,
        // and is expected in red. Position 8 is a Monday, in white.
        adapter.onBindViewHolder(holder, 7);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(Color.RED, cell.getCurrentTextColor());
        adapter.onBindViewHolder(holder, 8);
        assertEquals(Color.WHITE, cell.getCurrentTextColor());
        // Position blanks is the 1st, which is expected to be selected in a month other than the
        // current one. The next day is not.
        adapter.onBindViewHolder(holder, blanks);
        assertTrue(cell.isSelected());
        adapter.onBindViewHolder(holder, blanks + 1);
        assertFalse(cell.isSelected());
    }

    @Test
    public void aNewLaunchRestoresTheSavedCity() {
        // Saves New York through a first activity, then clears the log so that last() sees only
        // the second launch's requests.
        changeCityToNewYork(launch());
        services.asked.clear();
        MainActivity again = launch();
        assertEquals("New York", text(again, R.id.toolbar_city_field));
        // The second launch is expected to fetch with New York's saved latitude, longitude and
        // offset.
        assertTrue(services.last(FakeServices.PANCHANG).endsWith("&lat=40.71&lon=-74.0&tzone=-5.0"));
    }

    @Test
    public void cityErrorsEachShowTheirToastAndKeepTheSavedCity() {
        MainActivity activity = launch();
        // A name of only spaces gets its toast without any waiting on the looper.
        typeCity(activity, "   ");
        assertEquals("Please enter city name.", ShadowToast.getTextOfLatestToast());

        // "Nowhere" has no geocode answer, so the server sends a 404, which the geocoder shadow
        // turns into an empty list.
        typeCity(activity, "Nowhere");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("City not found.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Removing all networks leaves the app with no connection. After all three failures the
        // saved city must still be Visakhapatnam.
        shadowOf(connectivity).clearAllNetworks();
        typeCity(activity, "Delhi");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.network_not_available_city), ShadowToast.getTextOfLatestToast());
        assertEquals("Visakhapatnam", activity.getSharedPreferences("prefsFile", Context.MODE_PRIVATE)
                .getString("city", null));
    }

    @Test
    public void aFailedDayFetchShowsTheErrorCard() {
        // With no panchang answer, the server's 404 makes the launch fetch fail, so the error
        // layout shows instead of the day card.
        services.answers.remove(FakeServices.PANCHANG);
        MainActivity activity = launch();
        View page = page(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.day_card_layout).getVisibility());
        assertEquals(activity.getString(R.string.panchang_not_loaded), text(page, R.id.error_view));

        // A 200 answer that carries status false and a message instead of the day's fields must
        // also end in the error layout.
        services.answers.put(FakeServices.PANCHANG, "{\"status\":false,\"msg\":\"not authorized\"}");
        // Any day but today, so that the click starts a new fetch.
        cell(activity, today.get(Calendar.DATE) == 2 ? 3 : 2).performClick();
        // The progress bar going away marks the end of the fetch, whatever its outcome.
        waitUntil(() -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout).getVisibility());

        shadowOf(activity.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        cell(activity, today.get(Calendar.DATE) == 1 ? 2 : 1).performClick();
        // With no network, the error text is expected to change to the network message.
        waitUntil(() -> text(page, R.id.error_view).equals(activity.getString(R.string.network_not_available)));
    }
}
