package com.ixrelor;

/**
 * Implement an interface of this class to handle the date selection event
 */

public interface DateSelectListener {
    /**
     * Called when a new day is selected
     * @param date  day number
     * @param month month in Gregorian calendar
     * @param year  year in Gregorian calendar
     */
    public void onDateSelected(String date, int month, int year);
}
