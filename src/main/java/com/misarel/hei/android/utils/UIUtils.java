/*
 * Shows and hides a single non-cancelable loading dialog kept in a static field.
 */
package com.misarel.hei.android.utils;

import android.app.Activity;
import android.app.Dialog;

import com.misarel.hei.base.utils.R;

/**
 * One loading dialog at a time. Both methods may be called from any thread.
 */
public class UIUtils {
    /**
     * The field is read and written only inside runOnUiThread, so the check-and-set in show and
     * the dismiss in hide cannot interleave.
     */
    private static Dialog loadingDialog;

    public static void showLoadingDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show while a dialog is up is ignored, so a single hide always clears
                // the screen; a finishing activity gets no dialog.
                if (loadingDialog != null || activity.isFinishing()) {
                    return;
                }
                loadingDialog = new Dialog(activity);
                loadingDialog.setContentView(R.layout.misarel_view_loading);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public static void hideLoadingDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    // Clearing the field lets the next show create a new dialog, possibly on
                    // another activity.
                    loadingDialog = null;
                }
            }
        });
    }
}
