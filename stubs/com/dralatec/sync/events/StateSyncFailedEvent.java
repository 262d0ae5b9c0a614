package com.dralatec.sync.events;

import com.dralatec.ErrorCode;

/** Stand-in for the game server's client library: a bus event. */
public class StateSyncFailedEvent {
    public final ErrorCode ErrorCode;
    public final String ErrorMessage;

    public StateSyncFailedEvent(ErrorCode errorCode, String errorMessage) {
        this.ErrorCode = errorCode;
        this.ErrorMessage = errorMessage;
    }
}
