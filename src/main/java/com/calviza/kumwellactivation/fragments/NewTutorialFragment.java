/*
 * Shows the seven tutorial pages in a ViewPager. A nested pager adapter maps positions 0 to 6 to a
 * new page fragment of the matching number, and the pager asks for a page only when that page is
 * first needed.
 */
package com.calviza.kumwellactivation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calviza.kumwellactivation.R;

/**
 * Swipeable tutorial: the seven tutorial pages in a ViewPager.
 */
public class NewTutorialFragment extends Fragment {
    private View rootView;
    private ViewPager view_pager;

    /**
     * An empty public constructor lets the system recreate this fragment after the process has
     * been restarted.
     */
    public NewTutorialFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_tutorial, container, false);
        initInstances();
        return rootView;
    }

    private void initInstances() {
        view_pager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The child fragment manager makes the page fragments belong to this fragment, so their
        // lifecycle follows it.
        view_pager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
    }

    /**
     * Static, so the adapter keeps no reference to the enclosing fragment.
     */
    private static class TutorialPagerAdapter extends FragmentPagerAdapter {

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Tutorial01Fragment();
                case 1:
                    return new Tutorial02Fragment();
                case 2:
                    return new Tutorial03Fragment();
                case 3:
                    return new Tutorial04Fragment();
                case 4:
                    return new Tutorial05Fragment();
                case 5:
                    return new Tutorial06Fragment();
                // The default case serves position 6; no higher position is asked for while
                // getCount returns 7.
                default:
                    return new Tutorial07Fragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the switch above: cases 0 to 5 plus the default for 6. A larger number
            // would repeat the last page.
            return 7;
        }
    }
}
