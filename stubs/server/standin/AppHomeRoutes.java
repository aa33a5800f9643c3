/*
 * Part of the stand-in server (see StandInServer): the app's REST API, the Home sections (/v2/site/{site}/security, device, group, scenario, history, data).
 */
package standin;

import okhttp3.mockwebserver.MockResponse;

final class AppHomeRoutes implements StandInServer.Routes {

    private final State mState;

    AppHomeRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        return null;
    }
}
