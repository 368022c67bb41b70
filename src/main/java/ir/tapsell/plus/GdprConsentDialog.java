/*
 * Shows a two-button consent dialog and forwards the user's choice to the ConsentChoiceCallback
 * that was set. The buttons read the field only when clicked, so the callback may also be set
 * after the dialog is created.
 */
package ir.tapsell.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import ads.core.ConsentChoiceCallback;

/**
 * The GDPR consent dialog: accepting calls onAccepted, declining calls onDeclined.
 */
public class GdprConsentDialog extends DialogFragment {

    public ConsentChoiceCallback callback;

    public void setCallback(ConsentChoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back presses and outside taps do not close it; it ends only through
        // one of the two buttons.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("تبلیغات شخصی‌سازی‌شده")
                .setMessage("آیا اجازه می‌دهید شبکه‌های تبلیغاتی از اطلاعات دستگاه شما برای نمایش تبلیغات متناسب با شما استفاده کنند؟")
                .setPositiveButton("قبول", (dialog, which) -> {
                    // With no callback set, either button just closes the dialog.
                    if (callback != null) callback.onAccepted();
                })
                .setNegativeButton("نمی‌پذیرم", (dialog, which) -> {
                    if (callback != null) callback.onDeclined();
                })
                .create();
    }
}
