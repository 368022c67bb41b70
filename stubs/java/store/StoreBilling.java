// Stand-in for the app store's in-app billing service, which is not rebuilt here: a purchase is answered on the
// main looper, and the answer is always "not paid"; only a test's own call may make it answer "paid".
package store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class StoreBilling {
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static boolean paidForTest;

    private StoreBilling() {
    }

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPurchaseFinished(sku, paid);
            }
        });
    }
}
