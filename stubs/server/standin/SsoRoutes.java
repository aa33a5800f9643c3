/*
 * Part of the stand-in server (see StandInServer): the vendor's single sign-on,
 * https://sso.vendor.example/oauth.
 */
package standin;

import okhttp3.mockwebserver.MockResponse;

final class SsoRoutes implements StandInServer.Routes {

    private final State mState;

    SsoRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        if (call.is("POST", "/oauth/oauth/v2/token")) {
            return token(call);
        }
        return null;
    }

    private MockResponse token(Call call) {
        if (isEmpty(call.param("client_id")) || isEmpty(call.param("client_secret"))) {
            return Call.error(400, "invalid_client");
        }
        String grant = String.valueOf(call.param("grant_type"));
        State.Token token;
        switch (grant) {
            case "password":
                token = mState.login(call.param("username"), call.param("password"));
                break;
            case "refresh_token":
                token = mState.refresh(call.param("refresh_token"));
                break;
            case "authorization_code":
                token = mState.redeemCode(call.param("code"));
                break;
            default:
                return Call.error(400, "unsupported_grant_type");
        }
        return token == null ? Call.error(400, "invalid_grant") : Call.ok(token.toJson());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
