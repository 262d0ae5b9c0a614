package com.dralatec;

/** Stand-in for the game server's client library: the error codes its failure events carry. */
public enum ErrorCode {
    GENERAL(0), SERVER(1), NETWORK(2);

    private final int mValue;

    ErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
