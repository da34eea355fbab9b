/*
 * Shows a popup with a transparent background and one action button, and reports both its display
 * and the button tap to Firebase Analytics, tagging each event with the stored language. Tapping
 * the button records in shared preferences that the popup was shown, closes an optional parent
 * dialog, notifies an optional listener and then closes itself. The same preference flag is also
 * written whenever a dismiss listener is registered.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import violin.learning.lessons.beginners.R;

public class AdsPopupDialog extends Dialog {
    Activity activity;
    int minWidth;
    ParentDialog.DismissListener dismissListener=null;
    ParentDialog parentDialog=null;
    /**
     * The listener and the parent may be null; the click handler checks each one before use.
     */
    public AdsPopupDialog(Context context,Activity activity,int minWidth,ParentDialog.DismissListener dismissListener,ParentDialog parentDialog) {
        super(context);
        this.activity = activity;
        this.minWidth=minWidth;
        if(dismissListener!=null){
            this.dismissListener=dismissListener;
        }
        if(parentDialog!=null){
            this.parentDialog=parentDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Full screen width and content height, while the inner layout gets its own minimum width
        // below.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_ads);
        try{
            LinearLayout ll=findViewById(R.id.mainLayoutDialog);
            // Keeps 120 px of margin: a minWidth of 1080 gives the layout a minimum width of 960.
            ll.setMinimumWidth(minWidth-120);
        }catch(Exception ex){ex.printStackTrace();}

        try{
                Bundle params = new Bundle();
                SharedPreferences prefs=getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                // The language comes from the languageset preference and defaults to en when
                // unset.
                params.putString("language",prefs.getString("languageset","en"));
                FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", params);
        }catch(Exception ex){ex.printStackTrace();}

        Button button=findViewById(R.id.buttonAction);

button.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        try{
            SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putBoolean("adsFinishPopupShown", true).apply();

            // The parent is dismissed before the listener is told, and this dialog is closed
            // afterwards outside the try, so it closes even if those steps throw.
            if (parentDialog != null) {
                parentDialog.dismiss();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }catch (Exception ex){ex.printStackTrace();}
        AdsPopupDialog.this.dismiss();
        try{
            Bundle params = new Bundle();
            SharedPreferences prefs=getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            params.putString("language",prefs.getString("languageset","en"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", params);
        }catch(Exception ex){ex.printStackTrace();}
    }
});
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Writes the flag when a listener is registered, not when the dialog is dismissed, so
        // registering alone marks the popup as shown.
        try {
            SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putBoolean("adsFinishPopupShown", true).apply();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
