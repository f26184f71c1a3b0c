/*
 * Shows the first tutorial page by inflating a fixed layout, with no logic of its own.
 */
package com.calviza.kumwellactivation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calviza.kumwellactivation.R;

public class Tutorial01Fragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * restart.
     */
    public Tutorial01Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial01, container, false);
    }
}
