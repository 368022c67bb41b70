// Stand-in for the AdColony ad SDK's entry point under its plain name (com.adcolony.sdk): the
// adapters only check that it is present; their calls go to the stand-in in d.b.a.
package com.adcolony.sdk;

/**
 * Empty here, unlike the AdColony SDK class, which has static configure methods.
 */
public class AdColony {
}
