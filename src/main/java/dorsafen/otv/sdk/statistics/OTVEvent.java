package dorsafen.otv.sdk.statistics;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import dorsafen.otv.sdk.OTVLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTVEvent used in OTVEventTimeline.
 */
public class OTVEvent {
    /**
     * Set once at construction: the creation time, not the time the event is processed.
     */
    private final Date mTimestamp;

    private final String mType;

    private final String mCommand;

    private final String mExtra;

    OTVEvent(String xType, String xCommand, String xExtra) {
        this(new Date(), xType, xCommand, xExtra);
    }

    OTVEvent(Date xDate, String xType, String xCommand, String xExtra) {
        mTimestamp = xDate;
        mType = xType;
        mCommand = xCommand;
        mExtra = xExtra;
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    @SuppressLint("SimpleDateFormat")
    public String toString() {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. It uses
        // the device's default time zone.
        String timeStampString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .format(mTimestamp);

        // A null extra prints as an empty string rather than "null".
        return String.format("%s: '%s', '%s', '%s'", timeStampString, mType, mCommand,
                mExtra == null ? "" : mExtra);
    }

    /**
     * Helper to build the OTVEvent extra payload with an url and error message.
     *
     * @param xUrl The url to be added to the json payload.
     * @param xError The error message to be added to the json payload.
     * @return the final json string with the url and error as its parameters.
     */
    public static String buildEventExtraJson(String xUrl, String xError) {
        return buildEventExtraJson(xUrl, xError, null);
    }

    /**
     * Helper to build the OTVEvent extra payload with an url and error message.
     *
     * @param xUrl The url to be added to the json payload.
     * @param xError The error message to be added to the json payload.
     * @param xObj An optional already created json object.
     * @return the final json string with the url and error message as its parameters.
     */
    public static String buildEventExtraJson(String xUrl, String xError, JSONObject xObj) {
        HashMap<String, String> params = new HashMap<>();

        // A null or empty url or error is left out of the payload. With both missing, the result
        // is "{}" or xObj unchanged.
        if (xUrl != null && !xUrl.isEmpty()) {
            params.put("url", xUrl);
        }

        if (xError != null && !xError.isEmpty()) {
            params.put("error", xError);
        }

        return buildEventExtraJson(params, xObj);
    }

    /**
     * Helper to build the OTVEvent extra payload with a json entry.
     *
     * @param xEntry Json payload entry to be added to the OTVEvent.
     * @param xObj An optional already created json object.
     * @return the final json string with the xEntry as its parameter/value.
     */
    public static String buildEventExtraJson(Map.Entry<String, String> xEntry, JSONObject xObj) {
        HashMap<String, String> params = new HashMap<>();

        params.put(xEntry.getKey(), xEntry.getValue());

        return buildEventExtraJson(params, xObj);
    }

    /**
     * Helper to build the OTVEvent extra payload with json entries and optional already created json object.
     *
     * @param xParams Map with entries to be added to the OTVEvent.
     * @param xObj An optional already created json object.
     * @return the final json string with the Map xParams as its parameter/values.
     */
    public static String buildEventExtraJson(Map<String, String> xParams, JSONObject xObj) {
        // A supplied xObj is modified in place and also returned as a string. Keys already in it
        // are overwritten by xParams.
        JSONObject jsonExtra = xObj == null ? new JSONObject() : xObj;

        // An entry that cannot be added is logged and skipped; the remaining entries are still
        // added. HashMap gives no fixed key order.
        for (Map.Entry<String, String> entry : xParams.entrySet()) {
            try {
                jsonExtra.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                OTVLog.w("OTVEvent", "OTVEvent extra could not be built: " + e.getMessage());
            }
        }

        return jsonExtra.toString();
    }
}
