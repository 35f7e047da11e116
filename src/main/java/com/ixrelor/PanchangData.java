package com.ixrelor;

/**
 * PanchangData keeps panchang data related to Hindu calendar
 */

public class PanchangData {
    /**
     * Fields are package-private and filled by PanchangClient; fetchPanchang never sets date.
     */
    String  day;
    String  tithi;
    String  nakshatra;
    String  yog;
    String  karan;
    String  sunrise;
    String  sunset;
    int     status;   // 0 for ok, 1 for network error
    String  date;

}
