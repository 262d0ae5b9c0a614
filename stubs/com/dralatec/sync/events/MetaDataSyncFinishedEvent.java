package com.dralatec.sync.events;

import java.util.List;

/** Stand-in for the game server's client library: a bus event. */
public class MetaDataSyncFinishedEvent {
    public final List<String> MetaDataChangedComponents;

    public MetaDataSyncFinishedEvent(List<String> metaDataChangedComponents) {
        this.MetaDataChangedComponents = metaDataChangedComponents;
    }
}
