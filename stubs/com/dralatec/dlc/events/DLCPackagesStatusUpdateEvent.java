package com.dralatec.dlc.events;

import java.util.List;

/** Stand-in for the game server's client library: a bus event. */
public class DLCPackagesStatusUpdateEvent {
    public final boolean HasChanges;
    public final List<String> PackagesToSync;
    public final List<String> PackagesDeleted;

    public DLCPackagesStatusUpdateEvent(boolean hasChanges, List<String> packagesToSync, List<String> packagesDeleted) {
        this.HasChanges = hasChanges;
        this.PackagesToSync = packagesToSync;
        this.PackagesDeleted = packagesDeleted;
    }
}
