/*
 * Reads the language list from preferences and shows it as a single-choice list with the saved
 * choice checked. A tap stores the choice and restarts at SplashScreen in a fresh task. Codes and
 * display names are kept in two parallel lists, so a list position maps straight to its code.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import violin.learning.lessons.beginners.R;

/**
 * Lists the app's languages (pref "appLanguages": {"languages": [{code, name} or code]}), saves the
 * chosen code as "languageset" and restarts the app in it.
 */
public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the preferences file named after the package, where both "appLanguages" and
        // "languageset" live.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Any parse error ends the loop, keeping the entries read so far. The default "{}" has no
        // "languages" key, so it throws at once and leaves both lists empty.
        try {
            JSONArray languages = new JSONObject(prefs.getString("appLanguages", "{}")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.optJSONObject(i);
                // An object entry must have "code" or getString throws, while a plain string
                // serves as both code and name. For example, ["en",
                // {"code":"de","name":"Deutsch"}] gives codes en, de and names en, Deutsch.
                String code = language != null ? language.getString("code") : languages.getString(i);
                codes.add(code);
                names.add(language != null ? language.optString("name", code) : code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView title = new TextView(this);
        title.setText(R.string.core_choose_language);
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);

        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Falls back to "en" when no language has been saved yet.
        listView.setItemChecked(codes.indexOf(prefs.getString("languageset", "en")), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            prefs.edit().putString("languageset", codes.get(position)).apply();
            Intent intent = new Intent(LanguageActivity.this, SplashScreen.class);
            // Clearing the task removes this and every older screen, so the app begins again from
            // SplashScreen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(listView);
        setContentView(layout);
    }
}
