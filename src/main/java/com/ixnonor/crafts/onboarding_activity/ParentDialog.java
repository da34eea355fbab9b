package com.ixnonor.crafts.onboarding_activity;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that AdsPopupDialog dismisses together with itself.
 */
public class ParentDialog extends Dialog {
    public interface DismissListener {
        void onDismiss();
    }

    public ParentDialog(Context context) {
        super(context);
    }
}
