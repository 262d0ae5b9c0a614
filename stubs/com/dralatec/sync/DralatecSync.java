package com.dralatec.sync;

/** Stand-in for the game server's client library: the sync module, which holds the conflict resolver. */
public class DralatecSync {
    private static final DralatecSync INSTANCE = new DralatecSync();

    public IStateConflictResolver StateConflictResolver;

    public static DralatecSync getInstance() {
        return INSTANCE;
    }
}
