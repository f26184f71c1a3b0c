// Stand-in for Google Maps' UiSettings (not the real library): only stores the switches.
package com.google.android.gms.maps;

/**
 * Only switches are stored here, and they all start false, while the real map starts with gestures
 * and compass enabled.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled;
    private boolean scrollGesturesEnabled;
    private boolean zoomGesturesEnabled;
    private boolean tiltGesturesEnabled;
    private boolean rotateGesturesEnabled;
    private boolean compassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
