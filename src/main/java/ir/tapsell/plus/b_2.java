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
                .setTitle("Personalised ads")
                .setMessage("May the ad networks use your device data to show ads that suit you?")
                .setPositiveButton("Accept", (dialog, which) -> {
                    if (callback != null) callback.onLoaded();
                })
                .setNegativeButton("Decline", (dialog, which) -> {
                    if (callback != null) callback.onFailed();
                })
                .create();
    }
}
