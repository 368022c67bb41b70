package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CityRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CityRepository repository = new CityRepository();

    @Test
    public void installedDataFileListsEachProvincesCitiesWithCoordinates() throws Exception {
        repository.installDatabase(context);

        ArrayList<PlaceResult> tehran = repository.getCities(context, 1);
        assertEquals("تهران", tehran.get(0).getAddress());
        assertEquals("35.69", tehran.get(0).getLat());
        assertEquals("51.42", tehran.get(0).getLng());
        assertEquals("اصفهان", repository.getCities(context, 2).get(0).getAddress());
    }

    @Test
    public void addedCityIsSavedUnderItsKeyWithItsName() {
        assertFalse(repository.isCitySaved(context, "35.69and51.42"));
        repository.addCity(context, "35.69and51.42", "Tehran, Iran");

        assertTrue(repository.isCitySaved(context, "35.69and51.42"));
        assertEquals("Tehran, Iran", repository.getCityTitle(context, "35.69and51.42"));
        assertEquals("35.69and51.42", new CityListReader().getCities(context).get(0));
    }

    @Test
    public void savedAlertTopicsAreListedWithTheirProvinceName() throws Exception {
        repository.installDatabase(context);
        repository.saveState(context, "eq_state_1");
        repository.saveState(context, "eq_state_38");

        ArrayList<ForecastItem> items = repository.loadForecastItems(context);
        assertEquals("تهران", items.get(0).title);
        assertEquals("eq_state_38", items.get(1).title);
    }
}
