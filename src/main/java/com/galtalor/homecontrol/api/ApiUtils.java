/*
 * Static helpers for the API layer. They decode JSON payloads into beans with Gson, map state and
 * label strings to positions in the Constants.Values arrays, convert between the API's timestamp
 * text and Date or clock text, and download images asynchronously. The date helpers share the
 * static format field and set its time zone just before each parse or format, so code that relies
 * on its zone must set it again itself. The three download methods build a URL from a Constants
 * path template and queue the request on a new OkHttpClient. They decode the body into a Bitmap on
 * the callback thread and hand the view update to the Activity's UI thread.
 */
package com.galtalor.homecontrol.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galtalor.homecontrol.api.Constants.Values;
import com.galtalor.homecontrol.api.bean.DeviceWithState;
import com.galtalor.homecontrol.api.bean.Heater;
import com.galtalor.homecontrol.api.bean.Scenario;
import com.galtalor.homecontrol.bean.LibraryItem;
import com.galtalor.homecontrol.utils.Logger;
import com.galtalor.homecontrol.utils.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ApiUtils {


    /**
     * The pattern quotes 'T' and 'Z' as literals, so the zone is never read from the text.
     * Whatever zone was last set on this shared instance decides how the digits are interpreted,
     * and other code using this public field sees that zone too.
     */
    public static SimpleDateFormat format = new SimpleDateFormat( Values.DATE_FORMAT, Locale.ENGLISH);
    /**
     * Gives 24-hour clock text such as 14:05; getTimeFromDate sets its zone before every format.
     */
    private static DateFormat timeFormat = new SimpleDateFormat( "HH:mm" );
    /**
     * Date style of the device locale; unlike the two fields above, no method here sets its time
     * zone.
     */
    public static DateFormat dateFormat = SimpleDateFormat.getDateInstance();
    /**
     * One Gson instance serves all three parse helpers.
     */
    private static Gson mGson = new Gson();


    /**
     * Helper for API method that return something like:
     *   { items: [ <each item to parse> ] }
     *   { items: [] }
     *
     * @param payload The payload to parse
     * @param clazz      The class to parse
     * @return The parsed list
     */
    public static <T> List<T> parsePayloadItems( JsonObject payload, Class<T> clazz ) {
        // Each element of the "items" array is decoded on its own with clazz, so the list keeps
        // the array's order and an empty array gives an empty list.
        List<T> result = new ArrayList<>();
        JsonArray items = payload.getAsJsonArray( "items" );
        for ( JsonElement entry : items ) {
            T object = mGson.fromJson( entry, clazz );
            result.add( object );
        }
        return result;
    }

    /**
     * Helper for API method that return something like: { <item to parse> }
     *
     * @param payload The payload to parse
     * @param clazz      The class to parse
     * @return The parsed object
     */
    public static <T> T parsePayloadItem( JsonObject payload, Class<T> clazz ) {
        // The whole object is mapped onto clazz; Gson ignores JSON keys that have no matching
        // field.
        return mGson.fromJson( payload, clazz );
    }

    /**
     * Helper for API method that return something like: { key0: <item to parse>, .. , keyN: <item to parse> }
     *
     * @param payload The payload to parse
     * @param clazz      The class to parse
     * @return The parsed list
     */
    @Deprecated
    public static <T> List<T> parsePayloadList( JsonObject payload, Class<T> clazz ) {
        List<T> result = new ArrayList<>();

        // Keys are dropped and only the values are decoded, in the object's iteration order, so {
        // a: x, b: y } gives [x, y].
        for ( Map.Entry<String, JsonElement> entry : payload.entrySet() ) {
            T object = mGson.fromJson( entry.getValue(), clazz );
            result.add( object );
        }

        return result;
    }

    /**
     * Returns the position of the scenario's type label in SCENARIO_LABELS, matched
     * case-sensitively: "onEvent" gives 2 and an unlisted label gives -1. A null label throws,
     * because equals is called on it.
     */
    public static int getScenarioTypeIdxFromValue( Scenario scenario ) {
        for( int i = 0; i < Values.SCENARIO_LABELS.length; i++ ) {
            if (scenario.getTypeLabel().equals(Values.SCENARIO_LABELS[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Case-insensitive lookup in HEATER_WIRED_DEVICE_STATES, so "ECO" gives 2. A null or unlisted
     * label gives -1, because the constant is the receiver of equalsIgnoreCase.
     */
    public static int getWiredStateIdxFromValue( Heater device ) {
        for( int i = 0; i < Values.HEATER_WIRED_DEVICE_STATES.length; i++ ) {
            if ( Values.HEATER_WIRED_DEVICE_STATES[ i ].equalsIgnoreCase( device.getStateLabel() ) ) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same lookup over HEATER_THERMOSTAT_DEVICE_STATES, where "off" gives 2 rather than the 1 it
     * gives for wired heaters.
     */
    public static int getThermostatStateIdxFromValue( Heater device ) {
        for( int i = 0; i < Values.HEATER_THERMOSTAT_DEVICE_STATES.length; i++ ) {
            if ( Values.HEATER_THERMOSTAT_DEVICE_STATES[ i ].equalsIgnoreCase( device.getStateLabel() ) ) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike the lookups above, an unmatched value falls back to 0, the position of "disarmed",
     * instead of -1. A null argument throws, because equals is called on it.
     */
    public static int protectionValueToIdx( String protection ) {
        for( int i = 0; i < Values.API_PROTECTIONS.length; i++ ) {
            if ( protection.equals(Values.API_PROTECTIONS[i]) ) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Exact, case-sensitive comparison with Values.OPENED; any other label, including "closed" or
     * "unknow", counts as not open.
     */
    public static boolean isDeviceOpen(DeviceWithState device) {
        return device.getStateLabel().equals(Constants.Values.OPENED);
    }

    /**
     * Reads the text as wall-clock time in timeZone, despite the literal Z. When the text does not
     * match Values.DATE_FORMAT it logs and returns null, so callers must check for null.
     */
    public static Date getDate(String dateString, TimeZone timeZone) {
        Date date;
        try {
            format.setTimeZone(timeZone);
            date = format.parse(dateString);
        } catch (final ParseException e) {
            Logger.e( "Date format in API probably change" );
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * Parses in UTC, the zone that the literal 'Z' stands for.
     */
    public static Date getDate(String dateString) {
        // Behaves like the two-argument form with the UTC zone; a parse failure likewise yields
        // null.
        Date date;
        try {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(dateString);
        } catch (final ParseException e) {
            Logger.e( "Date format in API probably change" );
            e.printStackTrace();
            date = null;
        }
        return date;
    }


    /**
     * Parses in fromTimeZone and renders in toTimeZone: "...T08:30:00Z" read as UTC and shown for
     * a zone two hours ahead gives "10:30". An unparsable string gives an empty string.
     */
    public static String getTimeFromDate(String dateString, TimeZone fromTimeZone, TimeZone toTimeZone) {
        Date date = getDate( dateString, fromTimeZone );
        timeFormat.setTimeZone( toTimeZone );
        return date == null ? "" : timeFormat.format( date );
    }

    /**
     * Builds the boundary timestamp of a day chosen in timeZone and writes it as UTC API text.
     */
    public static String getApiDate(int year, int month, int day, boolean isStart, TimeZone timeZone) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone( timeZone );

        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so 0 means January.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // The default lenient Calendar rolls hour 24 over to 00:00 of the next day, so the end
        // bound covers the whole chosen day.
        calendar.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Local midnight is converted here: in a zone one hour ahead of UTC it is written as
        // 23:00:00Z of the previous day.
        ApiUtils.format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        return ApiUtils.format.format( calendar.getTime() );
    }

    /**
     * Downloads a library image, stores the decoded Bitmap in item and shows it in target. The
     * method returns at once, and a failed request only produces a log line.
     */
    public static void loadImageFromLibraryWithCorrectMethod(final Activity context,
                                                             String accessToken,
                                                             String siteId, Integer imageId,
                                                             final ImageView target, final LibraryItem item) {
        OkHttpClient client = new OkHttpClient();

        // Placeholders are replaced as plain text, so a null imageId becomes "null"; the token is
        // sent as the access_token query parameter.
        String reqURL =
                Constants.GALTALOR_API_ENDPOINT_URL +
                        Constants.GALTALOR_LIBRARY_IMAGE.replace( "{siteId}", siteId ).replace( "{imageId}", imageId + "" )
                        + "?access_token=" + accessToken;

        Request request = new Request.Builder()
                .url(reqURL)
                .build();

        // enqueue returns immediately, and the callbacks run on an OkHttp worker thread.
        client.newCall( request )
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Request request, IOException exception) {
                                Log.e( "TAKE PREVIEW", "cannot get preview " + exception.toString() );
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                response.body().byteStream();
                                // decodeStream returns null for data it cannot decode; item then
                                // gets a null preview and target is cleared.
                                final Bitmap preview = BitmapFactory.decodeStream( response.body().byteStream() );
                                response.body().close();
                                item.setPreview(preview);

                                // Views may only be changed on the UI thread, so the update goes
                                // through runOnUiThread.
                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                    target.setImageBitmap( preview );
                                    }
                                });


                            }
                        });

    }

    /**
     * Call the server to retrieve the video preview,
     * store it in the library item and show it in the target view
     */

    public static void loadPreviewFromLibraryWithCorrectMethod(final Activity context,
                                                            String accessToken,
                                                            String siteId, Integer videoId,
                                                            final ImageView target, final LibraryItem item) {
        // Unlike the image loader, this one catches and logs an OutOfMemoryError during decoding,
        // which leaves item and target unchanged. The body is closed after the decode attempt in
        // both cases.
        OkHttpClient client = new OkHttpClient();

        String reqURL =
                Constants.GALTALOR_API_ENDPOINT_URL +
                        Constants.GALTALOR_LIBRARY_VIDEO_PREVIEW.replace( "{siteId}", siteId ).replace( "{videoId}", videoId + "" )
                        + "?access_token=" + accessToken;

        Request request = new Request.Builder()
                .url(reqURL)
                .build();

        client.newCall( request )
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Request request, IOException exception) {
                                Log.e( "LOAD PREVIEW", "cannot get preview " + exception.toString() );
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                response.body().byteStream();
                                try {
                                    final Bitmap preview = BitmapFactory.decodeStream(response.body().byteStream());
                                    item.setPreview(preview);

                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            target.setImageBitmap(preview);
                                        }
                                    });
                                } catch (OutOfMemoryError oome) {
                                    oome.printStackTrace();
                                }
                                response.body().close();
                            }
                        });

    }


    /**
     * Call the server to retrieve the camera preview
     * and update the textView with the current time
     */
    public static void loadPreviewWithCorrectMethod(final Activity context,
                                                     String accessToken,
                                                     String siteId, Integer cameraId,
                                                     final ImageView target, final TextView time, final int resStringId) {
        // The label shows when the preview arrived. With resStringId 0 it gets the raw
        // Utils.getCurrentTime text; otherwise that text is passed as the argument of the string
        // resource. No LibraryItem is updated here.
        OkHttpClient client = new OkHttpClient();

        String reqURL =
                Constants.GALTALOR_API_ENDPOINT_URL +
                        Constants.GALTALOR_CAMERA_PREVIEW.replace( "{siteId}", siteId ).replace( "{cameraId}", cameraId + "" )
                        + "?access_token=" + accessToken;

        Request request = new Request.Builder()
                .url(reqURL)
                .build();

        client.newCall( request )
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Request request, IOException exception) {
                                Log.e( "TAKE PREVIEW", "cannot get preview " + exception.toString() );
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                response.body().byteStream();
                                final Bitmap preview = BitmapFactory.decodeStream( response.body().byteStream() );
                                response.body().close();

                                context.runOnUiThread(new Runnable() {
                                    public void run() {
                                        target.setImageBitmap( preview );
                                        if ( resStringId == 0 ) {
                                            time.setText( Utils.getCurrentTime() );
                                        }
                                        else {
                                            time.setText( context.getString( resStringId, Utils.getCurrentTime() ) );
                                        }
                                    }
                                });


                            }
                        });

    }
}
