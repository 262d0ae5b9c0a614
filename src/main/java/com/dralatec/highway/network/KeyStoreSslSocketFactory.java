/*
 * Lets the Apache HTTP client open https connections that check the server against the
 * certificates of a keystore chosen by the caller.
 */
package com.dralatec.highway.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSL socket factory which trusts the certificates of the given keystore, and those alone.
 */
public class KeyStoreSslSocketFactory extends SSLSocketFactory {

    /**
     * Passes the keystore to the Apache SSLSocketFactory as its trust store; a failure to build
     * the SSL setup surfaces as GeneralSecurityException.
     */
    public KeyStoreSslSocketFactory(KeyStore trusted) throws GeneralSecurityException {
        super(trusted);
    }
}
