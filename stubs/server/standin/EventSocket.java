/*
 * Part of the stand-in server (see StandInServer): the vendor's websocket, wss://websocket.vendor.example/events/websocket.
 */
package standin;

import okhttp3.mockwebserver.MockResponse;

final class EventSocket implements StandInServer.Routes {

    private final State mState;

    EventSocket(State state) {
        mState = state;
    }

    @Override
    public MockResponse handle(Call call) {
        return null;
    }
}
