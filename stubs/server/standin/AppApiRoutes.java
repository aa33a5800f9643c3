/*
 * Part of the stand-in server (see StandInServer): the app's REST API, https://api.galtalor.me
 * (/oauth2/… and /v2/…). Answers are {"status":"OK","payload":{…}}, lists as payload.items.
 */
package standin;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;

final class AppApiRoutes implements StandInServer.Routes {

    private final State mState;

    AppApiRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("POST", "/oauth2/token")) {
            return token(call);
        }
        State.User user = call.user();
        if (call.is("GET", "/v2/client/site/items")) {
            synchronized (mState) {
                return Call.items(new ArrayList<>(user.appSites.values()));
            }
        }
        return null;
    }

    /** Bad credentials answer 400, never 401, which would start the app's refresh. */
    private MockResponse token(Call call) {
        State.Token token;
        if ("password".equals(call.param("grant_type"))) {
            token = mState.login(call.param("username"), call.param("password"));
        } else if ("refresh_token".equals(call.param("grant_type"))) {
            token = mState.refresh(call.param("refresh_token"));
        } else {
            return Call.json(400, J.obj("error", "unsupported_grant_type"));
        }
        return token == null ? Call.json(400, J.obj("error", "invalid_grant")) : Call.ok(token.toJson());
    }
}
