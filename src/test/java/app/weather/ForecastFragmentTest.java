package app.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ForecastFragmentTest {

    public static class Host extends FragmentActivity implements ForecastFragment.FragmentListener {
    }

    @Test
    public void alertTabListsTheSubscribedProvinces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new CityRepository().installDatabase(context);
        new CityRepository().saveState(context, "eq_state_2");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ForecastFragment fragment = new ForecastFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        for (long end = System.currentTimeMillis() + 10000;
             fragment.listView.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        TextView row = (TextView) fragment.listView.getAdapter().getView(0, null, fragment.listView);
        assertEquals("اصفهان", row.getText().toString());
    }
}
