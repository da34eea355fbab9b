/*
 * Serves as a launch screen. It clears the stored current-course preferences and applies the saved
 * language and premium theme before inflating a branded splash layout. A background thread waits
 * one second, launches MainActivity with any "link" extra it received, and then starts a timer
 * that finishes the splash two seconds later. A separate storage-permission loop pairs
 * showPermissionDialog with onRequestPermissionsResult under request code 224, using
 * permissionAttempts to decide whether to ask again. The shared state consists of deepLink,
 * written in onCreate and read by the thread, splashThread, and the attempts counter.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import violin.learning.lessons.beginners.R;

public class SplashScreen extends Activity {

    /**
     * Incremented each time the permission dialog is scheduled; onRequestPermissionsResult re-asks
     * only once this reaches two.
     */
    int permissionAttempts=0;
    Thread splashThread;
    /**
     * Empty means no link to forward; it only changes when the launching intent carries a "link"
     * extra.
     */
    String deepLink="";
    /**
     * This single storage permission is both checked by hasPermissions and requested with code
     * 224.
     */
    String[] requiredPermissions=new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Returns the device's top preferred locale, or null when reading the locale list throws, in
     * which case applyLocale leaves resources untouched.
     */
    private  Locale firstLocale(Configuration cfg) {
        try{
            LocaleList list = cfg.getLocales();
            return list.get(0);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns false at the first permission that is not granted, so with two permissions and the
     * second denied it checks both and returns false. A null context, a null array, an empty array
     * or an exception all yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        try {
            if (context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Switches only when the device's first locale is English and differs from locale. For example,
     * en-US with a saved "fr" switches to French, while a device set to "de" keeps German.
     */
    public void applyLocale(Context context, Locale locale) {
        try {
            Resources res = context.getResources();
            Configuration cfg = res.getConfiguration();
            Locale deviceLocale=firstLocale(cfg);
            // Comparing getLanguage means any English variant, such as en-US or en-GB, qualifies
            // as English here.
            if(deviceLocale!=null && !deviceLocale.equals(locale) && deviceLocale.getLanguage().equals(new Locale("en").getLanguage()) ) {
                Locale.setDefault(locale);
                Configuration newConfig = new Configuration(cfg);
                newConfig.setLocale(locale);
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * A new Typeface is loaded from assets on every call; onCreate calls this twice.
     */
    public Typeface getAppTypeface(Context c)
    {
        return Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
    }


    void showPermissionDialog()
    {
        try {
            // The counter rises before the dialog is shown, so the second call leaves it at 2,
            // which is the threshold used in onRequestPermissionsResult.
            permissionAttempts++;

            // Waits about 800 ms before showing the dialog; onTick is left empty because only the
            // finish matters.
            new CountDownTimer(800, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        // The dialog cannot be dismissed by back or outside taps, so OK is the
                        // only way out; it requests the permission with code 224, which is handled
                        // in onRequestPermissionsResult.
                        new AlertDialog.Builder(SplashScreen.this).setCancelable(false).setMessage(R.string.promt_permissions2)
                                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, 224);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create().show();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // The theme must be set before super.onCreate and setContentView, or the inflated
            // layout would use the default theme.
            if( getSharedPreferences(getPackageName(),0).getBoolean("premiumapp",false))setTheme(R.style.Base_Theme_JuneDesignPremium);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        try{
            Log.d("afawefaw","id: "+"dietListJson_"+getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("currentCourseId",""));
            Log.d("afawefaw","dietListJson_ : "+getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("dietListJson_"+getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("currentCourseId",""),""));
            // This has to run before currentCourseId is removed two lines below, because the key
            // name is built from it. With no stored id, it removes the key "dietListJson_" itself.
            getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().remove("dietListJson_"+getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("currentCourseId","")).apply();
            // Together these removals ensure no course selection from an earlier session survives
            // into the new launch.
            getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().remove("currentCourseName").apply();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        //checking language
        try{
            // Defaults to "en", and English skips applyLocale entirely; for example, a saved "fr"
            // builds Locale("fr") and tries to apply it.
            String lang=getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).getString("languageset",  "en");
            Locale locale = new Locale(lang);
            if(!lang.equals("en"))
                applyLocale(SplashScreen.this,locale);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // The locale and theme are already in place here, so the layout set below resolves its
        // resources with them.
        super.onCreate(savedInstanceState);

        // The no-title request must come before setContentView, since Android rejects window
        // features once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        try{
            if( getSharedPreferences(getPackageName(),0).getBoolean("premiumapp",false))
            {
                // Premium mode recolours the root layout and replaces the label text with
                // "PREMIUM".
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
                TextView splash_txt = (TextView) findViewById(R.id.textView3);
                splash_txt.setText("PREMIUM");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        try{
            // The link is copied into deepLink here, before the thread that reads it is created.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            TextView splash_txt = (TextView) findViewById(R.id.textView3);
            TextView splash_txt2 = (TextView) findViewById(R.id.textView);
            ImageView logo = (ImageView)findViewById(R.id.imageView4);
            ImageView splashImage = (ImageView) findViewById(R.id.imageView);
            // Both labels use the asset font; the launcher icon is shown and the large splash
            // image is hidden.
            splash_txt.setTypeface(getAppTypeface(getApplicationContext()));
            splash_txt2.setTypeface(getAppTypeface(getApplicationContext()));
            splash_txt.setVisibility(View.VISIBLE);
            logo.setImageResource(R.drawable.ic_launcher1);
            splashImage.setVisibility(View.GONE);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // The timer is built here but only started after MainActivity is launched, and it closes
        // the splash two seconds after that.
        CountDownTimer timer=new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The launch sits in finally, so MainActivity opens after the one-second sleep even if the
        // sleep is interrupted.
        splashThread = new Thread() {
            public void run() {
                try {

                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    Intent intent;
                    intent = new Intent(SplashScreen.this, MainActivity.class);
                    try {
                        // The extra is forwarded only when a link arrived, so MainActivity sees no
                        // "link" key otherwise.
                        if(!deepLink.isEmpty())intent.putExtra("link",deepLink);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity (intent);
                    try{
                        // Starting the timer after startActivity keeps the splash alive for
                        // roughly two seconds under MainActivity, about three seconds after the
                        // thread starts.
                        timer.start();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        };
        splashThread.start();

        try {
            // The flag is written as true on every launch, regardless of any earlier value.
            getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 224, the one used by showPermissionDialog, is handled; other codes return
        // without action.
        switch (requestCode) {
            case 224: {
                // If request is cancelled, the result arrays are empty.
                try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Both branches apply the same rule. If the permission is still missing and at
                    // least two dialogs have been shown, the dialog is scheduled again; otherwise
                    // start is called on splashThread. For example, a denial with
                    // permissionAttempts at 2 shows the dialog and raises the count to 3, while a
                    // count of 1 goes to the thread.
                    if(!hasPermissions(SplashScreen.this,requiredPermissions)&&permissionAttempts>=2)
                        showPermissionDialog();
                    else
                        splashThread.start();

                } else {
                    if(!hasPermissions(SplashScreen.this,requiredPermissions)&&permissionAttempts>=2)
                        showPermissionDialog();
                    else
                        splashThread.start();
                }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

}
