package app.valbelor;

import com.obletia.smartposition.SmartLocation;

import app.netmonitor.TrafficSampler;

/**
 * ValbeLor forwards each callback only while its listener field is non-null.
 */
public interface TraceListener {
  public void onLocation(SmartLocation loc);
  public void onEvent(TraceEvent ev);
  public void onDownloadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample);
  public void onUploadRates(long userRate, long channelRate, long peakRate, TrafficSampler.Sample sample);
}
