/*
 * Part of the stand-in server (see StandInServer): the app's REST API, the cameras and their library (/v2/site/{site}/device/camera, library).
 */
package standin;

import okhttp3.mockwebserver.MockResponse;

final class AppCameraRoutes implements StandInServer.Routes {

    private final State mState;

    AppCameraRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        return null;
    }
}
