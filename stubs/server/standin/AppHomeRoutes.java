/*
 * Part of the stand-in server (see StandInServer): the app's REST API, the Home sections (/v2/site/{site}/security, device, group, scenario, history, data).
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class AppHomeRoutes implements StandInServer.Routes {

    private final State mState;
    /** The protection level of each app site; a site not set yet is disarmed. */
    private final Map<String, String> mSecurity = new HashMap<>();

    AppHomeRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        boolean get = call.is("GET", "/v2/site/*/security");
        if (!get && !call.is("POST", "/v2/site/*/security/set/*")) {
            return null;
        }
        String site = call.segments[2];
        synchronized (mState) {
            if (!call.user().appSites.containsKey(site)) {
                return Call.error(404, "error.site_not_found");
            }
            if (!get) {
                if (!Arrays.asList("disarmed", "partial", "armed").contains(call.segments[5])) {
                    return Call.error(400, "error.bad_security_level");
                }
                mSecurity.put(site, call.segments[5]);
            }
            return Call.payload(J.obj("statusLabel", mSecurity.getOrDefault(site, "disarmed")));
        }
    }

    @Override
    public void reset() {
        synchronized (mState) {
            mSecurity.clear();
        }
    }
}
