/*
 * Flat record of an error message plus the device, OS, SDK and host-app facts sent with it;
 * appVersionCode is a long, unlike the int codes beside it.
 */
package ir.tapsell.plus.model;

/**
 * Body of the SDK error log.
 */
public class ErrorReportModel {
    public String message;
    public String errorType;
    public String manufacturer;
    public String model;
    public String brand;
    public String fingerPrint;
    public int osSdkVersion;
    public String sdkVersionName;
    public int sdkVersionCode;
    public String sdkPluginVersion;
    public String sdkBuildType;
    public String sdkPlatform;
    public String appPackageName;
    public long appVersionCode;
    public String appVersion;
    public int appTargetSdkVersion;
}
