package ir.tapsell.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import ads.core.LoadCallback;

/**
 * The GDPR consent dialog: accepting calls onLoaded, declining calls onFailed.
 */
public class b_2 extends DialogFragment {

    public LoadCallback callback;

    public void a(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("تبلیغات شخصی‌سازی‌شده")
                .setMessage("آیا اجازه می‌دهید شبکه‌های تبلیغاتی از اطلاعات دستگاه شما برای نمایش تبلیغات متناسب با شما استفاده کنند؟")
                .setPositiveButton("قبول", (dialog, which) -> {
                    if (callback != null) callback.onLoaded();
                })
                .setNegativeButton("نمی‌پذیرم", (dialog, which) -> {
                    if (callback != null) callback.onFailed();
                })
                .create();
    }
}
