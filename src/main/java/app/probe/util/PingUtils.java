/*
 * Runs the system ping command for a host and returns the whole-millisecond part of the average
 * round-trip time from its summary line. It returns -1 when no summary is found or anything fails.
 */
package app.probe.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtils {

    // uses the local ping utility and parses the average ping time from its summary
    public static int pingAverage(String hostname, int count, int timeout, double interval) {

        try {

            String[] pingCommand = {"ping", "-c", String.valueOf(count), "-i", String.valueOf(interval), "-w", String.valueOf(timeout), hostname};
            Process pingProcess = Runtime.getRuntime().exec(pingCommand);
            int processCheckTimeout = 0;

            // exitValue throws while the process is still running, so this polls once a second;
            // with timeout 5 it checks at counts 0 through 5, about 6 s at most.
            while (processCheckTimeout <= timeout) {
                try {
                    pingProcess.exitValue();
                    break;
                } catch (Throwable e) {
                    NetworkUtils.sleep(1000);
                }
                processCheckTimeout++;
            }

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(pingProcess.getInputStream()));

            // For 'min/avg/max/mdev = 10.123/12.456/15.789/1.2 ms' the first match is '/12.456/',
            // so 12 is returned.
            Pattern pingTimePattern = Pattern.compile("/(\\d+)\\.\\d+/"); // integer part of avg in the min/avg/max summary

            String line = "";
            while ((line = reader.readLine()) != null) {

                Matcher pingTimeMatcher = pingTimePattern.matcher(line);
                if (pingTimeMatcher.find()) {
                    int ping = Integer.parseInt(pingTimeMatcher.group(1));
                    pingProcess.destroy();
                    return ping;
                }

            }
            reader.close();
            pingProcess.destroy();

        } catch (Exception e) {
        }

        return -1;
    }

}
