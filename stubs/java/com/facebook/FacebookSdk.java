// Stand-in for the Facebook SDK core (com.facebook): the ad adapters only check that it is present.
package com.facebook;

public class FacebookSdk {
}
