/*
 * Static tables: two gateway URLs, three speed bands as {low, high} pairs, three timeouts in
 * milliseconds and three retry counts; ValbeLor assigns gatewayUrls to its MeasureConfig.
 */
package app.valbelor;

public final class TracerConfig {
  /** Gateway URLs */
  public static final String[] gatewayUrls = {
    "https://gateway.example/",
    "http://gateway.example/"
  };
  public static final int[][] speedBands = {
          {0, 30},
          {30, 60},
          {60, 1000}
  };
  
  public static final int[] timeoutsMs = {
    10000,
    30000,
    60000
  };
  
  public static final int[] retryCounts = {
    2,
    5,
    7
  };
}
