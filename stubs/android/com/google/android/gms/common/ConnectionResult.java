// Stand-in for Google Play services' ConnectionResult (location service stand-in): the stand-in client
// always connects, so no result is ever made; the type is only what OnConnectionFailedListener takes.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
