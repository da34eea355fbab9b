/*
 * Exercises the sliding article reader under Robolectric, opened either through SecondMainActivity
 * with an article id or as MainActivity's article tab. Helpers open the reader and wait until its
 * progress view is gone. They then find pages by their left offset and paragraphs by position in
 * each page's list, so assertions run on views that have been laid out. The tests cover feed
 * order, offline and failed requests, swiping and the scroll hint, text-to-speech controls and
 * share intents. Two shadows replace parts of TextToSpeech for the speech tests, and the Before
 * hook runs ahead of every test.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import helpers.AppDataManager;

import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article reader in SecondMainActivity (as MainActivity.openArticle starts it) and as MainActivity's articleRead. */
@RunWith(RobolectricTestRunner.class)
public class ArticleSlidingFragmentTest {
    /**
     * Prefix of the share link expected in share texts; tests append an article id and the amv
     * parameter to it.
     */
    static final String LINK = "https://YOUR_APP_ID.app.goo.gl/?link=https%3A%2F%2Ffeeds.example%2Farticle%2F";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open or by a test that starts MainActivity itself. loaded, shared and scrollToEnd all
     * read it, so it has to be set before they are called.
     */
    Activity activity;

    ArticleSlidingFragment open(String id) {
        // The "articlefragment" flag makes SecondMainActivity host the reader in its container.
        // With an empty id the first page is the feed's first article, "Your First Scale", and not
        // a requested one.
        Intent intent = new Intent(app, SecondMainActivity.class).putExtra("articlefragment", true).putExtra("id", id);
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        activity = second;
        return (ArticleSlidingFragment) second.getSupportFragmentManager().findFragmentById(R.id.second_main_container);
    }

    ViewPager loaded() throws InterruptedException {
        // Polls through AppHost.waitFor, with a limit of 20, until the progress view is GONE,
        // which is when loading has ended. Then a second of queued main-thread work runs so the
        // pager can lay out its pages.
        AppHost.waitFor(() -> activity.findViewById(R.id.progressView).getVisibility() == View.GONE, 20);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity.findViewById(R.id.viewpager);
    }

