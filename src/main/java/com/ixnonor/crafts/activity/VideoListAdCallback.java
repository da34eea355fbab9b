/*
 * Keeps the video-list request (query, title and two source flags) while an interstitial is on
 * screen. It then replays the request unchanged through MainActivity.openVideoList.
 */
package com.ixnonor.crafts.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

// Opens the video list once the interstitial is closed or could not be shown.
public class VideoListAdCallback extends FullScreenContentCallback {
    private final MainActivity activity;
    private final String searchQuery;
    private final String searchTitle;
    private final boolean isFromTags;
    private final boolean isFromCategory;

    /**
     * All values are captured before the ad is shown, so the list opened afterwards matches the
     * original request.
     */
    public VideoListAdCallback(MainActivity activity, String searchQuery, String searchTitle, boolean isFromTags, boolean isFromCategory) {
        this.activity = activity;
        this.searchQuery = searchQuery;
        this.searchTitle = searchTitle;
        this.isFromTags = isFromTags;
        this.isFromCategory = isFromCategory;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        activity.openVideoList(searchQuery, searchTitle, isFromTags, isFromCategory);
    }

    /**
     * Failure goes to the same call as dismissal, so an ad that cannot show never blocks the list.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        activity.openVideoList(searchQuery, searchTitle, isFromTags, isFromCategory);
    }
}
