/*
 * Checks the date picker and location calls Bridge gives the script. The date picker opens from a
 * JSON request, dialogType picks its theme, and the chosen date comes back as
 * Bridge.dateSelectBack. Location requests carry JSON flags for asking for permission and for
 * forcing it, plus minTime and minDistance. The tests check which provider LocationUtils picks,
 * that fixes reach the script, and that listeners are removed on stop and on destroy. Permission
 * results are delivered by calling onRequestPermissionsResult directly with a literal request
 * code.
 */
package com.utils.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DateAndLocationTest extends AppTestBase {

    private DatePickerDialog showDatePicker(int dialogType) {
        // The month goes through unchanged: 4 in the request, 4 from the picker (which counts
        // months from 0) and 4 in the reply.
        Bridge.showDatePickerDialog("{\"dialogType\":" + dialogType + ",\"year\":2020,\"month\":4,\"day\":9}");
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static int theme(DatePickerDialog dialog) {
        // The dialog's context is the theme wrapper it was built with, so its theme id shows which
        // style dialogType chose.
        return ((ContextThemeWrapper) dialog.getContext()).getThemeResId();
    }

    @Test
    public void datePickerShowsTheDateInItsThemeAndSendsTheChoice() throws Exception {
        DatePickerDialog dialog = showDatePicker(2);
        assertEquals(2020, dialog.getDatePicker().getYear());
        assertEquals(4, dialog.getDatePicker().getMonth());
        assertEquals(9, dialog.getDatePicker().getDayOfMonth());
        // dialogType 2 must use the device default light alert dialog theme.
        assertEquals(android.R.style.Theme_DeviceDefault_Light_Dialog_Alert, theme(dialog));
        // Pressing the positive button sends the picker's current date; the reply is awaited
        // because it may be posted rather than sent at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Bridge.dateSelectBack(\"2020\",\"4\",\"9\");", awaitScript("Bridge.dateSelectBack("));

        // dialogType 1 must give a different theme from dialogType 2.
        assertNotEquals(theme(dialog), theme(showDatePicker(1)));

        DatePickerDialog last = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Bad JSON must open no new dialog and log the parse error as the first DateSelectUtils
        // line.
        Bridge.showDatePickerDialog("{bad");
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals("dateSelect JSON ERROR", ShadowLog.getLogsForTag("DateSelectUtils").get(0).msg);
    }

    /**
     * The first %s fills isRequestPermission and the second isForce; minTime 5 and minDistance 10
     * are the same in every request.
     */
    private static final String REQUEST = "{\"isRequestPermission\":%s,\"isForce\":%s,\"minTime\":5,\"minDistance\":10}";

    @Test
    public void locationComesFromNetworkElseGpsUntilStopped() throws Exception {
        // Permission is granted first, so the request goes straight to listening without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Bridge.requestLocationInfo(String.format(REQUEST, false, false));
        // With both providers enabled, the network provider is chosen.
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationUtils.locationProvider);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(77.5);
        location.setLatitude(12.25);
        shadow.simulateLocation(location);
        // The fix is sent longitude first, then latitude: 77.5, then 12.25.
        assertEquals("Bridge.locationUpdate(\"77.5\",\"12.25\");", awaitScript("Bridge.locationUpdate("));

        Bridge.stopLocationListener();
        // Stopping must unregister the listener from the location manager.
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());

        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Bridge.requestLocationInfo(String.format(REQUEST, false, false));
        // With network off and GPS on, GPS is used instead.
        assertEquals(LocationManager.GPS_PROVIDER, LocationUtils.locationProvider);

        // Destroying the activity removes the listener too, and a request made afterwards still
        // registers a new one.
        controller.destroy();
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
        Bridge.requestLocationInfo(String.format(REQUEST, false, false));
        assertFalse(shadow.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void permissionIsAskedOnlyWhenWantedAndForcedDenialShowsSettingsDialog() {
        // Without isRequestPermission no permission is requested, even when isForce is set.
        Bridge.requestLocationInfo(String.format(REQUEST, false, true));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Bridge.requestLocationInfo(String.format(REQUEST, true, false));
        // A denial without isForce shows no dialog.
        assertEquals(LocationUtils.RC_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Bridge.requestLocationInfo(String.format(REQUEST, true, true));
        // A denial with isForce must show an alert dialog.
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The shadow grants the permission before the result arrives, so any permission check the
        // code makes also passes and listening starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
