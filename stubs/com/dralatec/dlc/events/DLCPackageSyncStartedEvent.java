package com.dralatec.dlc.events;

/** Stand-in for the game server's client library: a bus event. */
public class DLCPackageSyncStartedEvent {
    public final String PackageId;

    public DLCPackageSyncStartedEvent(String packageId) {
        this.PackageId = packageId;
    }
}
