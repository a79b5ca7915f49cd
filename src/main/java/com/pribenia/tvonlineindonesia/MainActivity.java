/*
 * Shows a pager of category tabs titled from the tab_titles string array, making one
 * PlaceholderFragment per title with its 1-based number. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, and the other made tabs
 * stop at started.
 */
package com.pribenia.tvonlineindonesia;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pribenia.tvonlineindonesia.ui.main.PlaceholderFragment;

/**
 * One tab a category, each a PlaceholderFragment numbered from 1.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it made in the fragment manager under a tag
        // built from the pager id and the position, so getItem runs only for a position not yet
        // made.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 becomes 1, so the numbers run from 1 to titles.length.
                return PlaceholderFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
