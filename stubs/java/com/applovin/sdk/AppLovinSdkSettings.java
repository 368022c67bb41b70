// Stand-in for the AppLovin ad SDK: the SDK settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
