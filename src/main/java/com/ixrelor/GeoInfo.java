package com.ixrelor;

/**
 * geocode fills country code and coordinates; fetchTimezone fills dstOffset and timezoneId.
 */
public class GeoInfo {
    String countryCode;
    double latitude;
    double longitude;
    double dstOffset;
    String timezoneId;
    int status;  // 0 for ok, 1 for network error
}
