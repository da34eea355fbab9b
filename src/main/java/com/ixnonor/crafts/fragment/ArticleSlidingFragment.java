/*
 * Shows a swipeable pager of articles fetched as a JSON array from a feed, where each page lists
 * an article's paragraphs with their images, can read them aloud one sentence at a time through
 * one shared TextToSpeech engine, and can share a screenshot of itself with a link. onCreateView
 * builds the views once and requests the feed. The success callback parses entries into articles,
 * reverses them and refreshes the adapter, then ArticleLoadTask hides the loader, starts a hint
 * timer and requests a short link for the first article. The articles list, ttsSentenceIndex and
 * currentArticleIndex are shared by the page-change listener, the per-page buttons built in
 * instantiateItem and the utterance listener, so each of them must keep the others' meaning of
 * those indexes. Short links are fetched in the background for the current and next page, and
 * sharing falls back to a long link when one is not ready yet.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.ArticleItem;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import helpers.AppDataManager;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

import violin.learning.lessons.beginners.R;

/**
 * Many steps below sit in their own try/catch that only prints the exception, so one failing step
 * lets the next one run. Most of them also assume getActivity() is attached, since they call it
 * without a null check.
 */
public class ArticleSlidingFragment extends Fragment {
    /**
     * doInBackground does no work, so running this task only moves onPostExecute onto the main
     * thread once a pool thread has returned. The feed success callback starts it after articles
     * has been filled and reversed.
     */
    public class ArticleLoadTask extends android.os.AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // Hiding the loader has its own try, so a missing view cannot stop the refresh and
                // timer that follow.
                loadingView.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Because getItemPosition returns POSITION_NONE, this second refresh tears down
                // and rebuilds every page that is already instantiated.
                pagerAdapter.notifyDataSetChanged();
                // Only onFinish matters here. With a 1500 ms total and a 1000 ms tick that does
                // nothing, it fires once, about 1.5 s after the list is shown.
                CountDownTimer scrollCounter=new CountDownTimer(1500,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try{
                            Random r = new Random();
                            // hasScrolled mirrors the stored "scrolled" flag. A user who has never
                            // selected a page past the second one gets the overlay hidden.
                            // Otherwise the toast appears with chance 1 in 5, because nextInt(5)
                            // yields 0 to 4 and only 1 matches.
                            if (!hasScrolled) {
                                tutorialOverlay.setVisibility(View.GONE);
                            } else {
                                if (r.nextInt(5) == 1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                scrollCounter.start();
                try{
                    // The first page gets its short link requested here. onPageSelected requests
                    // links for later pages and for the page after each one selected.
                    generateShareLink(0,getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Static, so it is visible to other classes without an instance. It is set to true on every
     * onCreateView.
     */
    public static boolean active = false;
    /**
     * Taken from the host activity when it is a SecondMainActivity with a non-null manager,
     * otherwise created fresh. It supplies the HTTP client and the query parameters for the feed
     * URL.
     */
    AppDataManager apiHelper;
    View rootView;
    public CustomViewPager viewPager;
    /**
     * The adapter reads articles directly, so any change to the list must be followed by
     * notifyDataSetChanged.
     */
    ArticlePagerAdapter pagerAdapter;


    /**
     * Set once the end-of-article snackbar has shown. It is a single field for all pages, so the
     * hint appears at most once per fragment instance.
     */
    boolean scrollHintShown = false;
    boolean autoPlayEnabled =false;
    boolean tutorialShown =false;
    /**
     * Loaded from the "scrolled" preference in onCreateView and set when a page index above 1 is
     * selected. The timer in ArticleLoadTask branches on it.
     */
    boolean hasScrolled =false;
    private View loadingView;
    /**
     * Feed items in display order, which is the reverse of the feed order. Pager positions index
     * this list for page content, share links and speech.
     */
    private ArrayList<ArticleItem> articles;
    /**
     * Filled from the "id" argument. A non-empty value makes loadArticles request that single id,
     * while empty or missing requests the default list.
     */
    String articleId="";

    /**
     * rootView is kept on the fragment, so the setup below runs only when no view exists yet.
     * Later calls return the same view tree with its listeners and list untouched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // Without this call the fragment would not receive onOptionsItemSelected for menu
            // clicks.
            setHasOptionsMenu(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        active =true;
        if(rootView==null){
            rootView = inflater.inflate(R.layout.onboarding_viewpager, container, false);
            try{
                // If the host is another activity, the cast throws ClassCastException and the
                // catch builds a standalone manager instead.
                apiHelper = ((SecondMainActivity) getActivity()).appDataManager;
                if(apiHelper==null){
                    apiHelper= new AppDataManager(getActivity(),null,null);
                }
            }catch (Exception e){
                apiHelper= new AppDataManager(getActivity(),null,null);
            }
            try {
                loadingView = rootView.findViewById(R.id.progressView);
                // The empty click listener makes the loading view clickable, so taps on it are
                // consumed instead of reaching the pager underneath.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // The engine starts initializing early, because its onInit callback arrives
                // asynchronously and speech requests depend on it.
                initTextToSpeech();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                Bundle bundle = new Bundle();
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                // The "languageset" preference defaults to "en" and is sent as the event's
                // language parameter.
                bundle.putString("language", prefs.getString("languageset", "en"));

                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                mFirebaseAnalytics.logEvent("articlePageLoaded", bundle);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // With no arguments, getArguments() returns null, the call throws, and articleId
                // stays "".
                articleId=getArguments().getString("id");
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // The list must exist before the adapter is used, because getCount reads its size.
                articles = new ArrayList<>();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                pagerAdapter = new ArticlePagerAdapter(getContext());
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                AppDataManager.logEvent("Articles page", "Loaded", AppDataManager.tracker, true);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                hasScrolled = prefs.getBoolean("scrolled",false);
            }catch (Exception e){
                e.printStackTrace();
            }
            // This lookup is outside any try, so a layout without this view makes onCreateView
            // throw.
            viewPager =(CustomViewPager) rootView.findViewById(R.id.viewpager);
            try{
                tutorialOverlay=rootView.findViewById(R.id.tutorialOverlay);
                tutorialOverlay.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The adapter is attached while the list is still empty, so the pager has no pages
            // until the feed callback fills articles.
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled runs on every frame of a drag. Any swipe movement therefore
                    // resets reading to the first sentence and silences the engine, even if the
                    // pager settles back on the same page.
                    try{
                        ttsSentenceIndex=0;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        if(tts!=null && tts.isSpeaking()){
                            tts.stop();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int i) {
                    try{
                        // onDone reads this index to decide which article's sentences to continue
                        // with.
                        currentArticleIndex=i;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        try{
                            // Links are requested only when missing or empty, for the selected
                            // page and the next one, so a share usually finds one ready. On the
                            // last page get(i+1) throws and the inner catch absorbs it, so the
                            // flag and overlay updates below still run.
                            if(articles.get(i).getShortLink()==null||articles.get(i).getShortLink().isEmpty()){
                                generateShareLink(i,getActivity());
                            }
                            if(articles.get(i+1).getShortLink()==null||articles.get(i+1).getShortLink().isEmpty()){
                                generateShareLink(i+1,getActivity());
                            }
                        }catch (Exception e){
                            try{
                                e.printStackTrace();
                            }catch (Exception en){
                                en.printStackTrace();
                            }
                        }
                        // i > 1 means the third page or later. For example, selecting index 2
                        // stores "scrolled" = true, so the next launch's timer takes the toast
                        // branch. The analytics event is logged on every such selection.
                        if(i>1){
                            hasScrolled =true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled", true).apply();
                            try{
                                Bundle bundle = new Bundle();
                                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                                bundle.putString("language", prefs.getString("languageset", "en"));

                                // Obtain the FirebaseAnalytics instance.
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                                mFirebaseAnalytics.logEvent("articlePageSwipedforNext", bundle);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Any page after the first hides the tutorial overlay.
                        if(i>0){
                            try{
                                tutorialOverlay.setVisibility(View.GONE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // loadArticles is called only when AppDataManager reports a network. Otherwise
            // articles stays empty and the pager shows no pages.
            if(AppDataManager.isNetworkAvailable(getContext(), true)) {
                loadArticles();
            }
        }


        return rootView;
    }


    @Override
    public void onDestroy() {
        try{
            if(tts!=null){
                tts.stop();
                tts.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.twitter is consumed here and does nothing else. Every other item falls through to
        // the default handling.
        switch ( item.getItemId() ) {
            case R.id.twitter:
                return true;

        }

        return super.onOptionsItemSelected( item );
    }


    @Override
    public void onPause() {
        // Speech is stopped on pause but ttsSentenceIndex is kept. The play button can then replay
        // the interrupted sentence, since it steps the index back by one.
        try{
            if(tts!=null){
                tts.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hidden at creation, again when a page past the first is selected, and by the timer when the
     * user has not scrolled before.
     */
    View tutorialOverlay;

    /**
     * Builds one page view per article from the shared articles list, using the context captured
     * when it was created.
     */
    private class ArticlePagerAdapter extends PagerAdapter {
        private Context context;


        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }




        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned.
            container.removeView((View)object);
        }
        @Override
        public int getCount() {
            // Reads articles live, so the count changes only after notifyDataSetChanged tells the
            // pager.
            return articles.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all
            // instantiated pages. That reruns the logging and listener setup below for each of
            // them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try{
                // These events fire on every instantiation, including neighbour pages the pager
                // builds ahead and pages rebuilt after a refresh.
                AppDataManager.logEvent("Article loaded", articles.get(position).getId(), AppDataManager.tracker, true);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                AppDataManager.logEvent("Article loaded name", articles.get(position).getTitle(), AppDataManager.tracker, true);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Any page built beyond the first counts as swiped, whether or not the user has
            // actually reached it yet.
            if(position>0){
                try{
                    AppDataManager.logEvent("Article swiped", articles.get(position).getId(), AppDataManager.tracker, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            ViewGroup layout = null;
            try{
                LayoutInflater inflater = LayoutInflater.from(context);
                // The layout is inflated without attaching and then added by hand. The pager
                // expects the returned object to be a child of the container.
                layout = (ViewGroup) inflater.inflate(R.layout.article_layout_new, container, false);
                container.addView(layout);
                TextView author = (TextView) layout.findViewById(R.id.authorText);
                TextView date = (TextView) layout.findViewById(R.id.dateText);
                TextView mainTitle = (TextView) layout.findViewById(R.id.main_title);
                ImageView img = (ImageView) layout.findViewById(R.id.main_image);
                LinearLayout listenButton = (LinearLayout) layout.findViewById(R.id.listen_button);
                LinearLayout listenButtonOn = (LinearLayout) layout.findViewById(R.id.listen_button_on);
                CardView ttsControlView = (CardView) layout.findViewById(R.id.ttsControlView);
                ImageView skipPrevious = (ImageView) layout.findViewById(R.id.skipPrevious);
                ImageView playAndPause = (ImageView) layout.findViewById(R.id.playAndPause);
                ImageView stopTtsButton = (ImageView) layout.findViewById(R.id.stopTtsBtn);
                ImageView skipNext = (ImageView) layout.findViewById(R.id.skipNext);
                try{
                    // The engine is shared, so each page built replaces this listener. onDone
                    // therefore drives the views of whichever page was instantiated last.
                    if(tts!=null){
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                            }

                            @Override
                            public void onError(String utteranceId) {
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                try{
                                    if(tts!=null) {
                                        // ttsSentenceIndex points at the next sentence to speak.
                                        // With three sentences: after sentence 0 starts the index
                                        // is 1, onDone speaks 1 and then 2, and at 3 the else
                                        // branch resets the controls and sets the index to 0.
                                        if (ttsSentenceIndex < articles.get(currentArticleIndex).getDescription().size()) {
                                            speak(articles.get(currentArticleIndex).getDescription().get(ttsSentenceIndex++));
                                        } else {
                                            // onDone runs on the engine's thread, so the views are
                                            // reset on the main thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if (tts != null && tts.isSpeaking()) {
                                                            tts.stop();
                                                        }
                                                        listenButton.setVisibility(View.VISIBLE);
                                                        listenButtonOn.setVisibility(View.INVISIBLE);
                                                        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                                        listenButton.startAnimation(slideIn);
                                                        Log.d("articleTtsPos", "1 bottom: ");
                                                    } catch (Exception e) {
                                                        Log.d("articleTtsPos", "error one: "+e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        Animation ttsControlAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                                        ttsControlView.startAnimation(ttsControlAnim);
                                                        ttsControlView.setVisibility(View.GONE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // The index reset runs at once on the callback's
                                            // thread, before the posted view reset runs on the
                                            // main thread.
                                            ttsSentenceIndex = 0;
                                        }
                                    }
                                }catch (Exception e){
                                    Log.d("articleTtsPos", "main error: "+e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The header shows the first "img" entry, and the default tile is drawn until it
                // loads.
                Glide
                        .with(context)
                        .load(articles.get(position).getImage())
                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                        .into(img);
                skipPrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Stepping back twice lands on the sentence before the one now
                            // playing, and speaking it advances the index again. For example,
                            // index 3 (sentence 2 playing) becomes 1, sentence 1 is spoken, and
                            // the index ends at 2.
                            if(ttsSentenceIndex>1){
                                ttsSentenceIndex--;
                                ttsSentenceIndex--;
                                if(tts!=null){
                                    if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Glide
                                                .with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .into(playAndPause);
                                    }
                                }
                            }else if(ttsSentenceIndex==1){
                                ttsSentenceIndex=0;
                                if(tts!=null){
                                    if (articles.get(position).getDescription().size() > 0) {
                                        speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Glide
                                                .with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .into(playAndPause);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Speech stops and the controls are hidden at once, with no delay.
                // ttsSentenceIndex is not reset, so the next listen tap continues from the next
                // sentence.
                stopTtsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (tts != null && tts.isSpeaking()) {
                                tts.stop();
                            }
                            listenButton.setVisibility(View.VISIBLE);
                            listenButtonOn.setVisibility(View.INVISIBLE);
                            Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                            listenButton.startAnimation(slideIn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ttsControlView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The index already points past the sentence being spoken, so speaking it with
                // QUEUE_FLUSH cuts the current sentence and moves forward. At the end of the list
                // the tap does nothing.
                skipNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            if(tts!=null){
                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                    speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                    Glide
                                            .with(context)
                                            .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                            .into(playAndPause);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                try{
                    // Toggles speech and swaps the icon to match. Tapping while speaking stops the
                    // engine and shows play; tapping while silent shows pause and starts speaking.
                    playAndPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                if(tts!=null){
                                    if(tts.isSpeaking()){
                                        tts.stop();
                                        Glide
                                                .with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_play_arrow_black, null))
                                                .into(playAndPause);
                                    }else{
                                        Glide
                                                .with(context)
                                                .load(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_pause_24, null))
                                                .into(playAndPause);
                                        // A positive index means a sentence was already started.
                                        // Stepping back one replays it from its start: index 3
                                        // speaks sentence 2 and ends at 3 again.
                                        if(ttsSentenceIndex>0){
                                            ttsSentenceIndex--;
                                            if(tts!=null){
                                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                                }
                                            }
                                        }else if(ttsSentenceIndex==0){
                                            if(tts!=null){
                                                if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                                    speak(articles.get(position).getDescription().get(ttsSentenceIndex++));

                                                }
                                            }
                                        }
                                    }
                                }


                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    // Reading starts at the current ttsSentenceIndex, which is nonzero after a
                    // stop. A second listen tap therefore continues rather than restarting.
                    listenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                if(tts!=null){
                                    if (ttsSentenceIndex < articles.get(position).getDescription().size()) {
                                        speak(articles.get(position).getDescription().get(ttsSentenceIndex++));
                                        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                                        listenButton.startAnimation(out);
                                        final Handler handler = new Handler();
                                        // The button swap is delayed by 470 ms so the slide-out
                                        // animation plays on a button that is still visible.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listenButton.setVisibility(View.INVISIBLE);
                                                listenButtonOn.setVisibility(View.VISIBLE);
                                            }
                                        }, 470);

                                    }
                                }
                                try{
                                    // This is set after speak() is called. onDone reads
                                    // currentArticleIndex, so later sentences come from the page
                                    // that was tapped.
                                    currentArticleIndex=position;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // The controls are shown even when the engine is null or nothing
                                // was spoken.
                                ttsControlView.setVisibility(View.VISIBLE);
                                Animation pushUpIn = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                                ttsControlView.startAnimation(pushUpIn);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    listenButtonOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Speech stops and the buttons swap back. The control card is
                                // hidden only after 470 ms, so the push-down animation stays
                                // visible.
                                if (tts != null && tts.isSpeaking()) {
                                    tts.stop();
                                }

                                listenButton.setVisibility(View.VISIBLE);
                                listenButtonOn.setVisibility(View.INVISIBLE);
                                Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                                listenButton.startAnimation(slideIn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Animation ttsControlAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                ttsControlView.startAnimation(ttsControlAnim);
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttsControlView.setVisibility(View.GONE);
                                    }
                                }, 470);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                author.setText(articles.get(position).getAuthor());
                mainTitle.setText(articles.get(position).getTitle());
                // Adds 0.1 px of extra spacing with a multiplier of 1, which leaves the spacing
                // almost unchanged.
                mainTitle.setLineSpacing(0.1f,1f);
                author.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
                date.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                author.setVisibility(View.GONE);

                // The view named recyclerView is a LinearLayout, and one inflated child is
                // appended to it per paragraph.
                LinearLayout recyclerView = layout.findViewById(R.id.recyclerView);
                LinearLayout childLayout;
                // If the entry had no "decsription" array, the description is null and this throws
                // into the outer catch. The header and title stay set, but no paragraphs appear
                // and none of the listeners below are attached.
                int paraCount=articles.get(position).getDescription().size();
                for(int i=0;i<paraCount;i++){
                    childLayout = (LinearLayout) View.inflate(getContext(),R.layout.para_article_layout, null);
                    try{
                        ((TextView) childLayout.findViewById(R.id.main_title1)).setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                        // An empty first paragraph makes substring(0,1) throw. The catch skips its
                        // text, but the child is still added.
                        if(i!=0){
                            ((TextView) childLayout.findViewById(R.id.main_title1)).setText(articles.get(position).getDescription().get(i));

                        }else{
                            // first paragraph starts with an enlarged capital letter
                            SpannableString span1=new SpannableString(articles.get(position).getDescription().get(i).substring(0,1).toUpperCase()+articles.get(position).getDescription().get(i).substring(1));
                            // The span covers only the first character, drawn at 2.5 times the
                            // normal size.
                            span1.setSpan(new RelativeSizeSpan(2.5f), 0,1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((TextView) childLayout.findViewById(R.id.main_title1)).setText(span1, TextView.BufferType.SPANNABLE);
                        }

                        Log.d("articledata",articles.get(position).getDescription().get(i));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // The images list leaves out the first "img" entry, so paragraph i shows
                        // "img" entry i+1. With "img" = [h, a, b], paragraphs 0 and 1 get a and b
                        // and paragraph 2 gets none. A null list throws into the outer catch, and
                        // the paragraph is still added without an image.
                        if(articles.get(position).getImages().size()>i){
                            try{
                                Glide
                                        .with(context)
                                        .load(articles.get(position).getImages().get(i))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.tile_default_diet, null))
                                        .into((ImageView) childLayout.findViewById(R.id.main_image1));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        try{
                            e.printStackTrace();
                        }catch (Exception en){
                            en.printStackTrace();
                        }
                    }
                    //ADD A CHILD TO THE MAIN LAYOUT
                    recyclerView.addView(childLayout);
                }

                final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.mainscroll);
                final BottomNavigation bnv=(BottomNavigation) layout.findViewById(R.id.BottomNavigation);
                scrollView.getViewTreeObserver()
                        .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                try{
                                    if (scrollView != null) {
                                        View view = scrollView.getChildAt(0);
                                        // diff is the content bottom minus the visible bottom. For
                                        // example, content 3000 px, height 1800 and scrollY 1200
                                        // give diff 0, so the hint shows.
                                        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                                        if (diff <= 0 && !scrollHintShown) {
                                            Snackbar.make(bnv, "Swipe to read more articles", Snackbar.LENGTH_SHORT).show();
                                            scrollHintShown = true;
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });


                // The bottom navigation acts as a share menu. Each selection logs, renders the
                // page to a JPEG and sends it with a link and the hashtags.
                bnv.setOnMenuItemClickListener(new BottomNavigation.OnMenuItemSelectionListener() {
                    @Override
                    public void onMenuItemSelect(int itemId, int itemPosition, boolean fromUser) {
                        try{
                            AppDataManager.logEvent("Article share clicked", articles.get(position).getId(), AppDataManager.tracker, true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            int totalHeight=0;
                            // The capture uses the content's full width and its height clamped to
                            // 1650 px. Content taller than that is cut off in the image.
                            totalHeight = scrollView.getChildAt(0).getHeight();
                            if(totalHeight>1650){
                                totalHeight=1650;
                            }
                            // At ARGB_8888 a bitmap takes 4 bytes per pixel, so a 1080 x 1650
                            // capture holds about 7.1 MB.
                            Bitmap bitmap = captureBitmap(scrollView,totalHeight , scrollView.getChildAt(0).getWidth());
                            File f = saveBitmap(bitmap);
                            // The authority must match a FileProvider declared for the app. If
                            // saveBitmap returned null, this throws into the outer catch and
                            // nothing is shared.
                            Uri photoURI = FileProvider.getUriForFile(context,
                                    context.getPackageName()+".my.package.name.provider", f);
                            String category=null;
                            try {
                                // Holds the text form of the "hastags" JSON array, appended to the
                                // message as it is.
                                category=articles.get(position).getHashtags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String url=null;
                            try {
                                url=articles.get(position).getShortLink();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                // The short link arrives asynchronously. Until it does, a long
                                // link is built from the article id.
                                if(url==null||url.isEmpty()){
                                    url="https://YOUR_APP_ID.app.goo.gl/?link=https://feeds.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // R.id.share11 opens the generic chooser. The other two ids limit the
                            // intent to one app package, and their catch shows "App not Installed"
                            // if starting fails.
                            if(itemId== R.id.share11) {
                                try {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                                    share.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + url + " \n" + category);
                                    // The type matches the JPEG written by saveBitmap.
                                    share.setType("image/jpeg");
                                    startActivity(Intent.createChooser(share, "Share to"));
                                }catch (Exception e){
                                    try{
                                        Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }catch (Exception enew){
                                        enew.printStackTrace();
                                    }
                                }

                            }else if(itemId==R.id.whatsapp){
                                try {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.whatsapp");
                                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                                    share.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + url + " \n" + category);
                                    share.setType("image/jpeg");
                                    startActivity(Intent.createChooser(share, "Share to"));
                                }catch (Exception e){
                                    try{
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }catch (Exception enew){
                                        enew.printStackTrace();
                                    }
                                }
                            }else if(itemId==R.id.twitter) {
                                try {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.twitter.android");
                                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                                    share.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + url + " \n" + category);
                                    share.setType("image/jpeg");
                                    startActivity(Intent.createChooser(share, "Share to"));
                                }catch (Exception e){
                                    try{
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }catch (Exception enew){
                                        enew.printStackTrace();
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // This repeats the sharing in onMenuItemSelect(...), and for the general share it also copies
                    // the message text to the clipboard.
                    @Override
                    public void onMenuItemReselect(int itemId, int itemPosition, boolean fromUser) {
                        try{
                            AppDataManager.logEvent("Article share clicked", articles.get(position).getId(), AppDataManager.tracker, true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            int totalHeight=0;
                            totalHeight = scrollView.getChildAt(0).getHeight();
                            if(totalHeight>1650){
                                totalHeight=1650;
                            }
                            Bitmap bitmap = captureBitmap(scrollView,totalHeight , scrollView.getChildAt(0).getWidth());
                            File f = saveBitmap(bitmap);
                            Uri photoURI = FileProvider.getUriForFile(context,
                                    context.getPackageName()+".my.package.name.provider", f);
                            String category=null;
                            try {
                                category=articles.get(position).getHashtags();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String url=null;
                            try {
                                url=articles.get(position).getShortLink();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                if(url==null||url.isEmpty()){
                                    url="https://YOUR_APP_ID.app.goo.gl/?link=https://feeds.example/article/"+articles.get(position).getId()+"&apn=com.ixnonor.beautyvideos&amv=13";
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if(itemId== R.id.share11) {
                                try {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                                    share.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + url + " \n" + category);
                                    share.setType("image/jpeg");
                                    startActivity(Intent.createChooser(share, "Share to"));
                                    // Only the generic share also copies the message to the
                                    // clipboard, after the chooser has been started.
                                    try{
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("readmore",  "Read full article. Download app. \n" + url + " \n" + category);
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(getActivity(), "Paste anywhere to get Article link", Toast.LENGTH_LONG).show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }catch (Exception e){
                                    try{
                                        Toast.makeText(context, "Sorry, failed to grab article", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }catch (Exception enew){
                                        enew.printStackTrace();
                                    }
                                }

                            }else if(itemId==R.id.whatsapp){
                                try {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.whatsapp");
                                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                                    share.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + url + " \n" + category);
                                    share.setType("image/jpeg");
                                    startActivity(Intent.createChooser(share, "Share to"));
                                }catch (Exception e){
                                    try{
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }catch (Exception enew){
                                        enew.printStackTrace();
                                    }
                                }
                            }else if(itemId==R.id.twitter) {
                                try {
                                    Intent share = new Intent();
                                    share.setAction(Intent.ACTION_SEND);
                                    share.setPackage("com.twitter.android");
                                    share.putExtra(Intent.EXTRA_STREAM, photoURI);

                                    share.putExtra(Intent.EXTRA_TEXT, "Read full article. Download app. \n" + url + " \n" + category);
                                    share.setType("image/jpeg");
                                    startActivity(Intent.createChooser(share, "Share to"));
                                }catch (Exception e){
                                    try{
                                        Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }catch (Exception enew){
                                        enew.printStackTrace();
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                });

            }catch (Exception e){
                e.printStackTrace();
            }
            return layout;
        }
    }

    /**
     * The background is drawn first, or white when there is none, so the JPEG, which has no
     * transparency, gets an opaque backdrop. A width or height of 0 makes createBitmap throw.
     */
    private Bitmap captureBitmap(View view,int height,int width){
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }   else{
            canvas.drawColor(Color.WHITE);
        }
        // The view draws at its own size, so anything beyond the bitmap's height is clipped.
        view.draw(canvas);
        return returnedBitmap;
    }
    /**
     * Returns null when the directory cannot be created. Otherwise it returns a path that may not
     * exist yet.
     */
    private File createShareImageFile() {
        File mediaPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files");
        if (!mediaPath.exists()) {
            boolean flag = mediaPath.mkdirs();
            if (!flag)
                return null;
        }

        // The name is fixed, so each share overwrites the image from the previous one.
        String imageFileName = "Article_" + "share_image";
        return new File(mediaPath.getPath() + File.separator + imageFileName + ".jpg");
    }
    /**
     * Writes at JPEG quality 90. Only a failure to create the file's directory yields null.
     */
    private File saveBitmap(Bitmap bitmap) {
        File file=createShareImageFile();
        if (file==null) {
            Log.d("Articles", "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The file is returned even if writing failed, so callers can receive an empty or
            // partial file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Articles", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Articles", "Error accessing file: " + e.getMessage());
        }
        return file;
    }


    //tts
    public TextToSpeech tts=null;
    /**
     * Index of the next sentence to speak, so the sentence playing is the one before it. It is
     * shared by all pages and reset to 0 by any page scroll.
     */
    int ttsSentenceIndex=0;
    /**
     * QUEUE_FLUSH drops whatever is playing or queued, and every utterance uses the same id. A
     * null or empty sentence is not spoken, so onDone will not fire to continue the chain.
     */
    private void speak(final String message) {
        try{
            Log.e("tts callback text",message);
            if (tts != null&&message!=null&&!message.isEmpty()) {
                tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            }
            else{
                Log.e("tts","tts is null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The article whose sentences onDone continues with. It is updated on page selection and on a
     * listen tap.
     */
    int currentArticleIndex=0;

    /**
     * The engine is created here, but onInit arrives later. The language result is only logged,
     * and speech is attempted either way.
     */
    public void initTextToSpeech() {
        try{
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    String ttsMsg = "Initilization Failed!";
                    if (status == TextToSpeech.SUCCESS) {
                        int result = 0;
                        try{
                            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                            // "en" uses the device's default locale. Any other code builds a
                            // Locale from its lowercase form, so "FR" becomes "fr".
                            if(prefs.getString("languageset", "en").equals("en")){
                                result= tts.setLanguage(Locale.getDefault());
                            }else{
                                result= tts.setLanguage(new Locale(prefs.getString("languageset", "en").toLowerCase()));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            // If the language step threw, result stays 0, which equals
                            // LANG_AVAILABLE, and success is logged.
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                ttsMsg = "This Language is not supported";
                            } else {
                                ttsMsg = "Initilization Success!";
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    try{
                        Log.e("TTS", ttsMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            try{
                e.printStackTrace();
            }catch (Exception en){
                en.printStackTrace();
            }
        }
    }
    /**
     * position must be valid when this is called, or get() throws to the caller. The completed
     * link is later stored on the item at that same position.
     */
    void generateShareLink(final int position, Activity activity){
        // builds the long dynamic link first, then requests its short form
        Uri dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://feeds.example/article/"+articles.get(position).getId()))
                .setDynamicLinkDomain("YOUR_APP_ID.app.goo.gl")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(13).build())
                .buildDynamicLink()
                .getUri();
        // The long URI becomes the deep link of a second builder that requests the short form. The
        // listener is tied to the activity passed in.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLink)
                .setDynamicLinkDomain("YOUR_APP_ID.app.goo.gl")
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        try{
                            if(task.isSuccessful()){
                                Uri uri=task.getResult().getShortLink();
                                // Stored in string form on the item. onPageSelected checks it, and
                                // the share menu puts it in the message text.
                                articles.get(position).setShortLink(uri+"");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

    }



    /**
     * Builds the feed URL, fetches it, and fills articles before the adapter and ArticleLoadTask
     * take over.
     */
    public void loadArticles( ) {
        //get article details and then show ui
        String url="";

        try{
            if(articleId!=null && !articleId.isEmpty()){
                try{
                    // Two specific package names get a fixed appname parameter appended. Any other
                    // package sends the id and extra parameters only.
                    if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts")||getActivity().getPackageName().equals("rstream.diy.papercrafts")){
                        url="https://feeds.example/otherapps/videoFeeds/article_json.php?id="+URLEncoder.encode(articleId)+apiHelper.getExtraParams(getActivity())+"&appname=com.ixnonor.crafts";
                    }else{
                        url="https://feeds.example/otherapps/videoFeeds/article_json.php?id="+URLEncoder.encode(articleId)+apiHelper.getExtraParams(getActivity());
                    }
                }catch (Exception e){
                    // If the package check throws, the same URL is used without the appname
                    // parameter.
                    url="https://feeds.example/otherapps/videoFeeds/article_json.php?id="+URLEncoder.encode(articleId)+apiHelper.getExtraParams(getActivity());
                    e.printStackTrace();
                }
            }else{
                try{
                    if(getActivity().getPackageName().equals("com.ixnonor.kidscrafts")||getActivity().getPackageName().equals("rstream.diy.papercrafts")){
                        url="https://feeds.example/otherapps/videoFeeds/article_json.php"+apiHelper.getQueryParams(getActivity())+"&appname=com.ixnonor.crafts";
                    }else{
                        url="https://feeds.example/otherapps/videoFeeds/article_json.php"+apiHelper.getQueryParams(getActivity());
                    }
                }catch (Exception e){
                    url="https://feeds.example/otherapps/videoFeeds/article_json.php" + apiHelper.getQueryParams(getActivity());
                    e.printStackTrace();
                }
            }
            // For two packages, the saved language adds a language-specific appname, for example
            // "fr" appends the _fr variant. Codes not listed add nothing.
            if(getActivity().getPackageName().equals("com.ixnonor.ketorecipes")){
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                if(prefs.getString("languageset", "en").equals("ar")){
                    url+="&appname=com.ixnonor.ketorecipes_ar";
                }else if(prefs.getString("languageset", "en").equals("ru")){
                    url+="&appname=com.ixnonor.ketorecipes_ru";
                }else if(prefs.getString("languageset", "en").equals("fr")){
                    url+="&appname=com.ixnonor.ketorecipes_fr";
                }else if(prefs.getString("languageset", "en").equals("es")){
                    url+="&appname=com.ixnonor.ketorecipes_es";
                }else if(prefs.getString("languageset", "en").equals("pl")){
                    url+="&appname=com.ixnonor.ketorecipes_pl";
                }
            }else if(getContext().getPackageName().equals("learn.all.anime.drawing")){
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                if(prefs.getString("languageset", "en").equals("ar")){
                    url+="&appname=learn.all.anime.drawing_ar";
                }else if(prefs.getString("languageset", "en").equals("fr")){
                    url+="&appname=learn.all.anime.drawing_fr";
                }else if(prefs.getString("languageset", "en").equals("th")){
                    url+="&appname=learn.all.anime.drawing_th";
                }
            }
            // The request is asynchronous. Both callbacks below touch views and articles directly.
            apiHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String response;
                    JSONArray jsonArray;
                    try {
                        // The bytes are decoded with the platform default charset, which is UTF-8
                        // on Android.
                        response = new String(bytes);


                        // An entry missing Title, Author, id, a non-empty img or hastags is
                        // skipped. Key names must match the feed exactly.
                        jsonArray = new JSONArray(response);
                        for (int index = 0; index < jsonArray.length(); index++) {
                            ArticleItem item = new ArticleItem();
                            try{
                                item.setTitle(jsonArray.getJSONObject(index).getString("Title"));
                                item.setAuthor(jsonArray.getJSONObject(index).getString("Author"));
                                item.setId(jsonArray.getJSONObject(index).getString("id"));
                                // The first "img" element is the header image. An entry with no
                                // "img" array, or an empty one, is skipped by the catch below.
                                item.setImage(jsonArray.getJSONObject(index).getJSONArray("img").getString(0));
                                item.setHashtags(jsonArray.getJSONObject(index).getJSONArray("hastags").toString());
                            }catch (Exception e){
                                e.printStackTrace();
                                continue;
                            }
                            ArrayList<String> des=null;
                            try{
                                // A missing "decsription" key leaves des null, and that article's
                                // page then shows no paragraphs.
                                JSONArray desArray=jsonArray.getJSONObject(index).getJSONArray("decsription");
                                des =new ArrayList<>();
                                for(int j=0;j<desArray.length();j++){
                                    des.add(desArray.getString(j));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            ArrayList<String> imgs=null;
                            try{
                                JSONArray imgArray=jsonArray.getJSONObject(index).getJSONArray("img");
                                imgs=new ArrayList<>();
                                // Starts at 1 because element 0 is already used as the header
                                // image.
                                for(int j=1;j<imgArray.length();j++){
                                    imgs.add(imgArray.getString(j));
                                }
                            }catch (Exception e){
                                e.printStackTrace();

                            }

                            item.setDescription(des);
                            item.setImages(imgs);

                            // Items are appended, not replacing earlier ones. The guard in
                            // onCreateView means the fetch runs only when the view is first built.
                            articles.add(item);
                        }
                        // Reversing shows the last feed entry first: a feed [A, B, C] becomes
                        // pages C, B, A.
                        Collections.reverse(articles);
                        pagerAdapter.notifyDataSetChanged();
                        // Runs on the pool executor only to reach onPostExecute, where the loader
                        // is hidden and the follow-up steps start.
                        new ArticleLoadTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        try{
                            e.printStackTrace();
                        }catch (Exception en){
                            en.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    try{
                        // On failure the loader is hidden and a retry message shown. articles
                        // stays empty.
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Try again later", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
