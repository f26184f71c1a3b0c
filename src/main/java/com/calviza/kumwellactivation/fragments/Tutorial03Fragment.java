/*
 * Shows the third tutorial page by inflating a fixed layout, with no logic of its own.
 */
package com.calviza.kumwellactivation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calviza.kumwellactivation.R;

public class Tutorial03Fragment extends Fragment {

    public Tutorial03Fragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot, so the host container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_mtutorial03 , container, false);
    }
}
