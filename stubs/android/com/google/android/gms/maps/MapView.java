// Stand-in for Google Maps' MapView (not the real library): a plain light panel that owns one GoogleMap.
// getMap() is a read-back helper for tests.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
    }

    /**
     * These lifecycle calls do nothing here; Google Maps' MapView needs them forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.handTo(callback);
    }

    public GoogleMap getMap() {
        return map;
    }
}
