/*
 * Wraps the NativeManager passed in, exposed as a public field.
 */
package ir.tapsell.plus;

/**
 * Holds the native ad template made by TapsellPlus.createAdHolder, to show a native ad into.
 */
public class AdHolder {
    public NativeManager nativeManager;

    public AdHolder(NativeManager nativeManager) {
        this.nativeManager = nativeManager;
    }
}
