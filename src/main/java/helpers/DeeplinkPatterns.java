/*
 * Holds constants only. Each pattern is quoted, so dots and slashes match literally and no regex
 * syntax applies.
 */
package helpers;

import java.util.regex.Pattern;

// Markers of the in-app links; split(link)[1] is the text after the marker.
public final class DeeplinkPatterns {
    /**
     * For a link that ends in this marker followed by 12, split gives the part before the marker
     * and "12". A link without the marker gives one element, so reading [1] throws.
     */
    public static final Pattern REFERRAL_URL = Pattern.compile(Pattern.quote("deeplink.example/referralurl/"));
    public static final Pattern SHARE = Pattern.compile(Pattern.quote("deeplink.example/share/"));
    public static final Pattern CATEGORY = Pattern.compile(Pattern.quote("deeplink.example/category/"));
    public static final Pattern ARTICLE = Pattern.compile(Pattern.quote("deeplink.example/article/"));
    public static final Pattern OPEN_URL = Pattern.compile(Pattern.quote("deeplink.example/openurl/"));
    /**
     * Kept distinct from OPEN_URL because "openurl/" does not occur inside "openurl2/" or
     * "openurlexternally/", so each marker splits only its own links.
     */
    public static final Pattern OPEN_URL_2 = Pattern.compile(Pattern.quote("deeplink.example/openurl2/"));
    public static final Pattern OPEN_URL_EXTERNALLY = Pattern.compile(Pattern.quote("deeplink.example/openurlexternally/"));
}
