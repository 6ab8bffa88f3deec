package com.cyvalix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeekPlanApp extends Application {
    static public boolean sharedTextPending = false;
    static public String sharedText = null;

    final static public SimpleDateFormat longDateFormat = new SimpleDateFormat("w , d MMMM", Locale.getDefault());
    final static public SimpleDateFormat shortDateFormat = new SimpleDateFormat("w , d MMM", Locale.getDefault());
    /**
     * Pattern letter k counts hours 1 to 24, so midnight prints as 24:00 rather than 00:00.
     */
    final static public SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm", Locale.getDefault());
    final static public SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    final static public SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
    final static public SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    final static public SimpleDateFormat weekOfMonthFormat = new SimpleDateFormat("W", Locale.getDefault());

    /**
     * Whole Unix seconds; the division truncates, so 1999 ms gives 1.
     */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The context must be an Activity because of the cast below. Only the LARGE size class passes
     * the equality test, and then only at the listed densities.
     */
    public static boolean isTablet(Context context) {
        boolean layoutSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (layoutSize) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int densityDpi = displayMetrics.densityDpi;

            if (densityDpi == DisplayMetrics.DENSITY_DEFAULT || densityDpi == DisplayMetrics.DENSITY_HIGH || densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_TV || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("weekplan", "Locale:" + getResources().getConfiguration().locale);
    }
}
