package com.ixnonor.crafts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import helpers.AppDataManager;

/**
 * Handles the referral broadcast. It strips the utm_source marker from the "referrer" extra,
 * builds a device id and hands the intent to CampaignTrackingReceiver.
 */
public class CTReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,Intent intent) {
            try {
                String referrer=intent.getStringExtra("referrer");
                AppDataManager dataManager=null;
                try {
                    dataManager=new AppDataManager(context,null,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the extra is absent, referrer is null and only the hand-off below runs.
                if(referrer!=null&&(referrer.contains("utm_source=")||referrer.contains("utm_source%3D")))
                {
                    // Both the plain and the URL-encoded marker are removed, so what remains is
                    // the source value plus any other parameters.
                    referrer=referrer.replace("utm_source=","");
                    referrer=referrer.replace("utm_source%3D","");
                    try {
                        Long tsLong = System.currentTimeMillis()/1000;
                        String devid = tsLong.toString();

                        try {
                            Random rand = new Random();

                            // nextInt(18001) yields 0..18000, so n is 2000..20000. It is appended
                            // as text, adding four or five digits after the seconds value.
                            int n = rand.nextInt(18001) + 2000;
                            devid+=n;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The referral URL is built but never sent
                        String urlStr = "http://app.example/referral/referral.php"+"?"+"devid"+"="+devid+"&"+"src"+"="+referrer;
                        try {
                            dataManager.update(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                (new CampaignTrackingReceiver()).onReceive(context,intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
