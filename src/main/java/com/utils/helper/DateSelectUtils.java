/*
 * Shows a date picker described by a JSON string and sends the chosen date back to the script side
 * through Bridge.callbackJs.
 */
package com.utils.helper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;

import org.json.JSONObject;

public class DateSelectUtils {

    static String TAG = "DateSelectUtils";

    /**
     * Needs integer keys dialogType, year, month and day. A missing or non-numeric key skips the
     * dialog and only logs an error. month is zero-based, as the platform picker expects, and the
     * callback also reports a zero-based month, e.g. picking the third month sends "2".
     */
    public static void dateSelect(Context context, String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            int dialogType = object.getInt("dialogType");
            int year = object.getInt("year");
            int month = object.getInt("month");
            int day = object.getInt("day");
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    String format = "Bridge.dateSelectBack(\"%d\",\"%d\",\"%d\");";
                    Bridge.callbackJs(String.format(format, year, month, dayOfMonth));
                }
            };
            DatePickerDialog datePickerDialog;
            // dialogType 2 picks the device-default light theme; any other number picks the Holo
            // light theme.
            if (dialogType == 2) {
                datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, year, month, day);
            } else {
                datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, listener, year, month, day);
            }
            datePickerDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "dateSelect JSON ERROR");
        }
    }
}
