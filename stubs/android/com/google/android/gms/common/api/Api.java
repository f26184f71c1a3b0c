// Stand-in for Google Play services' Api token (not the real library): only names an API for Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
