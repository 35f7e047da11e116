package com.ixrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnThisMonthWithTodaySelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        String[] months = {"జనవరి", "ఫిబ్రవరి", "మార్చి", "ఏప్రిల్", "మే", "జూన్", "జూలై", "ఆగస్టు",
                "సెప్టెంబర్", "అక్టోబర్", "నవంబర్", "డిసెంబర్"};
        assertEquals(months[today.get(Calendar.MONTH)] + " - " + today.get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.month_text)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.calendar_view_pager);
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.calendar_layout);
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DATE, 1);
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(blanks + today.getActualMaximum(Calendar.DATE), grid.getAdapter().getItemCount());
        TextView todayCell = (TextView) grid.findViewHolderForAdapterPosition(
                blanks + today.get(Calendar.DATE) - 1).itemView;
        assertEquals(Integer.toString(today.get(Calendar.DATE)), todayCell.getText().toString());
        assertTrue(todayCell.isSelected());
    }
}
