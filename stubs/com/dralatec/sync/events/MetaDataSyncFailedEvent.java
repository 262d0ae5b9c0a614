package com.dralatec.sync.events;

import com.dralatec.ErrorCode;

/** Stand-in for the game server's client library: a bus event. */
public class MetaDataSyncFailedEvent {
    public final ErrorCode ErrorCode;
    public final String ErrorMessage;

    public MetaDataSyncFailedEvent(ErrorCode errorCode, String errorMessage) {
        this.ErrorCode = errorCode;
        this.ErrorMessage = errorMessage;
    }
}
