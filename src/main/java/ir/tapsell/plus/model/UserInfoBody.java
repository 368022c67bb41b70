/*
 * Flat JSON body of device, OS and app details; numeric fields default to zero and strings to null
 * when they are not set.
 */
package ir.tapsell.plus.model;

/**
 * Device and app facts sent with the network list request.
 */
public class UserInfoBody {
    public String deviceOs;
    public String developmentPlatform;
    public int appVersionCode;
    public String appVersionName;
    public String deviceManufacturer;
    public String deviceBrand;
    public String deviceModel;
    public String packageName;
    public String deviceLanguage;
    public int deviceOsVersion;
    public String androidId;
}
