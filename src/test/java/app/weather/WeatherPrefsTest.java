package app.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WeatherPrefs prefs = new WeatherPrefs();

    @Test
    public void prefIntsAndServerSettingsShareOneStore() {
        prefs.setPrefInt(context, "v2_tapsell_activation", 1);

        assertEquals(1, prefs.getIntSetting(context, "v2_tapsell_activation"));
        assertEquals(1, prefs.getPrefInt(context, "v2_tapsell_activation"));
    }

    @Test
    public void missingTimezoneAndColoursFallBackToUsableValues() {
        prefs.setTimezone(context, "Asia/Tokyo");
        prefs.setTimezone(context, new WeatherParser().fetchTimezone(context, "0"));

        assertEquals("Asia/Tokyo", prefs.getCurrentTimezone(context));
        assertEquals(Color.WHITE, Color.parseColor(prefs.getStringSetting(context, "v2_tapsell_back_color_1")));
        Color.parseColor(prefs.getStringSetting(context, "v2_tapsell_title_color_1"));
    }
}