    /**
     * ViewPager children are not kept in adapter order, so a page is found by its left edge at
     * position times the pager width. For example, page 2 of a 480-wide pager starts at 960. Only
     * pages the pager has already created can be found; any other position fails the test.
     */
    static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        throw new AssertionError("no page " + position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the i-th child of the page's paragraph list, so it reaches only paragraphs the list
     * has bound.
     */
    static View paragraph(View page, int i) {
        return ((ViewGroup) page.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    Intent shared() {
        // Sharing starts a chooser, so the next started activity is unwrapped to the send intent
        // it carries.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Scrolls to the article's end, reports the scroll as a frame would, and returns the hint shown. */
    TextView scrollToEnd(View page) {
        View scroll = page.findViewById(R.id.mainscroll);
        // The large offset puts the position past the end of any of the test's articles.
        scroll.scrollTo(0, 100000);
        // Robolectric draws no frames, so scroll listeners registered on the tree observer are
        // fired by calling its non-public dispatch method directly.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Null here means no snackbar is showing.
        return activity.findViewById(R.id.snackbar_text);
    }

    @Before
    public void forgetFileProviderRoots() {
        AppHost.forgetFileProviderRoots();
    }

    @Test
    public void showsTheRequestedArticleFirstThenTheFeed() throws Exception {
        open("101");
        ViewPager pager = loaded();
        // Requesting article 101 gives three pages: the requested article first, then the feed.
        assertEquals(3, pager.getAdapter().getCount());
        View first = page(pager, 0);
        assertEquals("Tuning Your Violin", text(first, R.id.main_title));
        TextView opening = paragraph(first, 0).findViewById(R.id.main_title1);
        assertEquals("Tune the A string first, with a tuner or a reference pitch.", opening.getText().toString());
        // The first character of the opening paragraph carries a 2.5x RelativeSizeSpan, which
        // enlarges the first letter.
        assertEquals(2.5f, ((Spanned) opening.getText()).getSpans(0, 1, RelativeSizeSpan.class)[0].getSizeChange(), 0);
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.recyclerView)).getChildCount());

        View next = page(pager, 1);
        assertEquals("Your First Scale", text(next, R.id.main_title));
        // The header image and the second paragraph's image are loaded, while the third paragraph
        // has no image.
        assertTrue(((ImageView) next.findViewById(R.id.main_image)).getDrawable() != null);
        assertTrue(((ImageView) paragraph(next, 1).findViewById(R.id.main_image1)).getDrawable() != null);
        assertNull(((ImageView) paragraph(next, 2).findViewById(R.id.main_image1)).getDrawable());
    }

    @Test
    public void articleTabShowsTheGeneralFeedAndOfflineNothingLoads() throws Exception {
        // A link extra with the PageArticle path must land MainActivity on the articleRead
        // destination, whose first page is the general feed's first article.
        Intent link = new Intent(app, MainActivity.class).putExtra("link", "exampleapp://app/PageArticle");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        activity = main;
        assertEquals(R.id.articleRead, main.navController.getCurrentDestination().getId());
        assertEquals("Your First Scale", text(page(loaded(), 0), R.id.main_title));

        // With no active network, the reader opened next keeps its progress view visible and its
        // adapter empty. The real two-second sleep gives background work time to finish before the
        // checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("101");
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressView).getVisibility());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void swipingMovesToTheNextArticleAndPreparesItsLink() throws Exception {
        ArticleSlidingFragment reader = open("");
        ViewPager pager = loaded();
        // Selecting page 1 must update currentArticleIndex, and the "scrolled" preference stays
        // false until the swipe on to page 2.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, reader.currentArticleIndex);
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("scrolled", false));
        page(pager, 2).findViewById(R.id.share11).performClick(); // the next article's link is ready
        // The link prepared for page 2 carries id 101 with amv=13, so in this feed page 2 is
        // article 101.
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains(LINK + "101&amv=13"));

        pager.setCurrentItem(2);
        // Moving to page 2 is what sets the "scrolled" flag.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("scrolled", false));
        // On the last page, reaching the end of the article shows the swipe hint.
        assertEquals("Swipe to read more articles", scrollToEnd(page(pager, 2)).getText().toString());
        // Five seconds later no snackbar can be found, even after page 1 is scrolled to its end.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(scrollToEnd(page(pager, 1)));
    }

    /** Robolectric's engine never reports speaking; this one speaks from speak() until stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingTts extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Speaking is true only while there is last spoken text and stop has not been called,
            // so clearing the text or stopping both read as silence.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    @Test
    @Config(shadows = SpeakingTts.class)
    public void readsTheArticleAloudParagraphByParagraph() throws Exception {
        // The stored "fr" language must become the engine's locale once onInit reports SUCCESS.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("languageset", "fr").apply();
        ArticleSlidingFragment reader = open("");
        ViewPager pager = loaded();
        ShadowTextToSpeech tts = shadowOf(reader.tts);
        // Init is reported by hand so that the language setup runs at a known point, before any
        // speech.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("fr"), tts.getCurrentLanguage());

        String[] scale = {"Start with D major on the D and A strings.", "Play slowly, one bow per note.", "Keep the fingers close to the string."};
        View page = page(pager, 0);
        // Listen shows the control bar, and idling the main looper then plays through all three
        // paragraphs of the first article until the engine is stopped.
        page.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        ShadowLooper.idleMainLooper(); // each finished paragraph starts the next
        assertEquals(Arrays.asList(scale), tts.getSpokenTextList());
        assertTrue(tts.isStopped());

        page.findViewById(R.id.listen_button).performClick();
        // After a restart, two skips reach the third paragraph, and a skip back speaks the second
        // again.
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        assertEquals(scale[2], tts.getLastSpokenText());
        page.findViewById(R.id.skipPrevious).performClick();
        assertEquals(scale[1], tts.getLastSpokenText());
        // Play/pause stops the speech. The last text is cleared before the second press, so the
        // speak that resumes the same paragraph can be seen.
        page.findViewById(R.id.playAndPause).performClick();
        assertTrue(tts.isStopped());
        tts.clearLastSpokenText();
        page.findViewById(R.id.playAndPause).performClick();
        assertEquals(scale[1], tts.getLastSpokenText());
        // Stop ends the speech and hides the control bar.
        page.findViewById(R.id.stopTtsBtn).performClick();
        assertTrue(tts.isStopped());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());

        // With the controls hidden, skip previous still steps back one paragraph from the second
        // and speaks the first.
        page.findViewById(R.id.skipPrevious).performClick();
        assertEquals(scale[0], tts.getLastSpokenText());
        pager.beginFakeDrag(); // a swipe stops the speech and starts the next article from its start
        pager.fakeDragBy(-200);
        assertTrue(tts.isStopped());
        pager.endFakeDrag();
        page(pager, 1).findViewById(R.id.listen_button).performClick();
        // Listening on the next page speaks that article's first paragraph.
        assertEquals("Rest the thumb bent between the frog and the grip; the fingers drape over the stick.", tts.getLastSpokenText());
    }

    /** An engine that reports no progress itself: the test reports it from another thread, as the engine does. */
    @Implements(TextToSpeech.class)
    public static class QuietTts extends ShadowTextToSpeech {
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // Records nothing and sends no progress, so after the listen click the reader waits
            // until the test calls the progress listener itself.
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    @Config(shadows = QuietTts.class)
    public void theEngineFinishingTheArticleResetsTheControls() throws Exception {
        ArticleSlidingFragment reader = open("");
        View page = page(loaded(), 1); // the page made last, whose controls the engine's listener holds
        page.findViewById(R.id.listen_button).performClick();
        // While speaking, the listen button is INVISIBLE.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        // onDone with utterance id "article_speak" is called off the main thread. The controls are
        // checked only after the main looper is idled, so the reset reaches the UI through the
        // main thread.
        Thread engine = new Thread(() -> shadowOf(reader.tts).getUtteranceProgressListener().onDone("article_speak"));
        engine.start();
        engine.join();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
    }

    @Test
    public void aFailedFeedRequestEndsTheLoading() throws Exception {
        AsyncHttpClient unreachable = new AsyncHttpClient();
        // The client goes through a proxy on local port 1 with no retries, so the feed request
        // fails quickly. It is put into AppDataManager's static httpClient field so the reader's
        // request uses it.
        unreachable.setProxy("127.0.0.1", 1); // nothing listens on port 1
        unreachable.setMaxRetriesAndTimeout(0, 0);
        ReflectionHelpers.setStaticField(AppDataManager.class, "httpClient", unreachable);
        try {
            open("101");
            loaded();
            // The failure must end the loading, which loaded waits for, and show the retry toast.
            assertEquals("Try again later", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset to null whatever the outcome, so no other test gets the failing client.
            ReflectionHelpers.setStaticField(AppDataManager.class, "httpClient", null);
        }
    }

    @Test
    public void sharesTheArticleImageWithItsLink() throws Exception {
        open("101");
        ViewPager pager = loaded();
        View first = page(pager, 0);
        // The expected text is a fixed lead-in, then the short link for article 101 with amv=13,
        // then the article's tags as a JSON array.
        String text = "Read full article. Download app. \n" + LINK + "101&amv=13 \n[\"#tuning\",\"#basics\"]";
        first.findViewById(R.id.share11).performClick();
        Intent send = shared();
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        // The image is sent as JPEG through the article_images path of the package's provider, and
        // its file under external storage must be non-empty.
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://violin.learning.lessons.beginners.my.package.name.provider/article_images/Article_share_image.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/violin.learning.lessons.beginners/Files/Article_share_image.jpg").length() > 0);

        first.findViewById(R.id.share11).performClick(); // reselected: shared again and copied
        assertEquals(text, shared().getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The second share of the same article also puts the text on the clipboard.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View next = page(pager, 1); // not shown yet, so without a short link
        next.findViewById(R.id.whatsapp).performClick();
        send = shared();
        assertEquals("com.whatsapp", send.getPackage());
        // Without a short link the long form is used: the article URL is not encoded and an apn
        // parameter comes before amv.
        assertEquals("Read full article. Download app. \nhttps://YOUR_APP_ID.app.goo.gl/?link=https://feeds.example/article/103&apn=com.ixnonor.beautyvideos&amv=13 \n[\"#scales\",\"#practice\"]",
                send.getStringExtra(Intent.EXTRA_TEXT));
        next.findViewById(R.id.whatsapp).performClick(); // reselected
        // Each of these buttons sets its target package on the send intent, and a repeat click
        // keeps that package.
        assertEquals("com.whatsapp", shared().getPackage());
        next.findViewById(R.id.twitter).performClick();
        assertEquals("com.twitter.android", shared().getPackage());
    }
}
