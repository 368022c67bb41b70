// Stand-in for Google Play services' advertising id client
// (com.google.android.gms.ads.identifier): the ad adapters only check that it is present.
package com.google.android.gms.ads.identifier;

public class AdvertisingIdClient {
}
