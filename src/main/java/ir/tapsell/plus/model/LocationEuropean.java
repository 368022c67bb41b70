/*
 * Single-field JSON answer; a missing field reads as false.
 */
package ir.tapsell.plus.model;

/**
 * Answer of the EU-location query: true when the device is in the EU.
 */
public class LocationEuropean {
    public boolean result;
}
