package com.dralatec.dlc.events;

/** Stand-in for the game server's client library: a bus event. */
public class DLCPackageSyncFinishedEvent {
    public final String PackageId;

    public DLCPackageSyncFinishedEvent(String packageId) {
        this.PackageId = packageId;
    }
}
