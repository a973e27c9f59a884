// Stand-in for Google Play services' Api (location service stand-in): names an API a client is built with.
package com.google.android.gms.common.api;

public final class Api {
}
