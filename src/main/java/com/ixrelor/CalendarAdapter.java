/*
 * Lays out one month, offset from the current month in a given zone and locale, as RecyclerView
 * day cells, with hidden leading cells so the 1st falls under its weekday. The constructor fixes
 * the weekday of the 1st and the date of the first Sunday. bindDay maps positions to dates and
 * preselects a day, and clicks move that selection. selectDay, highlightDay and setDayMarked reach
 * bound holders through the RecyclerView. Chosen dates reach the DateSelectListener as day text,
 * 1-based month and year.
 */
package com.ixrelor;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarAdapter extends RecyclerView.Adapter{


    private DateSelectListener listener;
    /**
     * 0 is the current month, which turns on today's preselection in bindDay.
     */
    private int monthOffset;
    /**
     * The selected day TextView, shared by all holders so that a click can clear the previous one;
     * bindDay and selectDay overwrite it.
     */
    private View selectedView;
    private int selectedPosition;
    private int firstSunday;
    /**
     * Calendar.DAY_OF_WEEK of the 1st (1 Sunday to 7 Saturday); position p shows day p + 2 -
     * firstWeekday.
     */
    private int firstWeekday;
    private String timeZoneId;
    private Locale locale;


    /**
     * Returns 9 - firstDay folded into 1..7; a month starting on Tuesday (3) has its first Sunday
     * on the 6th.
     */
    private int computeFirstSunday(int firstDay) {
        // day of month on which the first Sunday falls
        int sunday = (7 - firstDay + 2);
        if (sunday > 7) {  // a Sunday on the 8th is also the 1st
            return (sunday % 7);
        }
        return sunday;
    }


    public class DayViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dayText = itemView.findViewById(R.id.day_textview);
        }

        @Override
        public void onClick(View v) {
            if (selectedView != null) {
                // Clicking the cell that is already selected, judged by its text, sends no event.
                if(((TextView)selectedView).getText() == ((TextView)v).getText())
                    return;
                selectedView.setSelected(false);
            }

            v.setSelected(true);
            selectedView = v;

            if(listener != null) {
                // The month and year come from monthOffset, not from the cell, and Calendar.MONTH
                // is 0-based, hence the +1 below.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
                cal.add(Calendar.MONTH, monthOffset);
                listener.onDateSelected(((TextView)v).getText().toString(), cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.YEAR));
            }
        }
    }

    public CalendarAdapter(int monthOffset, Locale locale,
                           String timeZoneId, DateSelectListener listener) {
        this.monthOffset = monthOffset;
        this.listener = listener;
        this.locale = locale;
        this.timeZoneId = timeZoneId;

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(this.timeZoneId), this.locale);
        cal.add(Calendar.MONTH, this.monthOffset);
        cal.set(Calendar.DATE, 1);
        this.firstWeekday = cal.get(Calendar.DAY_OF_WEEK);
        // Computed once here; setTimeZone does not update firstWeekday or firstSunday.
        this.firstSunday = computeFirstSunday(firstWeekday);
    }

    @Override
    public int getItemCount() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
        cal.add(Calendar.MONTH, monthOffset);
        cal.set(Calendar.DATE, 1); // start date
        int start = cal.get(Calendar.DAY_OF_WEEK);

        // Blank cells plus days in the month: a 30-day month starting on a Wednesday (4) gives 3 +
        // 30 = 33.
        return (start - 1) + cal.getActualMaximum(Calendar.DATE);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDay((DayViewHolder)holder, position);
    }

    public void highlightDay(RecyclerView parent, int day) {
        // Inverse of the bindDay mapping: day 1 with firstWeekday 4 is position 3. The colour
        // lasts until bindDay rebinds the cell and resets it to white.
        int pos = firstWeekday + day - 2;
        TextView tv = ((DayViewHolder)parent.findViewHolderForAdapterPosition(pos)).dayText;
        tv.setTextColor(Color.GREEN);
    }

    /**
     * bindDay clears this drawable whenever the cell is rebound.
     */
    public void setDayMarked(RecyclerView parent, int day, boolean marked) {
        int pos = firstWeekday + day - 2;
        DayViewHolder dvh = (DayViewHolder)parent.findViewHolderForAdapterPosition(pos);
        if(marked)
            dvh.dayText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_circle, 0);
        else
            dvh.dayText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_fiber_manual_record_black_24dp, 0);
    }

    public void bindDay(DayViewHolder vh, int position) {
        // A recycled holder may still show another day's state.
        vh.dayText.setVisibility(View.VISIBLE);
        vh.dayText.setTextColor(Color.WHITE);
        vh.dayText.setSelected(false);
        vh.dayText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // For firstWeekday 4, positions 0 to 2 are hidden and position 3 shows day 1.
        if ((position + 1) >= firstWeekday) {
            int curDay = position + 1 - firstWeekday + 1; // day starts from 1
            vh.dayText.setText(Integer.toString(curDay));
            // firstSunday is the date of the first Sunday, so matching values mod 7 colour every
            // Sunday red.
            if ((firstSunday % 7) == (curDay % 7)) {
                // For example with firstSunday 5, day 12 also gives 5.
                vh.dayText.setTextColor(Color.RED);
            }

            // In the current month today's cell is preselected and the listener is told during
            // binding, so the event fires again each time that cell is rebound.
            if(monthOffset == 0) {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);

                if (cal.get(Calendar.DATE) == curDay) {
                    vh.dayText.setSelected(true);
                    selectedView = vh.dayText;
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onDateSelected(Integer.toString(cal.get(Calendar.DATE)),
                                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
                    }
                }
            } else {
                // Other months preselect the 1st without notifying the listener.
                if(curDay == 1 ) {
                    vh.dayText.setSelected(true);
                    selectedView = vh.dayText;
                    selectedPosition = position;
                }
            }
        } else {
            vh.dayText.setVisibility(View.GONE);
        }
    }

    public void setTimeZone(String timeZoneId, Locale locale) {
        this.timeZoneId = timeZoneId;
        this.locale = locale;
    }

    /**
     * Create a new date view.
     *
     * @param parent The new views parent
     * @param viewType The new views type
     * @return The new day view
     */
    public DayViewHolder createDayHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.day_view, parent, false);
        return new DayViewHolder(v);
    }

    // re-selects the day at the stored position
    public void selectDay(RecyclerView parent) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        // selectedPosition is set only by the preselection in bindDay.
        DayViewHolder vh = (DayViewHolder)parent.findViewHolderForAdapterPosition(selectedPosition);
        vh.dayText.setSelected(true);
        selectedView = vh.dayText;
    }
}
