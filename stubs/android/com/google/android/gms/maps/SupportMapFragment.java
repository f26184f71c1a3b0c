// Stand-in for Google Maps' SupportMapFragment (not the real library): shows a plain light panel and owns
// one GoogleMap. getMap() is a read-back helper for tests.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.handTo(callback);
    }

    public GoogleMap getMap() {
        return map;
    }
}
