package app.weather;

import androidx.fragment.app.Fragment;

import c.l.a.g_2;
import c.l.a.j_2;

public class HomePagerAdapter extends j_2 {

    public HomePagerAdapter(g_2 fm) {
        super(fm);
    }

    @Override
    public Fragment c(int position) {
        switch (position) {
            case 0:
                return new ForecastFragment();
            case 1:
                return new ChartFragment();
        }
        return null;
    }

    @Override
    public int a() {
        // Fixed at 2, matching the positions handled above.
        return 2;
    }

    @Override
    public CharSequence a(int position) {
        return null;
    }
}
