/*
 * Consent status values that GdprManager.getGdprStatus returns.
 */
package ir.tapsell.plus.model;

public enum GdprEnum {
    UNKNOWN_LOCATION, OUTSIDE_EU, UNKNOWN_USER_CONSENT, USER_APPROVED, USER_DECLINE
}
