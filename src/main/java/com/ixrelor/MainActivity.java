/*
 * Shows a month-by-month Panchang calendar in a ViewPager whose page n is the month n months after
 * the current month in the configured time zone. Selecting a page, or a day through
 * CalendarPagerAdapter.onDateSelected, starts a DayLoadTask. That task adds date, time,
 * coordinates and offset to the shared PanchangClient, fetches the day on a background thread, and
 * hands the result to showDay, which fills the current page's card and then lists the hard-coded
 * 2016 and 2017 festivals. A city typed into the toolbar runs CityLookupTask, which geocodes it,
 * fetches its time zone, saves the result to preferences and refreshes the current page.
 * pageHolders, filled by instantiateItem, is how every later step finds a page's view and grid
 * adapter by pager position.
 */
package com.ixrelor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MainActivity
 * The main activity, allows user to view Panchang in a month by month view
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Number of pager pages, so positions run from 0 (the current month) to 239; it also sizes
     * pageHolders.
     */
    private final int CALENDAR_PAGES = 240;

    /**
     * The activity itself, set in onCreate and used as the context of each page's
     * GridLayoutManager.
     */
    private Context appContext;
    private ViewPager viewPager;
    /**
     * One client serves the pager adapter and both task types; params accumulate through addParam,
     * and CityLookupTask clears them before each of its requests.
     */
    private PanchangClient calendarApi;
    /**
     * Most recent day-load task, kept so a newer page change or day tap can cancel it while it is
     * still running.
     */
    private DayLoadTask dayTask;
    /**
     * Most recent city lookup, cancelled if still running when another city is submitted.
     */
    private CityLookupTask cityTask;
    /**
     * Set by loadDay, on the background thread, to the request being fetched.
     */
    private CalendarRequest lastRequest;
    private EditText cityField;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    /**
     * Current location: the name shown in the toolbar field, coordinates, hour offset from UTC,
     * display locale and zone id. These start at the defaults, are replaced from preferences in
     * onCreate, and are replaced again by a successful city lookup.
     */
    private String city = "Visakhapatnam";
    private Double latitude = 17.6868;
    private Double longitude = 83.2185;
    /**
     * Offset in hours (5.5 is five and a half hours), sent to the Panchang request as "tzone".
     */
    private Double timezoneOffset = 5.5;
    private Locale locale = Locale.ENGLISH;
    /**
     * Zone id used for every Calendar instance here, so "today" and the month of each page follow
     * the chosen city.
     */
    private String timeZoneId = "Asia/Kolkata";
    /**
     * Maps a pager position to its inflated view and grid adapter. instantiateItem adds or
     * overwrites entries and destroyItem leaves them in place, so a position keeps its last
     * holder.
     */
    private HashMap<Integer, PageHolder> pageHolders = new HashMap<Integer, PageHolder>(CALENDAR_PAGES);
    /**
     * Indexed [month 0-11][i]: day of month of the i-th 2017 festival; entry i pairs with index i
     * of festivalNamesTelugu2017, and showFestivals walks each row to its length.
     */
    private int[][] festivalDays2017 = {{1, 5, 8, 13, 14, 19, 23, 26},{1, 10,  21,24,28},{12,13,15,28,},{1,5,9,10,11,14,16,22,28,},{7,10, 25,28},{25,26},{9,27,30},{4,7,15,25},{2,4,17,19,21,28,29,30},{1,2,5,18,19,23},{4,14},{25}};
    /**
     * Only rows 10 and 11 (November and December) have days, so for any other month of 2016 the
     * festival list stays empty.
     */
    private int[][] festivalDays2016 = {{},{},{},{}, {}, {}, {}, {}, {}, {},{14},{25 }};

    /**
     * English 2017 festival names, arranged by month in the same row layout as festivalDays2017.
     */
    private String[][] festivalNames2017 = {
            {"English New Year", "Guru Gobind Singh Jayanti", "Tailang Swami Jayanti", "Bogi", "Pongal , Makar Sankranti", "Swami Vivekananda Jayanti", "Subhas Chandra Bose Jayanti", "Republic Day"},
            {"Vasant Panchami", "Guru Ravidas Jayanti", "Maharishi Dayanand Saraswati Jayanti", "Maha Shivaratri", "Ramakrishna Jayanti"},
            {"Chhoti Holi , Holika Dahan , Chaitanya Mahaprabhu Jayanti", "Holi", "Shivaji Jayanti", "Gudi Padwa , Ugadi"},
            {"Bank's Holiday", "Rama Navami", "Mahavir Swami Jayanti", "Hazarat Ali's Birthday", "Hanuman Jayanti", "Tamil New Year , Baisakhi , Ambedkar Jayanti , Good Friday","Easter", "Vallabhacharya Jayanti", "Shankaracharya Jayanti , Akshaya Tritiya, Surdas Jayanti"},
            {"Rabindranath Tagore Jayanti", "Buddha Purnima", "Savitri Pooja", "Maharana Pratap Jayanti"},
            {"Puri Jagannath Rathyatra", "Eid al-Fitr , Ramzan"},
            {"Guru Purnima", "Nag Panchami", "Tulsidas Jayanti"},
            {"Varalakshmi Vratam", "Rakhi , Raksha Bandhan", "Independence Day", "Ganesh Chaturthi"},
            {"Eid al-Adha , Bakrid", "Onam", "Vishwakarma Puja", "Mahalaya Amavasya", "Navaratri begins", "Durga Ashtami", "Maha Navami", "Dussehra , Madhvacharya Jayanti"},
            {"Day of Ashura , Muharram", "Gandhi Jayanti", "Valmiki Jayanti , Meerabai Jayanti", "Narak Chaturdashi", "Diwali , Lakshmi Puja"},
            {"Guru Nanak Jayanti", "Nehru Jayanti"},
            {"Guru Gobind Singh Jayanti , Merry Christmas"}
    };

    /**
     * Names shown by createFestivalView for 2017; each row must be at least as long as the same
     * row of festivalDays2017, because the loop bound comes from the day table.
     */
    private String[][] festivalNamesTelugu2017 = {
            {"ఇంగ్లీష్ న్యూ ఇయర్", "గురు గోబింద్ సింగ్ జయంతి", "తైలాంగ్ స్వామి జయంతి", "బోగి", "పొంగల్ , మకర సంక్రాతి", "స్వామి వివేకానంద జయంతి", "సుభాష్ చంద్ర బోస్ జయంతి", "రిపబ్లిక్ డే"},
            {"వసంత్ పంచమి", "గురు రవిదాస్ జయంతి", "మహర్షి దయానంద్ సరస్వతి జయంతి", "మహా శివరాత్రి", "రామకృష్ణ జయంతి"},
            {"చోటి హోలీ , హోళికా దాహం , చైతన్య మహాప్రభూ జయంతి", "హోలీ", "శివాజీ జయంతి", "ఉగాది"},
            {"బ్యాంకు హాలిడే", "రామ నవమి", "మహావీర్ స్వామి జయంతి", "హజరత్  అలీ  బర్త్డే", "హనుమాన్ జయంతి", "తమిళ్ న్యూ ఇయర్, బైసాఖి, అంబేడ్కర్ జయంతి, గుడ్  ఫ్రైడే", "ఈస్టర్", "వల్లభాచార్య జయంతి", "అక్షయ తృతీయ"},
            {"రవీంద్రనాధ్ టాగోర్ జయంతి", "బుద్ధ పూర్ణిమ", "సావిత్రి పూజ", "మహారాన ప్రతాప్ జయంతి"},
            {"పూరి జగన్నాథ్ రథయాత్ర", "రంజాన్"},
            {"గురు పూర్ణిమ", "నాగ పంచమి", "తులసీదాస్ జయంతి"},
            {"వరలక్ష్మి వ్రతం", "రాఖి , రక్షా బంధన్", "స్వతంత్ర దినోత్సవం", "వినాయక చవితి"},
            {"బక్రీద్", "ఓనం", "విశ్వకర్మ పూజ", "మహాలయ అమావాస్య", "నవరాత్రి  ప్రారంభం", "దుర్గ అష్టమి", "మహా నవమి", "దసరా"},
            {"ముహర్రం", "గాంధీ జయంతి", "వాల్మీకి జయంతి , మీరాబాయి జయంతి", "నరక చతుర్దశి", "దీపావళి", "నాగుల చవితి"},
            {"గురు నానక్ జయంతి", "నెహ్రు జయంతి"},
            {"క్రిస్మస్"}
    };

    /**
     * 2016 names; the November entry joins two festivals in one string to match the single day 14
     * in festivalDays2016[10].
     */
    private String[][] festivalNamesTelugu2016 = {
            {},{},{},{},{},{},{},{},{},{},{"గురు నానక్ జయంతి, నెహ్రు జయంతి"}, {"క్రిస్మస్"}
    };


    /**
     * onCreate
     * Called when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the layout first; every findViewById below depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = this;
        // One client is created for the life of the activity and shared with the pager adapter and
        // the tasks.
        calendarApi = new PanchangClient();
        viewPager = findViewById(R.id.calendar_view_pager);
        // Keeps two pages on each side of the current one alive, so up to five pages, each with a
        // pageHolders entry, exist at once.
        viewPager.setOffscreenPageLimit(2);
        // onPageSelected below loads the day and updates the title and background whenever the
        // user changes month.
        viewPager.setOnPageChangeListener(this);
        // The adapter gets the same client, so day taps and page changes build their requests on
        // one object.
        CalendarPagerAdapter pagerAdapter = new CalendarPagerAdapter(calendarApi);
        viewPager.setAdapter(pagerAdapter);
        //Show transition between pages
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        // Page 0's title and background are set directly here. They are computed before the saved
        // zone and locale are read below, so they use the field defaults.
        updateMonthTitle(0);
        LinearLayout background = findViewById(R.id.activity_main);
        background.setBackgroundResource(monthBackground(0));
        // Private preference file holding the last city, its coordinates, offset, zone id and
        // country code.
        prefs = getSharedPreferences("prefsFile", MODE_PRIVATE);
        // A missing "city" key is taken as first launch, and the defaults are written out.
        String savedCity = prefs.getString("city", null);
        //Check if first time launch or not and load the city details
        if (savedCity == null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("city", city);
            // Doubles are stored as their raw long bits because SharedPreferences has no double
            // setter; the else branch reverses this with longBitsToDouble.
            editor.putLong("lat", Double.doubleToRawLongBits(latitude));
            editor.putLong("lng", Double.doubleToRawLongBits(longitude));
            editor.putLong("timezone", Double.doubleToRawLongBits(timezoneOffset));
            locale = Locale.ENGLISH;
            timeZoneId = "Asia/Kolkata";
            editor.putString("timezoneId", timeZoneId);
            // Stores a country code, not a locale; parseLocale turns "IN" back into
            // Locale.ENGLISH.
            editor.putString("locale", "IN");
            editor.apply();
        }
        else {
            // The fallbacks repeat the field defaults, so a partly written file still yields a
            // complete location.
            city = prefs.getString("city", "Visakhapatnam");
            latitude = Double.longBitsToDouble(prefs.getLong("lat", Double.doubleToRawLongBits(17.6868)));
            longitude = Double.longBitsToDouble(prefs.getLong("lng", Double.doubleToRawLongBits(83.2185)));
            timezoneOffset = Double.longBitsToDouble(prefs.getLong("timezone", Double.doubleToRawLongBits(5.5)));
            timeZoneId = prefs.getString("timezoneId", "Asia/Kolkata");
            // The stored value is a country code saved by a city lookup; parseLocale maps only
            // "US" to a distinct locale.
            locale = parseLocale(prefs.getString("locale", "IN"));
        }

    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // The toolbar and its city field are rebuilt on every resume, so the field always shows
        // the current city value.
        super.onResume();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Set the city entry field
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        LayoutInflater cityFilterInflater = getLayoutInflater();
        // Inflated with no parent, so the layout params are set explicitly before the view is
        // added to the toolbar.
        View cityView = cityFilterInflater.inflate(R.layout.toolbar_city, null);
        // The field of an earlier resume is replaced, not stacked.
        if (cityField != null) toolbar.removeView(cityField);
        this.cityField = cityView.findViewById(R.id.toolbar_city_field);
        cityField.setVisibility(View.VISIBLE);
        // After a failed lookup, applyCity has already restored city from preferences, so a resume
        // shows the last saved city.
        cityField.setText(city);
        cityField.setOnClickListener(this);
        cityField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        //Detect enter key entry on city field
        cityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Runs on the UI thread when the keyboard action fires; only the Done action starts a
            // lookup.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The field is copied into city before the lookup. applyCity saves this value
                    // on success and restores the stored one on failure.
                    city = cityField.getText().toString().trim();
                    //If city field is empty, prompt user to enter a value
                    if (city.isEmpty()) {
                        Toast.makeText(MainActivity.this, "Please enter city name.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // An unfinished earlier lookup is cancelled so it cannot apply an older
                        // city after this one.
                        if ((cityTask != null) && (cityTask.getStatus() == AsyncTask.Status.RUNNING)) {
                            cityTask.cancel(true);
                        }
                        // The modal spinner blocks input until applyCity dismisses it;
                        // setCanceledOnTouchOutside(false) stops a tap outside from closing it
                        // early.
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Updating, Please wait...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        // execute returns the task itself; keeping it lets the next submission
                        // cancel it.
                        cityTask = (CityLookupTask) new CityLookupTask().execute(city);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs.
                return false;
            }
        });
        cityView.setLayoutParams(layoutParams);
        toolbar.addView(cityView);
    }

    //Implement page transform
    public class ZoomPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale a page reaches while sliding; pages more than 0.15 of a page from the
         * centre stop shrinking.
         */
        private final float MIN_SCALE = 0.85f;
        /**
         * Opacity given to a page at MIN_SCALE; opacity rises linearly to 1 as the scale returns
         * to 1.
         */
        private static final float MIN_ALPHA = 0.5f;

        /**
         * position is 0 for the centred page, -1 one page to the left and 1 one page to the right;
         * pages beyond that range are made invisible.
         */
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Margins are half the width or height lost by scaling. For example, position 0.1
                // gives scale 0.9, and a 1000x1600 page gets horzMargin 50 and vertMargin 80.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The translation pulls the shrunken page back toward the centre; with the numbers
                // above a left page moves by 50 - 40 = 10 px and a right page by -10 px.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // The fade below maps scale 0.85 to alpha 0.5 and scale 1 to alpha 1; scale 0.9
                // gives 0.5 + 0.05/0.15*0.5 ≈ 0.67.
                view.setScaleY(scaleFactor);
                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    //Async Task to perform city name lookup and timezone details download
    private class CityLookupTask extends AsyncTask<String, Void, GeoInfo> {

        /**
         * Runs on the background thread through doInBackground and makes two requests on the
         * shared client: a geocode of the name, then a time-zone lookup at the found coordinates.
         * status becomes 0 when both succeed and 1 when the zone fetch returns null; otherwise it
         * stays as geocode set it.
         */
        protected GeoInfo lookupCity(String... cityname) {
            String city = cityname[0];
            //adding parameters using addParam() method
            //place parameter is used for the location name to be searched for.
            calendarApi.clearParams();
            // Params were cleared just above because the client is shared and may still hold
            // params from a day request; maxRows 1 asks for a single match.
            calendarApi.addParam("place", city);
            calendarApi.addParam("maxRows", 1);
            // The zone request runs only for a result with a non-empty country code and non-zero
            // latitude and longitude, so a place at exactly 0.0 on either axis is treated as not
            // found.
            GeoInfo cityInfo = calendarApi.geocode(MainActivity.this, city);
            //Fetch the timezone details of the found location
            if ((cityInfo != null) && (cityInfo.countryCode != null) && !cityInfo.countryCode.isEmpty()
                    && (cityInfo.latitude != 0.0) && (cityInfo.longitude != 0.0)) {
                //Fetching timezone
                calendarApi.clearParams();
                // Cleared again so the geocode params are not sent with the zone request.
                calendarApi.addParam("lat", cityInfo.latitude);
                calendarApi.addParam("lng", cityInfo.longitude);
                calendarApi.addParam("username", "YOUR_USERNAME");
                GeoInfo timezoneInfo = calendarApi.fetchTimezone(MainActivity.this);
                if (timezoneInfo != null) {
                    // Only the zone id and offset are taken from the second reply; coordinates and
                    // country code stay as geocode returned them.
                    cityInfo.timezoneId = timezoneInfo.timezoneId;
                    // dstOffset later becomes timezoneOffset, which day requests send as "tzone".
                    cityInfo.dstOffset = timezoneInfo.dstOffset;
                    cityInfo.status = 0;
                }
                else {
                    // 1 marks a zone-fetch failure, which applyCity reports as a network problem.
                    cityInfo.status = 1;
                }
            }
            // May be null; applyCity treats null like any other unsuccessful status.
            return cityInfo;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected GeoInfo doInBackground(String... city) {
            // Background thread: must not touch views; the result reaches applyCity through
            // onPostExecute on the UI thread.
            return lookupCity(city);
        }

        protected void reportProgress(Void... progress) {

        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            reportProgress(progress);
        }

        /**
         * UI-thread handler for the lookup result: status 0 applies and saves the location, status
         * 1 shows the network message, anything else, including null, shows the not-found message.
         * Each path reaches the dismissal at the end.
         */
        protected void applyCity(GeoInfo cityInfo) {
            if ((cityInfo != null) && (cityInfo.status == 0)) {
                // Fields are updated before preferences so the in-memory and stored location
                // match.
                latitude = cityInfo.latitude;
                longitude = cityInfo.longitude;
                timezoneOffset = cityInfo.dstOffset;
                timeZoneId = cityInfo.timezoneId;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lat", Double.doubleToRawLongBits(latitude));
                editor.putLong("lng", Double.doubleToRawLongBits(longitude));
                editor.putLong("timezone", Double.doubleToRawLongBits(timezoneOffset));
                editor.putString("timezoneId", timeZoneId);
                editor.putString("locale", cityInfo.countryCode);
                // Saves the activity's city field, set from the text box before the lookup
                // started.
                editor.putString("city", city);
                editor.apply();
                // The locale is derived from the new country code; only "US" produces Locale.US.
                locale = parseLocale(cityInfo.countryCode);
                // Only the current page's adapter gets the new zone and locale; other cached pages
                // keep the values they were built with until instantiateItem rebuilds them.
                PageHolder holder = pageHolders.get(viewPager.getCurrentItem());
                holder.calendarAdapter.setTimeZone(timeZoneId, locale);
                holder.calendarAdapter.notifyDataSetChanged();
            }
            else if ((cityInfo != null) && (cityInfo.status == 1)){
                // Restores the last saved city so later saves and the next resume do not use the
                // name that failed.
                city = prefs.getString("city", "Visakhapatnam");
                Toast.makeText(MainActivity.this, getString(R.string.network_not_available_city), Toast.LENGTH_SHORT).show();
            }
            else {
                city = prefs.getString("city", "Visakhapatnam");
                Toast.makeText(MainActivity.this, getString(R.string.city_not_found), Toast.LENGTH_SHORT).show();
            }
            // Reached on every branch, so the spinner shown in the editor listener is always
            // closed by a delivered result.
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(GeoInfo cityInfo) {
            applyCity(cityInfo);
        }

    }
    //Task class to perform calendar view scroll and day details lookup
    private class DayLoadTask extends AsyncTask<CalendarRequest, Void, PanchangData> {

        /**
         * Background step of a day load: decides whether the request is for today, then adds day,
         * month, year, time, latitude, longitude and offset to the request's client and fetches
         * the Panchang. Adding the same names on each call relies on how the client handles
         * repeated params.
         */
        protected PanchangData loadDay(CalendarRequest... calendarRequests) {
            CalendarRequest request = calendarRequests[0];
            // "Now" is taken in the city's zone, not the device's, so "today" follows the selected
            // city.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
            // The day travels as a string; a non-numeric value throws NumberFormatException here.
            int daynumber = Integer.parseInt(request.day);
            // Calendar.MONTH is 0-based while request.month is 1-based, hence the +1. For example,
            // if it is 15 March 2017 in the zone, a request of "15", 3, 2017 stays today.
            boolean isToday = true;
            int year = now.get(Calendar.YEAR);
            //Check if the requested day is today, request month is 1-based
            if ((year != request.year) || (now.get(Calendar.MONTH) + 1 != request.month) || (daynumber != now.get(Calendar.DATE))) {
                // Any mismatch of year, month or day makes the request a fixed-time one.
                isToday = false;
            }
            //store the last request details
            lastRequest = request;
            //adding details of the required day using addParam(<param_name>, <param_value>)
            PanchangClient api = request.api;
            //day
            api.addParam("day", Integer.parseInt(request.day));
            //month
            api.addParam("month", request.month);
            //year
            api.addParam("year", request.year);
            // Today uses the current hour and minute in the zone; any other date is requested at
            // 06:00, sent as the strings "06" and "00".
            if (isToday) {
                // Today, so use the current time in the configured zone
                //hour
                api.addParam("hour", now.get(Calendar.HOUR_OF_DAY));
                //min
                api.addParam("min", now.get(Calendar.MINUTE));
            }
            else {
                // Any date other than today, use 06:00
                //hour
                api.addParam("hour", "06");
                //min
                api.addParam("min", "00");
            }
            //latitude
            api.addParam("lat", latitude);
            //longitude
            api.addParam("lon", longitude);
            //timezone value - gmt_offset
            api.addParam("tzone", timezoneOffset);
            // Fetch the Panchang for this day
            PanchangData calendarInfo = api.fetchPanchang(request.context);
            // The requested day string is copied onto the result because showDay displays it and
            // parses it to mark the grid cell.
            if (calendarInfo != null) {
                calendarInfo.date = request.day;
            }
            return calendarInfo;
        }

        /**
         * Runs on the UI thread before the fetch: hides the current page's card and festival list
         * and shows its spinner.
         */
        @Override
        protected void onPreExecute() {
            //Show loading spinner
            showLoading();
        }

        @Override
        protected PanchangData doInBackground(CalendarRequest... day) {
            // Background thread; the result goes to onResult through onPostExecute.
            return loadDay(day);
        }

        protected void reportProgress(Void... progress) {

        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            reportProgress(progress);
        }

        /**
         * showDay writes into whichever page is current when the result arrives; a cancelled task
         * does not reach this point.
         */
        protected void onResult(PanchangData calendarInfo) {
            //Fill day details on the text fields
            showDay(calendarInfo);
        }

        @Override
        protected void onPostExecute(PanchangData calendarInfo) {
            onResult(calendarInfo);
        }
    }

    //Adapter class to handle pager flip
    private class CalendarPagerAdapter extends PagerAdapter implements DateSelectListener {

        /**
         * The shared client, handed to each CalendarRequest built from a day tap.
         */
        private PanchangClient api;
        /**
         * currentView and gridAdapter hold only the most recently created page; each page's own
         * pair lives in pageHolders.
         */
        private View currentView;
        private CalendarAdapter gridAdapter;

        //CalendarPagerAdapter Constructor
        public CalendarPagerAdapter(PanchangClient calendarApi) {
            // Stores the activity's client rather than creating one, so every request goes through
            // the same object.
            api = calendarApi;
        }

        /**
         * Get the count of pages
         */
        @Override
        public int getCount() {
            // Fixed page count; the pager never offers positions beyond CALENDAR_PAGES - 1.
            return CALENDAR_PAGES;
        }

        /**
         * Get a new view for the page identified by position
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one month page: inflates the layout, creates a CalendarAdapter from the
            // position, current locale and zone id with this adapter as its day-select listener,
            // records both in pageHolders, and attaches the view to the container.
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View view = inflater.inflate(R.layout.calendar_view, container, false);
            currentView = view;
            RecyclerView gridView = view.findViewById(R.id.calendar_layout);
            // The locale and zone are read at creation time, so a page keeps them until applyCity
            // updates the current page's adapter.
            gridAdapter = new CalendarAdapter(position, locale, timeZoneId, this);
            PageHolder holder = new PageHolder();
            holder.view = currentView;
            holder.calendarAdapter = gridAdapter;
            // Registering by position is what lets showLoading, showDay, onPageSelected and
            // applyCity find this page later; a recreated page replaces the old entry.
            pageHolders.put(position, holder);
            gridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            // Seven columns, one per weekday.
            gridView.setLayoutManager(new GridLayoutManager(appContext, 7));
            // The view itself is the key object returned to the pager, which is why
            // isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        /**
         * Destroy the page indentified by position
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Only the view is detached; its pageHolders entry stays until the position is
            // instantiated again.
            container.removeView((View) view);
        }

        /**
         * Check if a view is from an object
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check matching instantiateItem, which returns the view as its key.
            return view == object;
        }

        /**
         * Called by a page's CalendarAdapter when the user taps a day; date is the day of month as
         * a string, and month and year are passed on unchanged.
         */
        @Override
        //Used to handle day selection event
        public void onDateSelected(String date, int month, int year) {
            // The activity is the request context and the shared client carries the params.
            CalendarRequest request = new CalendarRequest(api, date, month, year, MainActivity.this);
            /*check if on click action for any day in the selected month is still running or not. If running then cancel the processing and again call the request*/
            if ((dayTask != null) && (dayTask.getStatus() == AsyncTask.Status.RUNNING)) {
                // The older load is cancelled so its result cannot overwrite the newly tapped day.
                dayTask.cancel(true);
            }
            // Keeps the new task so the next tap or page change can cancel it.
            dayTask = (DayLoadTask) new DayLoadTask().execute(request);
        }

    }

    /**
     * Show the calendar loading progress spinner
     */
    public void showLoading() {
        // Acts only on the current page; if it has no holder yet, nothing changes.
        int currentPage = viewPager.getCurrentItem();
        if (pageHolders.containsKey(currentPage)) {
            View page = pageHolders.get(currentPage).view;
            TextView titleView = page.findViewById(R.id.important_festival_title);
            LinearLayout festivals = page.findViewById(R.id.important_festivals_layout);
            // Hides the day card, title and festival list, then shows the spinner; showDay
            // reverses this when the result arrives.
            page.findViewById(R.id.card_view).setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            festivals.setVisibility(View.GONE);
            page.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of four background drawables for the month increment months from now in the
     * current zone; each drawable is shared by three months.
     */
    private int monthBackground(int increment) {
        int bgId = R.drawable.jan_march_may;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
        // add rolls over years, so from November an increment of 14 gives January two years on,
        // month 1, and the jan_march_may drawable.
        calendar.add(Calendar.MONTH, increment);
        // Calendar.MONTH is 0-based; +1 gives the 1-12 values the switch uses.
        int month = calendar.get(Calendar.MONTH) + 1;
        switch (month) {
            case 1:
                bgId = R.drawable.jan_march_may;
                break;
            case 2:
                bgId = R.drawable.dec_feb_sept;
                break;
            case 3:
                bgId = R.drawable.jan_march_may;
                break;
            case 4:
                bgId = R.drawable.april_july_oct_;
                break;
            case 5:
                bgId = R.drawable.jan_march_may;
                break;
            case 6:
                bgId = R.drawable.june_aug_nov;
                break;
            case 7:
                bgId = R.drawable.april_july_oct_;
                break;
            case 8:
                bgId = R.drawable.june_aug_nov;
                break;
            case 9:
                bgId = R.drawable.dec_feb_sept;
                break;
            case 10:
                bgId = R.drawable.april_july_oct_;
                break;
            case 11:
                bgId = R.drawable.june_aug_nov;
                break;
            case 12:
                bgId = R.drawable.dec_feb_sept;
                break;
        }
        return bgId;
    }

    @Override
    public void onClick(View v) {
        // Handles the two arrow views registered in updateMonthTitle; other clicks, such as the
        // city field, fall through to default.
        int currentItem = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.previous_arrow:
                // No earlier page exists before position 0.
                if (currentItem == 0) {
                    return;
                }
                // Smooth scroll; the pager then calls onPageSelected, which loads the new month.
                viewPager.setCurrentItem(currentItem - 1, true);
                break;
            case R.id.next_arrow:
                if (currentItem == CALENDAR_PAGES) {
                    return;
                }
                viewPager.setCurrentItem(currentItem + 1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the current page from a day result. With status 0 it shows the day card, localised
     * weekday, tithi, paksha, nakshatra and sun times, and marks Purnima or Amavasya on the grid.
     * Otherwise it shows the error card, with the network message only for status 1. In every case
     * it ends by listing the festivals.
     */
    public void showDay(PanchangData calendarInfo) {
        String description = "";
        String paksha = "";
        // Uses the current page, not the page that started the request.
        int currentPage = viewPager.getCurrentItem();
        if (pageHolders.containsKey(currentPage)) {
            PageHolder holder = pageHolders.get(currentPage);
            View page = holder.view;
            RecyclerView gridView = page.findViewById(R.id.calendar_layout);

            // A null result takes the error branch with whatever error text the layout already
            // holds.
            if ((calendarInfo != null) && (calendarInfo.status == 0)) {
                // The spinner shown by showLoading is hidden on both branches.
                page.findViewById(R.id.error_layout).setVisibility(View.GONE);
                page.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                //card_view is a card layout consists of Day card and Error card
                page.findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                // The day card and error card share card_view; only one of them is visible at a
                // time.
                page.findViewById(R.id.day_card_layout).setVisibility(View.VISIBLE);
                TextView dateView = page.findViewById(R.id.date_view);
                TextView dayView = page.findViewById(R.id.day_view);
                TextView tithiView = page.findViewById(R.id.tithi_view);
                TextView tithiPakshamView = page.findViewById(R.id.tithi_paksham);
                TextView nakshatraView = page.findViewById(R.id.nakshitra_view);
                TextView sunriseView = page.findViewById(R.id.sunrise_view);
                TextView sunsetView = page.findViewById(R.id.sunset_view);
                // The date is the requested day copied in loadDay, not a value from the reply.
                dateView.setText(calendarInfo.date);
                // weekdayName returns null for a value containing no English weekday name.
                dayView.setText(weekdayName(calendarInfo.day));
                // tithiName returns the reply's string unchanged when it is not in its table.
                description = String.format("%s : %s", getString(R.string.tithi), tithiName(calendarInfo.tithi));
                // The Purnima and Amavasya checks below ignore case and need the exact tithi;
                // setDayMarked is passed true for Purnima and false for Amavasya, with the date
                // parsed as the cell.
                tithiView.setText(description);
                /*mark Purnima and Amavasya days on the calendar */
                if (calendarInfo.tithi.compareToIgnoreCase("purnima") == 0)
                    holder.calendarAdapter.setDayMarked(gridView, Integer.parseInt(calendarInfo.date), true);
                else if (calendarInfo.tithi.compareToIgnoreCase("amavasya") == 0)
                    holder.calendarAdapter.setDayMarked(gridView, Integer.parseInt(calendarInfo.date), false);
                // Case-sensitive test; any tithi string without "Krishna" gets the Shukla label.
                if (calendarInfo.tithi.contains("Krishna")) {
                    paksha = String.format("(%s)", getString(R.string.krishnapaksham));
                }
                else {
                    paksha = String.format("(%s)", getString(R.string.shuklapaksam));
                }
                tithiPakshamView.setText(paksha);
                // nakshatraName falls back to the reply's own spelling when it has no match.
                nakshatraView.setText(String.format("%s : %s", getString(R.string.star), nakshatraName(calendarInfo.nakshatra)));
                sunriseView.setText(String.format("%s : %s", getString(R.string.sun_rise), calendarInfo.sunrise));
                sunsetView.setText(String.format("%s : %s", getString(R.string.sun_set), calendarInfo.sunset));
            }
            else {
                // Error path: spinner hidden, card container shown with the error card in place of
                // the day card.
                page.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                //card_view is a card layout consists of Day card and Error card
                page.findViewById(R.id.card_view).setVisibility(View.VISIBLE);
                page.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
                page.findViewById(R.id.day_card_layout).setVisibility(View.GONE);
                //Check if network availability is failed or not
                if ((calendarInfo != null) && (calendarInfo.status == 1)) {
                    // For status values other than 0 or 1, the error view keeps its existing text.
                    TextView errorView = page.findViewById(R.id.error_view);
                    errorView.setText(getString(R.string.network_not_available));
                }
            }
            // Festivals are re-listed after both success and error, since showLoading hid them
            // before the fetch.
            showFestivals(holder);
        }
    }

    /**
     * Builds one festival row from the [month][dayIndex] tables. Year 2017 uses the 2017 day and
     * Telugu name tables; any other year uses the 2016 ones.
     */
    private TextView createFestivalView(int month, int dayIndex,int year) {
        // month is 0-based. For example, month 10, index 0, year 2016 gives "14.  " followed by
        // the November 2016 name.
        TextView festivalView = new TextView(this);
        // Locale.US keeps the day number in ASCII digits whatever the default locale.
        if (year == 2017 ) festivalView.setText(String.format(Locale.US, "%d.  %s", festivalDays2017[month][dayIndex], festivalNamesTelugu2017[month][dayIndex]));
        else festivalView.setText(String.format(Locale.US, "%d.  %s", festivalDays2016[month][dayIndex], festivalNamesTelugu2016[month][dayIndex]));
            // A null family with BOLD keeps the default typeface in its bold style.
            festivalView.setTypeface(null, Typeface.BOLD);
        festivalView.setTextSize(20);
        festivalView.setTextColor(Color.WHITE);
        festivalView.setGravity(Gravity.START);
        return festivalView;
    }

    //List important festivals and mark their dates in monthly view
    private void showFestivals(PageHolder holder) {
        // Lists the festivals for the current page's month and highlights their days on that
        // page's grid. The month and year come from the current pager position added to now in the
        // current zone. Only 2016 and 2017 have tables, so other years leave the title and list as
        // showLoading or onPageSelected left them.
        int currentPage = viewPager.getCurrentItem();
        LinearLayout festivals;
        TextView titleView;
        View page = holder.view;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
        // For example, in October 2016 the current page 2 is December 2016, month 11, which lists
        // one festival on day 25.
        calendar.add(Calendar.MONTH, currentPage);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        if (year == 2017 || year == 2016) {
            festivals = page.findViewById(R.id.important_festivals_layout);
            festivals.setVisibility(View.VISIBLE);
            titleView = page.findViewById(R.id.important_festival_title);
            SpannableString titleSpannable = new SpannableString(getString(R.string.imporant_festival));
            titleSpannable.setSpan(new UnderlineSpan(), 0, titleSpannable.length(), 0);
            titleView.setText(titleSpannable);
            titleView.setVisibility(View.VISIBLE);
            // Old rows are cleared because this runs after every day result; without it the list
            // would repeat.
            festivals.removeAllViews();
            if (year == 2017) {
                // The day table's row length bounds the loop, and createFestivalView indexes the
                // Telugu names with the same i.
                for (int i = 0; i < festivalDays2017[month].length; ++i) {
                    festivals.addView(createFestivalView(month, i, year));
                    RecyclerView gridView = page.findViewById(R.id.calendar_layout);
                    holder.calendarAdapter.highlightDay(gridView, festivalDays2017[month][i]);
                }
            }
            else {
                for (int i = 0; i < festivalDays2016[month].length; ++i) {
                    festivals.addView(createFestivalView(month, i, year));
                    RecyclerView gridView = page.findViewById(R.id.calendar_layout);
                    holder.calendarAdapter.highlightDay(gridView, festivalDays2016[month][i]);
                }

            }
        }
    }


    /*
    Get month name based on month index from 0 to 11, where 0 = Jan, 11 = Dec
     */
    private String monthName(int index) {
        // Maps a 0-based month index (0 = January) to its string resource; any index outside 0-11
        // returns null.
        String name = null;
        switch (index) {
            case 0:
                name = getString(R.string.jan);
                break;
            case 1:
                name = getString(R.string.feb);
                break;
            case 2:
                name = getString(R.string.march);
                break;
            case 3:
                name = getString(R.string.april);
                break;
            case 4:
                name = getString(R.string.may);
                break;
            case 5:
                name = getString(R.string.june);
                break;
            case 6:
                name = getString(R.string.july);
                break;
            case 7:
                name = getString(R.string.august);
                break;
            case 8:
                name = getString(R.string.sept);
                break;
            case 9:
                name = getString(R.string.oct);
                break;
            case 10:
                name = getString(R.string.nov);
                break;
            case 11:
                name = getString(R.string.dec);
                break;
        }

        return name;
    }

    //Update the month and year details in navigation view
    private void updateMonthTitle(int increment) {
        // Sets the "Month - Year" header for the page increment months after the current month.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
        // The month index wraps with % 12 while the year comes from Calendar.add. For example, in
        // November (10) with increment 3, (10 + 3) % 12 = 1 gives February, and adding 3 months
        // gives the next year.
        String month = monthName((calendar.get(Calendar.MONTH) + increment) % 12);
        calendar.add(Calendar.MONTH, increment);
        int year = calendar.get(Calendar.YEAR);
        TextView monthName = findViewById(R.id.month_text);
        monthName.setText(String.format("%s - %d", month, year));
        // The arrow listeners are set again on each call; setting the same listener again has no
        // further effect.
        findViewById(R.id.previous_arrow).setOnClickListener(this);
        findViewById(R.id.next_arrow).setOnClickListener(this);
    }

    //Get the localized name of the day from its English weekday name
    private String weekdayName(String weekday){
        // Substring match, case-sensitive, on English weekday names; a value with no match returns
        // null.
        if (weekday.contains("Sunday")) {
            return getString(R.string.sunday);
        }
        else if (weekday.contains("Monday")) {
            return getString(R.string.monday);
        }
        else if (weekday.contains("Tuesday")) {
            return getString(R.string.tuesday);
        }
        else if (weekday.contains("Wednesday")) {
            return getString(R.string.wednesday);
        }
        else if (weekday.contains("Thursday")) {
            return getString(R.string.thursday);
        }
        else if (weekday.contains("Friday")) {
            return getString(R.string.friday);
        }
        else if (weekday.contains("Saturday")) {
            return getString(R.string.saturday);
        }
        else {
            return null;
        }
    }

    /**
     * Scroll progress is not used; all month-change work happens in onPageSelected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called after the user or an arrow changes the page. Updates the title and background,
     * cancels any unfinished day load, and if the new page already has a holder, resets its
     * festival area, lets its adapter select a day, and requests that day's Panchang.
     */
    @Override
    public void onPageSelected(int position) {

        //Update month and year details
        updateMonthTitle(position);
        // Cancelled so a result for the previous month cannot be shown on the new page.
        if ((dayTask != null) && (dayTask.getStatus() == AsyncTask.Status.RUNNING)) {
            //cancel the running task and perform on click on selected day
            dayTask.cancel(true);
        }
        LinearLayout background = findViewById(R.id.activity_main);
        background.setBackgroundResource(monthBackground(position));
        // A page not yet in pageHolders gets no day request here.
        if (pageHolders.containsKey(position)) {
            PageHolder holder = pageHolders.get(position);
            View page = holder.view;
            page.findViewById(R.id.important_festival_title).setVisibility(View.GONE);
            LinearLayout festivals = page.findViewById(R.id.important_festivals_layout);
            festivals.setVisibility(View.GONE);
            RecyclerView gridView = page.findViewById(R.id.calendar_layout);
            // The adapter chooses the selected cell itself; the day requested below is computed
            // separately.
            holder.calendarAdapter.selectDay(gridView);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), locale);
            // Page 0 requests today's date; any other month requests its 1st.
            int day;
            // The day is read before add so page 0 keeps today's date. For example, on 15 March
            // 2017, position 0 requests 15/3/2017 and position 2 requests 1/5/2017.
            if (position == 0) {
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            else {
                day = 1;
            }
            calendar.add(Calendar.MONTH, position);
            // The month is converted to 1-based because loadDay compares it to Calendar.MONTH + 1.
            CalendarRequest request = new CalendarRequest(calendarApi, Integer.toString(day), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), this);
            // Stored so the next selection or day tap can cancel it.
            dayTask = (DayLoadTask) new DayLoadTask().execute(request);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //Convert the English tithi name to its localized name
    private String tithiName(String tithi) {
        // Unrecognised tithi names fall through the switch and are returned as given.
        String local = tithi;
        // Lowercased so both "Shukla Pratipada" and "shukla-pratipada" forms match; the Shukla and
        // Krishna forms of a tithi share one localised name.
        switch (tithi.toLowerCase()) {
            case "shukla pratipada":
            case "krishna pratipada":
            case "shukla-pratipada":
            case "krishna-pratipada":
                local = getString(R.string.padyami);
                break;
            case "shukla dwitiya":
            case "krishna dwitiya":
            case "krishna-dwitiya":
            case "shukla-dwitiya":
                local = getString(R.string.dwitiya);
                break;
            case "shukla tritiya":
            case "krishna tritiya":
            case "krishna-tritiya":
            case "shukla-tritiya":
                local = getString(R.string.tritiya);
                break;
            case "krishna chaturthi":
            case "shukla chaturthi":
            case "krishna-chaturthi":
            case "shukla-chaturthi":
                local = getString(R.string.chaturthi);
                break;
            case "krishna panchami":
            case "shukla panchami":
            case "krishna-panchami":
            case "shukla-panchami":
                local = getString(R.string.panchami);
                break;
            case "krishna shashthi":
            case "shukla shashthi":
            case "krishna-shashthi":
            case "shukla-shashthi":
                local = getString(R.string.sashiti);
                break;
            case "krishna saptami":
            case "krishna-saptami":
            case "shukla saptami":
            case "shukla-saptami":
                local = getString(R.string.saptami);
                break;
            case "krishna ashtami":
            case "krishna-ashtami":
            case "shukla ashtami":
            case "shukla-ashtami":
                local = getString(R.string.astami);
                break;
            case "krishna navami":
            case "krishna-navami":
            case "shukla navami":
            case "shukla-navami":
                local = getString(R.string.navami);
                break;
            case "krishna dashami":
            case "krishna-dashami":
            case "shukla dashami":
            case "shukla-dashami":
                local = getString(R.string.dasami);
                break;
            case "krishna ekadashi":
            case "krishna-ekadashi":
            case "shukla ekadashi":
            case "shukla-ekadashi":
                local = getString(R.string.ekadasi);
                break;
            case "krishna dwadashi":
            case "krishna-dwadashi":
            case "shukla dwadashi":
            case "shukla-dwadashi":
                local = getString(R.string.dwadashi);
                break;
            case "krishna trayodashi":
            case "krishna-trayodashi":
            case "shukla trayodashi":
            case "shukla-trayodashi":
                local = getString(R.string.trayodashi);
                break;
            case "krishna chaturdashi":
            case "krishna-chaturdashi":
            case "shukla chaturdashi":
            case "shukla-chaturdashi":
                local = getString(R.string.chaturdashi);
                break;
            case "purnima":
                local = getString(R.string.purnima);
                break;
            case "amavasya":
                local = getString(R.string.amavasya);
                break;

        }
        return local;
    }

    /**
     * Determine the Locale from the country code
     */
    private Locale parseLocale(String countryCode) {
        Locale locale;
        // Only "US" gets Locale.US; "IN" and every other code map to Locale.ENGLISH. A null code
        // would throw in the string switch.
        switch (countryCode) {
            case "IN":
                locale = Locale.ENGLISH;
                break;
            case "US":
                locale = Locale.US;
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * Maps a nakshatra name from the reply, in either of two spellings, to its string resource;
     * unmatched names are returned unchanged.
     */
    private String nakshatraName(String nakshatra) {
        String local = nakshatra;
        // Lowercased so capitalisation in the reply does not matter; spaces are significant, as in
        // "purva phalguni".
        switch (nakshatra.toLowerCase()) {
            case "aswini":
            case "ashwini":
                local = getString(R.string.aswani);
                break;
            case "bharni":
            case "bharani":
                local = getString(R.string.Bharani);
                break;
            case "krithika":
            case "krittika":
                local = getString(R.string.Krithika);
                break;
            case "rohini":
                local = getString(R.string.Rohini);
                break;
            case "mrigshira":
            case "mrigashira":
                local = getString(R.string.Mrigashiras);
                break;
            case "ardra":
            case "aardhra":
                local = getString(R.string.Aardhra);
                break;
            case "punarvasu":
                local = getString(R.string.Punarvasu);
                break;
            case "pushya":
            case "pushyami" :
                local = getString(R.string.Pushyami);
                break;
            case "ashlesha":
                local = getString(R.string.Ashlesha);
                break;
            case "magha":
                local = getString(R.string.Magha);
                break;
            case "purva phalguni":
            case "poorvaphalguni":
                local = getString(R.string.PoorvaPhalguni);
                break;
            case "uttra phalguni":
            case "uthraphalguni":
                local = getString(R.string.Uthraphalguni);
                break;
            case "hast":
            case "hastha":
                local = getString(R.string.Hastha);
                break;
            case "chitra":
                local = getString(R.string.Chitra);
                break;
            case "swati":
            case "swaathi":
                local = getString(R.string.Swaathi);
                break;
            case "vishakha":
            case "vishaakha":
                local = getString(R.string.Vishaakha);
                break;
            case "anuradha":
                local = getString(R.string.Anuraadha);
                break;
            case "jyeshta":
            case "jyeshtha":
                local = getString(R.string.Jyeshta);
                break;
            case "mool":
            case "moola":
                local = getString(R.string.Moola);
                break;
            case "purva shadha":
            case "poorvashaada":
                local = getString(R.string.Poorvashaada);
                break;
            case "uttra shadha":
            case "uthrashaada":
                local = getString(R.string.Uthrashaada);
                break;
            case "shravan":
            case "shraavan":
                local = getString(R.string.Shraavan);
                break;
            case "dhanishta":
            case "dhanishtha":
                local = getString(R.string.Dhanishta);
                break;
            case "shatbhisha":
            case "shathabhisha":
                local = getString(R.string.Shathabhisha);
                break;
            case "purva bhadrapad":
            case "poorvabhadra":
                local = getString(R.string.poorvabhadra);
                break;
            case "uttra bhadrapad":
            case "uthrabhadra":
                local = getString(R.string.uthrabhadra);
                break;
            case "revati":
            case "revathi":
                local = getString(R.string.revathi);
                break;
        }
        return local;
    }

    //Class manages the instance of CalendarView(monthly view) and CalendarAdapter
    private class PageHolder {
        /**
         * Grid adapter of the page, used to mark, highlight and select days and to apply a new
         * zone.
         */
        CalendarAdapter calendarAdapter;
        /**
         * Root view of the page, used to find its card, spinner, festival list and grid.
         */
        View view;
    }

    //Class hold the request details of day calendar
    private static class CalendarRequest {
        /**
         * Day of month as a string, parsed again in loadDay.
         */
        String day;
        /**
         * Client the request's params are added to; every caller here passes the activity's shared
         * client.
         */
        PanchangClient api;
        /**
         * 1-based month, compared in loadDay against Calendar.MONTH + 1.
         */
        int month;
        int year;
        /**
         * Context passed to fetchPanchang; every caller here passes the activity.
         */
        Context context;

        CalendarRequest(PanchangClient calendarApi, String day, int month, int year, Context appContext) {
            this.context = appContext;
            this.day = day;
            this.api = calendarApi;
            this.month = month;
            this.year = year;
        }
    }
}
