// Stand-in for Google Play services' ConnectionResult (not the real library): the stand-in client never fails,
// so this only carries the type.
package com.google.android.gms.common;

public class ConnectionResult {
}
