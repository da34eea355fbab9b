/*
 * Builds the settings screen: it inflates the layout, reads purchase, notification, theme and
 * language flags from the app's private SharedPreferences file named after the package, and wires
 * each card to an action. Premium status is the OR of four stored purchase flags. It hides the
 * Remove Ads arrow and unlocks the theme toggle. Most clicks start another activity and log a
 * Firebase Analytics event. The theme and notification cards write back to the same preferences
 * and update their value labels in place, and login or logout runs through a registered result
 * launcher whose result relabels the login card.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import violin.learning.lessons.beginners.R;

public class SettingsFragment extends Fragment {

    View rootView;
    /**
     * Shared preferences file named after the package name; every flag this screen reads or writes
     * lives here, including the purchase flags, "notification", "themeOfApp" and
     * "multiplelanguages".
     */
    SharedPreferences prefs;
    Boolean alwaysTrue = true;
    /**
     * Cached once in onCreateView, so a purchase made while this view exists is not reflected here
     * until the view is recreated; the theme card instead re-reads the flags on each click.
     */
    boolean premiumUser = false;
    /**
     * Value labels shown at the right of the notification and theme cards; the click listeners
     * rewrite them so the text matches what they just stored.
     */
    TextView notifyValue, themeValue;
    ScrollView scrollView;
    boolean notificationsEnabled = true;
    ImageView removeAdsArrow;

    /**
     * Starts NewLoginActivity for both sign-in and sign-out and receives a "status" extra back;
     * the callback is set in onCreateView and used by the cardLogin listener.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);


        // The preference file name is the package name, so each build of the app with a different
        // package keeps separate settings.
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // A user counts as premium if any one of the four flags is true, for example only
        // "monthlySubscribed" being true is enough; all four default to false when absent.
        premiumUser = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) ||
                prefs.getBoolean("ConsumablePremiumFullApp", false);
        // Defaults to true, so on a fresh install the label starts at "on" unless the permission
        // check below turns it off.
        notificationsEnabled = prefs.getBoolean("notification", true);
        FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();

        CardView tellFriendRelative = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        CardView TermsOfUse = rootView.findViewById(R.id.TermsOfUse);
        CardView RateApp = rootView.findViewById(R.id.RateApp);
        CardView moreappsRelative = rootView.findViewById(R.id.moreappsRelative);
        CardView RemoveAds = rootView.findViewById(R.id.RemoveAds);
        CardView autoMay = rootView.findViewById(R.id.autoMay);
        CardView changePrefs = rootView.findViewById(R.id.changePrefs);

        CardView favs = rootView.findViewById(R.id.favs);
        CardView changelanguage = rootView.findViewById(R.id.changelanguage);
        CardView newCategory = rootView.findViewById(R.id.newCategory);
        CardView darkTheme = rootView.findViewById(R.id.darkTheme);
        CardView cardLogin = rootView.findViewById(R.id.cardLogin);
        CardView NeedHelpRelative = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(R.id.scrollView);

        // Package-name checks let one code base change the screen per app build; any failure here
        // is only logged so the rest of the setup still runs.
        try {
            if (getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                moreappsRelative.setVisibility(View.GONE);
                tellFriendRelative.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The login card is shown only for the listed package names and hidden for every other
            // build.
            if (getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("com.ixnonor.hairstyles") ||
                    getActivity().getPackageName().equals("men.hairstyle.haircut") || getActivity().getPackageName().equals("beauty.skin.care.app")) {
                cardLogin.setVisibility(View.VISIBLE);
            } else {
                cardLogin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NeedHelpRelative.setVisibility(View.GONE);
            NeedHelpRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds whose package name contains "kids" hide the request-category card.
        if (getActivity().getPackageName().contains("kids"))
            newCategory.setVisibility(View.GONE);
        else newCategory.setVisibility(View.VISIBLE);

        try {
            // Reads the installed versionName; for example a versionName of 2.1 makes the label
            // "Version 2.1". A NameNotFoundException leaves the label as the layout defines it.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = "Version " + pInfo.versionName;
            TextView versionView = rootView.findViewById(R.id.version);
            versionView.setText(version);
            versionView.setTypeface(getRobotoTypeface(getContext()));
            Log.d("versionnum", "no: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }


        // Everything in this block shares one catch, so an exception on any line skips all the
        // lines after it, including the launcher registration and the login label setup.
        try {
            ((TextView) rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changelanguageText)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text1)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.newCategoryText)).setTypeface(getRobotoTypeface(getContext()));
            final TextView loginText = (TextView) rootView.findViewById(R.id.cardLoginText);
            loginText.setTypeface(getRobotoTypeface(getContext()));
            themeValue = (TextView) rootView.findViewById(R.id.darkThemearrow);
            themeValue.setTypeface(getRobotoTypeface(getContext()));

            ((TextView) rootView.findViewById(R.id.text4)).setTypeface(getRobotoTypeface(getContext()));
            TextView RemoveAdsText=(TextView) rootView.findViewById(R.id.RemoveAdsText);
            RemoveAdsText.setTypeface(getRobotoTypeface(getContext()));
            // Premium users see the premium label in place of the Remove Ads text.
            if (premiumUser){
                RemoveAdsText.setText(getString(R.string.premium_user));
            }
            notifyValue = (TextView) rootView.findViewById(R.id.autoMayarrow);
            notifyValue.setTypeface(getRobotoTypeface(getContext()));
            // First sets the label from the stored flag; the permission check right after can
            // still overwrite it.
            if (notificationsEnabled)
                notifyValue.setText(getString(R.string.notify_on));
            else notifyValue.setText(getString(R.string.notify_off));
            try {
                // Without the notification-posting permission the label shows the plain "off"
                // string and the stored flag is forced to false, so the toggle below starts from
                // the off state on its next click.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    notifyValue.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification",false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            ((TextView) rootView.findViewById(R.id.autoMayText)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.favsText)).setTypeface(getRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changePrefsText)).setTypeface(getRobotoTypeface(getContext()));


            // The launcher is registered here, inside the try block above, so it exists only when
            // the lines before it in that block did not throw; the cardLogin listener launches it.
            loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Only a RESULT_OK result changes the label; a cancelled login screen leaves
                    // the text as it was.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String receivedData = null;
                        if (data!=null){
                            // The status extra is read only when result data is present, so
                            // receivedData stays null when the activity returns no Intent.
                            receivedData = data.getExtras().getString("status");
                        }

                        Log.e("sajfkhldf",receivedData);
                        // Constant-first equals keeps a null status from throwing here; any status
                        // other than the two known values leaves the label unchanged.
                        if("signInSuccess".equals(receivedData)){
                            loginText.setText(R.string.log_out);
                        }else if ("signOutSuccess".equals(receivedData)){
                            loginText.setText(R.string.login_signup);
                        }
                    }
                }
            });

            // The initial label follows the current Firebase user: signed in shows "log out",
            // signed out shows "login/sign up".
            if (mUser != null)
                loginText.setText(getString(R.string.log_out));
            else {
                loginText.setText(getString(R.string.login_signup));
                // With no signed-in user, the stored email is cleared.
                prefs.edit().putString("userEmailId","").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cardLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the Firebase user at click time, not the mUser captured at view creation,
                // so a login made through the launcher is respected.
                if(FirebaseAuth.getInstance().getCurrentUser()==null){

                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.putExtra("dataAction","signIn");
                    intent.putExtra("fromWhichPage","fromSettings");
                    loginLauncher.launch(intent);
                }else {
                    // Signing out needs a confirmation dialog; only the Yes button launches
                    // NewLoginActivity with the "signOut" action, and No just closes the dialog.
                    new AlertDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.confirm_logout))
                            .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                            .setPositiveButton(requireActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                                    intent.putExtra("dataAction","signOut");
                                    intent.putExtra("fromWhichPage","fromSettings");
                                    loginLauncher.launch(intent);
                                }
                            })
                            .setNegativeButton(requireActivity().getResources().getString(R.string.no), null).show();

                }

            }
        });
        /*
        Premium User set as No AD
        */
        if (premiumUser) {
            // Disabling the card stops its click listener from firing, so premium users cannot
            // open the premium screen from here.
            removeAdsArrow.setVisibility(View.GONE);
            RemoveAds.setEnabled(false);
        }
        try {

            // A missing "themeOfApp" key reads as MODE_NIGHT_FOLLOW_SYSTEM and shows "Auto"; a
            // stored value other than the three modes leaves the label as the layout sets it.
            if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {

                themeValue.setText("Auto");
            } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_YES) {
                themeValue.setText("Dark");
            } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_NO) {
                themeValue.setText("Light");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            darkTheme.setOnClickListener(new View.OnClickListener() {

                // Dismisses the upsell dialog, then opens OnBoardingMainActivity with the same
                // "fromCardView" extra that the Remove Ads card sends.
                private void openPremiumScreen(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {

                        Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                        intent.putExtra("fromCardView", "fromCardView");
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClick(View v) {
                    try{
                        // Re-reads the four purchase flags on each click rather than using
                        // premiumUser, but the test is the same: not premium only when all four
                        // are false.
                        if(!(prefs.getBoolean("purchased", false)||prefs.getBoolean("monthlySubscribed", false)||prefs.getBoolean("sixMonthSubscribed", false)) && !prefs.getBoolean("ConsumablePremiumFullApp", false))
                        {
                            // Non-premium users only get the upsell dialog. Its positive button
                            // goes through openPremiumScreen(), which opens the same premium screen as the Remove
                            // Ads card.
                            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            // Inside the lambda, "this" is the enclosing anonymous click listener,
                            // which is how the private openPremiumScreen helper is reached.
                            alertDialog.setButton(
                                    android.app.AlertDialog.BUTTON_POSITIVE,
                                    getString(R.string.get_it_now),
                                    (dialog, which) -> this.openPremiumScreen(dialog, which)
                            );

                            alertDialog.show();

                        }else {
                            try {
                                // Premium users cycle the theme in a fixed order. Auto becomes
                                // Dark, Dark becomes Light, and Light becomes Auto again, so three
                                // clicks from Auto return to Auto. Each step stores the new mode,
                                // applies it with setDefaultNightMode, and updates the label.
                                if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                                    prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    themeValue.setText("Dark");
                                } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_YES) {
                                    prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();


                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                    themeValue.setText("Light");
                                } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_NO) {
                                    prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                    themeValue.setText("Auto");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }



                }
            });
        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }

        RemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the premium screen as not reached through the settings flag before opening
                // it; analytics failures are caught separately so they cannot block the activity
                // launch.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");
                    try {
                        Bundle bundle = new Bundle();
                        // The "language" parameter of each analytics event is the stored
                        // "languageset" value, or "en" when none is stored.
                        String languageset = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        bundle.putString("language", languageset);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // request category
        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        String languageset = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        bundle.putString("language", languageset);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // enable notification

        autoMay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the stored flag rather than on the label text; an absent key counts
                // as enabled, so the first click on a fresh install turns notifications off.
                if (!prefs.getBoolean("notification", true)) {
                    //notify on
                    notifyValue.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification",true).apply();
                    // On Android 13 and later, turning notifications on without the
                    // POST_NOTIFICATIONS permission resets "NotifyPermissionAsked" to false, so
                    // that flag reads as not yet asked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else if (prefs.getBoolean("notification", true)) {
                    //notify off
                    notifyValue.setText(getString(R.string.notify_off));
                    // Turning notifications off only stores false and updates the label; no
                    // permission state is touched.
                    prefs.edit().putBoolean("notification",false).apply();
                    Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));
                }
                Log.d("clickedcard", "notification");

            }
        });
        // Reopens OnBoardingMainActivity with the "changePrefs" extra rather than the premium
        // extra used by the other cards.
        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // language changer

        try {
            changelanguage.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d ("premiumidVals","5 multiplelanguages: "+prefs.getBoolean("multiplelanguages", false));
        // Whatever visibility was set just above, the final visibility of the language card comes
        // from the "multiplelanguages" flag, which defaults to hidden.
        if(prefs.getBoolean("multiplelanguages", false))
        {
            changelanguage.setVisibility(View.VISIBLE);
        }else {
            changelanguage.setVisibility(View.GONE);
        }
        changelanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                        Bundle bundle = new Bundle();
                        String languageset = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        bundle.putString("language", languageset);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Privacy policy and terms of use open the same PrivacyAndTerms activity; only the extra
        // key ("privacy" or "termsofuse") tells it which page to show.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Starts FavoriteActivity from the host activity; a failure is caught and only printed.
        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        tellFriendRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");
                    // Shares a plain-text store link built from this build's package name through
                    // the system chooser, so each app build shares its own listing.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    String sAux = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(intent, "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        RateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "rate app");
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // The market scheme targets an installed Play Store app first.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen off the back stack, and MULTIPLE_TASK with
                    // NEW_DOCUMENT opens it in its own task instead of on top of this app.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // If nothing handles the market scheme, the same listing opens as an https
                        // Play Store page, usually in a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreappsRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the developer page on Google Play; a failure to start it is only
                    // logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");

            }
        });

        // animated clicking

        try {

            // Each card gets the ripple drawable as its foreground for touch feedback; the outer
            // catch means that a failure here still lets the view be returned.
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            newCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            TermsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriendRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreappsRelative.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            RateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            RemoveAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            // The notification card has its own catch, so a missing resource for it alone is
            // logged without leaving the outer block.
            try {
                autoMay.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;

    }

    /**
     * Builds a new Typeface from the bundled Roboto-Regular.ttf asset on every call, and each
     * label above makes its own call; Typeface.createFromAsset throws if the asset cannot be
     * loaded.
     */
    public Typeface getRobotoTypeface(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        return typeface;
    }

}
