/*
 * Runs MainActivity under Robolectric as a console program. main sets default service URLs and
 * then runs the single session test through JUnit. session reads commands from standard input,
 * acts on the views, and after each command waits for the app and prints the month grid, the day
 * card, the festivals, and any new toasts and dialogs. A command that fails with a runtime
 * exception is printed and the session goes on.
 */
package com.ixrelor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.MainActivity;
import com.ixrelor.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device: starts MainActivity under Robolectric as Android does, then acts on
 * its views for each command read from standard input and prints the screen (see README).
 * The services are the stand-in server on 127.0.0.1:8089 unless panchang.url, timezone.url and
 * geocoder.url say otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private MainActivity activity;
    private ViewPager pager;
    private int toasts;
    private int dialogs;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String server = "http://127.0.0.1:8089";
        System.setProperty("panchang.url", System.getProperty("panchang.url", server + "/v1/basic_panchang"));
        System.setProperty("timezone.url", System.getProperty("timezone.url", server + "/timezoneJSON"));
        System.setProperty("geocoder.url", System.getProperty("geocoder.url", server + "/geocode"));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.calendar_view_pager);
        System.out.println("commands: day N, next, prev, swipe N, city NAME, network off|on, shot FILE");
        System.out.println("cells: [N] selected, r red, g green, o white mark, x black mark");
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String command = line.trim();
            String argument = command.contains(" ") ? command.substring(command.indexOf(' ') + 1).trim() : "";
            System.out.println("> " + command);
            try {
                act(command.split(" ")[0], argument);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private void act(String verb, String argument) throws Exception {
        switch (verb) {
            case "day":
                cell(Integer.parseInt(argument)).performClick();
                break;
            case "next":
                activity.findViewById(R.id.next_arrow).performClick();
                break;
            case "prev":
                activity.findViewById(R.id.previous_arrow).performClick();
                break;
            case "swipe":
                // a swipe ends on the next page or the previous one, so the pager gets there a page at a time
                int target = Integer.parseInt(argument);
                for (int from = -1; pager.getCurrentItem() != target && pager.getCurrentItem() != from; waitForApp()) {
                    from = pager.getCurrentItem();
                    pager.setCurrentItem(from + Integer.signum(target - from), true);
                }
                break;
            case "city":
                EditText field = activity.findViewById(R.id.toolbar_city_field);
                field.setText(argument);
                field.onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "network":
                // the device's network: "network off" disconnects it, "network on" connects it again
                ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
                for (Network network : connectivity.getAllNetworks()) {
                    shadowOf(connectivity.getNetworkInfo(network)).setConnectionStatus(
                            argument.equals("off") ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
                }
                break;
            case "shot":
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(argument)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + argument);
                break;
            default:
                System.out.println("? unknown command");
        }
    }

    private void settle() throws InterruptedException {
        waitForApp();
        printScreen();
    }

    /** Runs the main looper until the app's background tasks are done and their results shown. */
    private static void waitForApp() throws InterruptedException {
        // On a device the main looper runs by itself. Here it is idled by hand until three checks
        // in a row, 20 ms apart, find the AsyncTask pool with no active tasks and an empty queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    private void printScreen() {
        System.out.println("== " + text(activity.findViewById(R.id.month_text))
                + "    city: " + text(activity.findViewById(R.id.toolbar_city_field)));
        View page = page();
        List<TextView> cells = cells(page);
        StringBuilder row = new StringBuilder();
        for (int position = 0; position < cells.size(); position++) {
            row.append(String.format("%-7s", cellText(cells.get(position))));
            if (position % 7 == 6 || position == cells.size() - 1) {
                System.out.println(row.toString().replaceAll("\\s+$", ""));
                row.setLength(0);
            }
        }
        int[] card = {R.id.date_view, R.id.day_view, R.id.tithi_view, R.id.tithi_paksham,
                R.id.nakshitra_view, R.id.sunrise_view, R.id.sunset_view};
        if (shown(page, R.id.progress_bar)) System.out.println("(loading)");
        if (shown(page, R.id.card_view) && shown(page, R.id.day_card_layout)) {
            for (int id : card) System.out.println("  " + text(page.findViewById(id)));
        }
        if (shown(page, R.id.card_view) && shown(page, R.id.error_layout)) {
            System.out.println("  error: " + text(page.findViewById(R.id.error_view)));
        }
        if (shown(page, R.id.important_festival_title)) {
            System.out.println(text(page.findViewById(R.id.important_festival_title)));
            ViewGroup festivals = page.findViewById(R.id.important_festivals_layout);
            for (int i = 0; i < festivals.getChildCount(); i++) {
                System.out.println("  " + text(festivals.getChildAt(i)));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            CharSequence message = dialog instanceof ProgressDialog
                    ? ((ShadowProgressDialog) shadowOf(dialog)).getMessage() : dialog.getClass().getSimpleName();
            System.out.println("dialog: " + message + (dialog.isShowing() ? "" : " (dismissed)"));
        }
    }

    private String cellText(TextView cell) {
        if (cell.getVisibility() != View.VISIBLE) return "";
        String day = cell.isSelected() ? "[" + cell.getText() + "]" : " " + cell.getText() + " ";
        int color = cell.getCurrentTextColor();
        String flags = color == Color.RED ? "r" : color == Color.GREEN ? "g" : "";
        Drawable mark = cell.getCompoundDrawables()[2];
        if (mark != null) {
            flags += mark.getConstantState() == activity.getDrawable(R.drawable.white_circle).getConstantState()
                    ? "o" : "x";
        }
        return day + flags;
    }

    /** The page of the pager's current item: ViewPager keeps each page's position in its LayoutParams. */
    private View page() {
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) return child;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no page for item " + pager.getCurrentItem());
    }

    /** The grid's cells in adapter order, the blank ones before the 1st included. */
    private static List<TextView> cells(View page) {
        RecyclerView grid = page.findViewById(R.id.calendar_layout);
        List<TextView> cells = new ArrayList<>();
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            cells.add((TextView) grid.findViewHolderForAdapterPosition(position).itemView);
        }
        return cells;
    }

    private TextView cell(int day) {
        for (TextView cell : cells(page())) {
            if (cell.getVisibility() == View.VISIBLE && cell.getText().toString().equals(Integer.toString(day))) {
                return cell;
            }
        }
        throw new IllegalArgumentException("no day " + day + " in this month");
    }

    private static boolean shown(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
