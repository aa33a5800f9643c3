/*
 * Part of the stand-in server (see StandInServer): the vendor's API, https://api.vendor.example
 * (/v3/… and /video/…).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

final class VendorApiRoutes implements StandInServer.Routes {

    private final State mState;

    VendorApiRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("GET", "/v3/dictionary/*/*")) {
            return Call.ok(dictionary());
        }
        State.User user = call.user();
        if (call.is("GET", "/v3/user")) {
            return Call.ok(user.profile);
        }
        if (call.is("GET", "/v3/site")) {
            synchronized (mState) {
                return Call.ok(J.obj("items", J.arr(new ArrayList<>(user.sites.values()))));
            }
        }
        String siteId = call.segments.length > 2 ? call.segments[2] : "";
        if (!user.sites.containsKey(siteId)) {
            return Call.error(404, "error.not_found");
        }
        if (call.is("POST", "/video/site/*/device/*/snapshot")) {
            return snapshot(call, siteId, call.segments[4]);
        }
        if (call.is("GET", "/v3/site/*/device")) {
            synchronized (mState) {
                List<JSONObject> devices = mState.devices(siteId);
                return Call.ok(J.obj("items", J.arr(devices)));
            }
        }
        return null;
    }

    /** The texts the SDK shows for the server's error messages, in English whatever the locale. */
    private static JSONObject dictionary() {
        return J.obj("invalid_grant", "Wrong login or password.",
                "invalid_client", "This application is not allowed to sign in.",
                "error.unauthorized", "Your session has expired, please sign in again.",
                "error.not_found", "Not found.",
                "error.technical", "A technical error occurred.");
    }

    // The SDK's camera snapshot

    /** Snapshots taken by each camera ("site/device") since the seed. */
    private final java.util.Map<String, Integer> mSnapshots = new java.util.HashMap<>();

    @Override
    public void reset() {
        synchronized (mSnapshots) {
            mSnapshots.clear();
        }
    }

    /** The camera's last snapshot; refresh=1 has it take a new one, which the next call returns. */
    private MockResponse snapshot(Call call, String siteId, String deviceId) {
        if (mState.device(siteId, deviceId) == null) {
            return Call.error(404, "error.not_found");
        }
        String key = siteId + "/" + deviceId;
        synchronized (mSnapshots) {
            int taken = mSnapshots.containsKey(key) ? mSnapshots.get(key) : 0;
            if ("1".equals(call.param("refresh"))) {
                mSnapshots.put(key, taken + 1);
            }
            return AppCameraRoutes.picture(key.hashCode() + taken);
        }
    }
}
