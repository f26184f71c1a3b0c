/*
 * Shows the fourth tutorial page by inflating a fixed layout, with no logic of its own.
 */
package com.calviza.kumwellactivation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calviza.kumwellactivation.R;

public class Tutorial04Fragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public Tutorial04Fragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial04, container, false);
    }
}
