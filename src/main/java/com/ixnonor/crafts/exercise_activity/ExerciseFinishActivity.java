/*
 * Shows the end-of-workout screen: it records the finished day for the current pack in shared
 * preferences, shows workout time and calories read from preferences, ticks off the days of the
 * current week, plays confetti and audio, and offers sharing a screenshot or going back to the
 * main screen. onCreate writes the new entry into the "finishedData" JSON array first and only
 * then reads that array back to find the highest finished day, so the day just recorded counts
 * toward the ticks and the week number. The two MediaPlayer fields are shared with onStop and
 * onDestroy, which stop and release them.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import violin.learning.lessons.beginners.R;

public class ExerciseFinishActivity extends AppCompatActivity {

    /**
     * Opened in onCreate under the package name. It holds "finishedData", "dateClicked",
     * "totalWorkoutTime" and "metValueSum".
     */
    SharedPreferences prefs;
    TextToSpeech tts;
    KonfettiView konfettiView;
    RelativeLayout finishLayout;
    CardView doneCard, shareCard;
    /**
     * Parallel to localeList: the index of a language code here picks the text-to-speech Locale at
     * the same index. Both arrays hold ten entries, so every index found here is valid there.
     */
    String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    /**
     * Several codes map to Locale.US rather than to their own language. For example, "es" at index
     * 2 gives Locale.US.
     */
    Locale[] localeList = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    /**
     * mediaPlayer first holds the applause and then one of the end clips. applausePlayer keeps the
     * applause after that swap so onDestroy can still release it.
     */
    MediaPlayer mediaPlayer = null, applausePlayer = null;
    /**
     * Replaced in onCreate by the "pack_name" intent extra, which may be null.
     */
    String packName = "";

    /**
     * Renders a view into a new ARGB bitmap of its current size. The view must already be laid
     * out: a width or height of zero makes Bitmap.createBitmap throw IllegalArgumentException. The
     * background is drawn first, or plain white when there is none, so transparent areas do not
     * come out transparent in the PNG.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bm;
    }

    /**
     * Hides the done and share cards so they are not captured, writes the finish layout as a PNG
     * to the external cache, and sends it with a text line through a share chooser. The cards are
     * shown again at the end whether or not sharing worked. Every step catches its own exceptions,
     * so a failure only logs a stack trace.
     */
    public void shareScreenshot() {
        try {
            doneCard.setVisibility(View.INVISIBLE);
            shareCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            File file;
            File filePath;
            FileOutputStream fileOutputStream;
            try {

                // The bitmap is taken while the cards are invisible. The layout pass has not run
                // yet, so they leave empty space rather than moving the other views.
                bitmap = viewToBitmap(finishLayout);
                filePath = new File(getExternalCacheDir(), "my_images/");
                filePath.mkdirs();
                // A fixed file name, so each share overwrites the previous image instead of adding
                // files to the cache.
                file = new File(filePath, "Image_123" + ".png");

                fileOutputStream = new FileOutputStream(file);
                try {
                    if (bitmap != null)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                    // The stream is closed only on this success path. After a compress exception
                    // the code logs and still goes on to share the file.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    file.setReadable(true, false);
                    Log.d("shareimage", "bitmap set");

                } catch (Exception e) {

                    try {
                        Log.d("shareimage", "bitmap error " + e.getMessage());
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    String shareBodyText = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name);
                    shareBodyText = shareBodyText + " " + getResources().getString(R.string.link_start);
                    shareBodyText = shareBodyText + getPackageName();

                    // The authority is the package name plus a fixed suffix. FileProvider throws
                    // IllegalArgumentException unless it matches a provider declared for the app,
                    // and the catch below then drops the share.
                    Uri photoURI = FileProvider.getUriForFile(ExerciseFinishActivity.this,
                            getPackageName() + ".my.package.name.provider",
                            file);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                    // Without this flag the receiving app could not open the content URI of the
                    // image.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    // The chooser opens asynchronously, so the cards made visible below do not
                    // appear in the already-saved image.
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            doneCard.setVisibility(View.VISIBLE);
            shareCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView. The block is wrapped in try so that a
        // failing status-bar call only logs a stack trace instead of stopping onCreate.
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.exercise_status));

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        //category title
        packName = getIntent().getStringExtra("pack_name");
        TextView categoryText = (TextView) findViewById(R.id.textViewPack);
        if (packName != null) {
            categoryText.setText(packName);
        }

        //Enter finish details in shared preferences
        try {
            // "finishedData" is a JSON array of objects holding "finishCatName" and "finishDay".
            // An empty string means nothing has been finished yet.
            String finishDataString = prefs.getString("finishedData", "");
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray;
            if (!finishDataString.equals("")) {
                jsonArray = new JSONArray(finishDataString);
            } else {
                jsonArray = new JSONArray();
            }
            // Only the first entry whose name contains packName is looked at, and the loop then
            // breaks. That entry is removed when its day is lower than "dateClicked", so a pack
            // keeps no record older than the day being finished now.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has("finishCatName") && jsonArray.getJSONObject(i).getString("finishCatName").contains(packName)) {

                    if (jsonArray.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 555)) {
                        jsonArray.remove(i);
                    }
                    break;
                }
            }

            jsonObject.put("finishCatName", packName);
            jsonObject.put("finishDay", prefs.getInt("dateClicked", 0));
            // The new entry is appended at the end even when an entry for the same pack was kept
            // above. A repeat finish of the same day can therefore add a duplicate, which the max
            // search further down tolerates.
            jsonArray.put(jsonArray.length(), jsonObject);
            prefs.edit().putString("finishedData", jsonArray.toString()).apply();
        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0) + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));
        TextView caloriesBurnedTime = (TextView) findViewById(R.id.caloriesBurned);
        TextView totalMinutesTime = (TextView) findViewById(R.id.minTotal);
        TextView totalWorkout = (TextView) findViewById(R.id.totalWorkoutTime);
        finishLayout = (RelativeLayout) findViewById(R.id.finishLayout);
        doneCard = (CardView) findViewById(R.id.doneCardView);
        shareCard = (CardView) findViewById(R.id.shareCardView);
        LinearLayout totalCalorieLayout = (LinearLayout) findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = (LinearLayout) findViewById(R.id.totalTimeLayout);

        // Any language other than English hides the total-calorie and total-time rows, so the
        // values set below are not shown there.
        String locale = Locale.getDefault().getLanguage();
        if (!locale.equals("en")) {
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and clears the activities
        // above it, instead of stacking a new instance on top.
        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external cache folder needs the storage permission only before KitKat. A
                // click that has to request it does not share.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareScreenshot();
                }
            }
        });

        try {
            // "totalWorkoutTime" is read as seconds. Values under 60 are shown as seconds, and
            // larger values as whole minutes by integer division. For example, 135 seconds shows
            // "2" with the "Min" label.
            if (prefs.getLong("totalWorkoutTime", 0) < 60) {
                long displaySec = prefs.getLong("totalWorkoutTime", 0);
                totalWorkout.setText(displaySec + "");
                totalMinutesTime.setText("Sec " + getResources().getString(R.string.total));
            } else {
                long totalSec = prefs.getLong("totalWorkoutTime", 0);
                long minutes = totalSec / 60;
                long seconds = totalSec % 60;

                totalWorkout.setText(minutes + "");
                totalMinutesTime.setText("Min " + getResources().getString(R.string.total));
            }

            // Math.round turns the stored float into the nearest int, so 12.5 shows as 13 and 12.4
            // as 12.
            int finalCal = Math.round(prefs.getFloat("metValueSum", 0));
            caloriesBurnedTime.setText(finalCal + "");

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = (KonfettiView) findViewById(R.id.viewKonfetti);


        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int pStatus) {
                // The language is set before pStatus is checked, whatever the status of the
                // engine. Codes not found in languageCodes fall back to Locale.UK.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    int localeIndex = Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage());
                    tts.setLanguage(localeList[localeIndex]);
                } else {
                    tts.setLanguage(Locale.UK);
                }

                Log.d("", "status id : " + pStatus + " success id : " + TextToSpeech.SUCCESS);

                if (pStatus == TextToSpeech.SUCCESS) {

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                    });


                }
            }
        });


        try {
            TextView dayOneText = (TextView) findViewById(R.id.dayOneText);
            TextView dayTwoText = (TextView) findViewById(R.id.dayTwoText);
            TextView dayThreeText = (TextView) findViewById(R.id.dayThreeText);
            TextView dayFourText = (TextView) findViewById(R.id.dayFourText);
            TextView dayFiveText = (TextView) findViewById(R.id.dayFiveText);
            TextView daySixText = (TextView) findViewById(R.id.daySixText);
            TextView daySevenText = (TextView) findViewById(R.id.daySevenText);

            ImageView dayOneTick = (ImageView) findViewById(R.id.dayOneTick);
            ImageView dayTwoTick = (ImageView) findViewById(R.id.dayTwoTick);
            ImageView dayThreeTick = (ImageView) findViewById(R.id.dayThreeTick);
            ImageView dayFourTick = (ImageView) findViewById(R.id.dayFourTick);
            ImageView dayFiveTick = (ImageView) findViewById(R.id.dayFiveTick);
            ImageView daySixTick = (ImageView) findViewById(R.id.daySixTick);
            ImageView daySevenTick = (ImageView) findViewById(R.id.daySevenTick);

            // Stays at 1 and leaves all day texts unticked when no finish data is stored.
            int dayCount = 1;
            String finishDataString = prefs.getString("finishedData", "");
            if (!finishDataString.equals("")) {
                JSONArray jsonArray = new JSONArray(prefs.getString("finishedData", ""));

                // The loop keeps the highest "finishDay" among entries whose name equals packName
                // exactly. The test finishDay + 1 > last is the same as finishDay >= last, and a
                // stored day of 0 never lowers the start value of 1. For example, days 3 and 9
                // give 9.
                int lastFinishedDay = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String finishedPack = jsonArray.getJSONObject(i).getString("finishCatName");
                    if (finishedPack.equals(packName)) {
                        if (jsonArray.getJSONObject(i).getInt("finishDay") + 1 > lastFinishedDay) {
                            lastFinishedDay = jsonArray.getJSONObject(i).getInt("finishDay");
                        }
                    }
                }

                // tick off the days already finished in the current week
                dayCount = lastFinishedDay;
                // The remainder gives the position within the week: day 9 gives 2 and ticks days
                // one and two. Case 0 covers days 7, 14 and so on and ticks all seven days. A
                // negative day matches no case and ticks nothing.
                switch (dayCount % 7) {
                    case 1:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        daySevenText.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);
                        break;
                }


                if (packName != null) {
                    // Integer division gives the week number: days 1 to 7 give week 1, and day 8
                    // gives (8 - 1) / 7 + 1 = week 2.
                    int weekTextInt = (lastFinishedDay - 1) / 7 + 1;
                    categoryText.setText(packName + " week " + weekTextInt);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final List<Integer> colors = Arrays.asList(
                ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two),
                ContextCompat.getColor(this, R.color.pop_up_color_three));


        // Emits for 5 seconds at 50 particles per second, about 250 pieces in all, each living
        // 2000 ms.
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS)
                .perSecond(50);

        Party party =
                new PartyFactory(emitterConfig)
                        .colors(colors)
                        .angle(270)
                        .spread(90)
                        .setSpeedBetween(1f, 5f)
                        .timeToLive(2000L)
                        .shapes(Arrays.asList(Shape.Square.INSTANCE, Shape.Circle.INSTANCE))
                        .sizes(new Size(12, 5f, 0.2f))
                        .position(0.0, 0.0, 1.0, 0.0)
                        .build();

        konfettiView.start(party);

        // Applause starts at once and is kept in applausePlayer. The field is then reassigned to
        // one of three end clips, which starts 6300 ms later.
        mediaPlayer = MediaPlayer.create(this, R.raw.applause);

        mediaPlayer.start();
        applausePlayer = mediaPlayer;

        // nextInt(3) returns only 0, 1 or 2, so one of the three cases always replaces mediaPlayer
        // and the applause stays reachable only through applausePlayer.
        int revMediaNum = new Random().nextInt(3);
        switch (revMediaNum) {
            case 0:
                mediaPlayer = MediaPlayer.create(this, R.raw.day_end1);
                break;
            case 1:
                mediaPlayer = MediaPlayer.create(this, R.raw.day_end2);
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(this, R.raw.day_end3);
                break;
        }


        // The runnable reads the mediaPlayer field when it runs, not when it is posted. onDestroy
        // sets the field to null, so after the activity is destroyed the null check skips the
        // start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mediaPlayer != null)
                    mediaPlayer.start();

            }
        }, 6300);
    }


    @Override
    protected void onDestroy() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (applausePlayer != null)
                applausePlayer.release();
            tts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


}
