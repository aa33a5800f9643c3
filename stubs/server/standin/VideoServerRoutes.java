/*
 * Part of the stand-in server (see StandInServer): the vendor's video server, https://video.vendor.example (/site/…).
 */
package standin;

import okhttp3.mockwebserver.MockResponse;

final class VideoServerRoutes implements StandInServer.Routes {

    private final State mState;

    VideoServerRoutes(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        return null;
    }
}
