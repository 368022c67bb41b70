package app.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertersTest {
    private final Analytics converter = new Analytics();

    @Test
    public void storedFahrenheitAndMphAreShownRoundedInTheChosenUnit() {
        assertEquals(100, converter.toCelsius("212", null));
        assertEquals(-18, converter.toCelsius("0", null));
        assertEquals(72, converter.toFahrenheit("71.6", null));
        assertEquals(16, converter.toKmh("10"));
        assertEquals(10, converter.toMph("9.5"));
        assertEquals("تهران", converter.formatTitle("تهران، استان تهران، ایران"));
        assertEquals("Shiraz", converter.formatPlaceName("Shiraz, Fars Province, Iran"));
    }

    @Test
    public void persianDateTurnsAtNowruz() {
        assertEquals(30, DateUtils.getDay("2025/03/20"));
        assertEquals("اسفند", DateUtils.getMonthName("2025/03/20"));
        assertEquals("1403", DateUtils.getYear("2025/03/20"));
        assertEquals(1, DateUtils.getDay("2025/03/21"));
        assertEquals("فروردین", DateUtils.getMonthName("2025/03/21"));
        assertEquals("1404", DateUtils.getYear("2025/03/21"));
        assertEquals("جمعه", DateUtils.getDayName("2025/03/21"));
        assertEquals("آذر", DateUtils.getMonthName("2026/12/15"));
    }
}
