package com.dralatec.dlc.events;

import com.dralatec.ErrorCode;

/** Stand-in for the game server's client library: a bus event. */
public class DLCPackageSyncFailedEvent {
    public final String PackageId;
    public final ErrorCode ErrorCode;
    public final String ErrorMessage;

    public DLCPackageSyncFailedEvent(String packageId, ErrorCode errorCode, String errorMessage) {
        this.PackageId = packageId;
        this.ErrorCode = errorCode;
        this.ErrorMessage = errorMessage;
    }
}
