// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.assist;

/** Requests that covers send to the video view's event handler. */
public interface InterEvent {
    int CODE_REQUEST_PAUSE = -66001;
    int CODE_REQUEST_RESUME = -66003;
    int CODE_REQUEST_STOP = -66007;
    int CODE_REQUEST_RETRY = -66009;
}
