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
        if (call.is("GET", "/oauth/oauth/v2/auth")) {
            return signInPage(call.query("redirect_uri"));
        }
        if (call.is("POST", "/oauth/oauth/v2/auth")) {
            return signIn(call);
        }
        return null;
    }

    /** The sign-in page of the authorization-code grant: a form posted back here. */
    private static MockResponse signInPage(String redirectUri) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                "<html><body><form method=\"post\" action=\"/oauth/oauth/v2/auth\">"
                        + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirectUri + "\"/>"
                        + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                        + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>");
    }

    /** Sends the browser back to the redirect URI with a code for a known user, else an error. */
    private MockResponse signIn(Call call) {
        String redirectUri = call.param("redirect_uri");
        if (isEmpty(redirectUri)) {
            return Call.error(400, "invalid_request");
        }
        // The redirect carries no state parameter, unlike an OAuth 2.0 server, which returns the
        // state that the client sent.
        String result = !mState.isPassword(call.param("username"), call.param("password"))
                ? "error=access_denied"
                : "code=" + mState.issueCode(call.param("username"));
        return new MockResponse().setResponseCode(302)
                .setHeader("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + result);
    }

    private MockResponse token(Call call) {
        // Any non-empty client id and secret pass here, unlike an OAuth 2.0 server, which checks
        // them against a registered client.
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
