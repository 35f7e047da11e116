/*
 * Checks the festival list and the green day colour on two month pages. It reuses
 * MainActivityTest's launch and view helpers, and sets a fixed panchang answer so that launch's
 * wait for the day card can end. The December expectations hold only on the fixed clock that the
 * class comment names.
 */
package com.ixrelor;

import static com.ixrelor.FakeServices.waitUntil;
import static com.ixrelor.MainActivityTest.cell;
import static com.ixrelor.MainActivityTest.launch;
import static com.ixrelor.MainActivityTest.page;
import static com.ixrelor.MainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run by surefire's festivals execution, on a clock set to 10 December 2016. */
@RunWith(RobolectricTestRunner.class)
public class FestivalsTest {
    private FakeServices services;

    @Before
    public void startServices() throws Exception {
        // Each test gets a fresh server, whose constructor repoints the service URLs before launch
        // reads them.
        services = new FakeServices();
        services.answers.put(FakeServices.PANCHANG, "{\"day\":\"Saturday\",\"tithi\":\"Shukla-Ekadashi\","
                + "\"nakshatra\":\"Ashwini\",\"yog\":\"Siddhi\",\"karan\":\"Bava\",\"sunrise\":\"6:24:43\","
                + "\"sunset\":\"17:30:02\"}");
    }

    @After
    public void stopServices() {
        // Stopping frees the port, and the next test's server takes a new one.
        services.stop();
    }

    private static LinearLayout festivals(MainActivity activity) {
        return page(activity).findViewById(R.id.important_festivals_layout);
    }

    @Test
    public void monthsOf2016And2017ListTheirFestivalsInGreen() {
        MainActivity activity = launch();
        assertEquals("డిసెంబర్ - 2016", text(activity, R.id.month_text));
        assertEquals("ముఖ్యమైన పండుగలు", text(page(activity), R.id.important_festival_title));
        assertEquals(1, festivals(activity).getChildCount());
        assertEquals("25.  క్రిస్మస్", ((TextView) festivals(activity).getChildAt(0)).getText().toString());
        // The 25th is December's only listed festival, so its cell is expected in green.
        assertEquals(Color.GREEN, cell(activity, 25).getCurrentTextColor());

        activity.findViewById(R.id.next_arrow).performClick();
        // Paging starts work that finishes through the main looper, so the test waits for the list
        // to become visible before it counts the rows.
        waitUntil(() -> festivals(activity).getVisibility() == View.VISIBLE);
        assertEquals("జనవరి - 2017", text(activity, R.id.month_text));
        assertEquals(8, festivals(activity).getChildCount());
        // Child 4 is the fifth line, for the 14th: the day, a full stop and two spaces, then the
        // festival names.
        assertEquals("14.  పొంగల్ , మకర సంక్రాతి",
                ((TextView) festivals(activity).getChildAt(4)).getText().toString());
        assertEquals(Color.GREEN, cell(activity, 14).getCurrentTextColor());
    }
}
