package common;

/**
 * App-wide settings: share text, links from the more-apps service, and that service's address.
 */
public class AppConfig {
    public static String acLink = "";
    public static String privacyLink = "";
    public static String apiPath = "belriza.videobackgroundchanger";
    public static String shareText = "Try Video Background Changer: put your photos, stickers and text over any video!";
    public static String creatorName = "Video Background Changer";
    public static boolean homeBackPressed;
    /** The more-apps service; points at this machine's stand-in (stubs/moreapps). */
    public static String baseUrl = "http://127.0.0.1/";
}
