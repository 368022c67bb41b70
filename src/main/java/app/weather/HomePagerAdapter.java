/*
 * Supplies the two pages of the home pager: position 0 is a new ForecastFragment and position 1 a
 * new ChartFragment, neither with a title.
 */
package app.weather;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ForecastFragment();
            case 1:
                return new ChartFragment();
        }
        // Reached only for positions other than 0 and 1. getCount returning 2 keeps the pager from
        // asking for them.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
