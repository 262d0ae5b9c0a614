package com.dralatec.sync.events;

import java.util.List;

/** Stand-in for the game server's client library: a bus event. */
public class StateSyncFinishedEvent {
    public final List<String> StateChangedComponents;
    public final List<String> StateChangeFailedComponents;

    public StateSyncFinishedEvent(List<String> stateChangedComponents, List<String> stateChangeFailedComponents) {
        this.StateChangedComponents = stateChangedComponents;
        this.StateChangeFailedComponents = stateChangeFailedComponents;
    }
}
