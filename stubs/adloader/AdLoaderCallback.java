// Stand-in for the ad network's start-up callback.
package adloader;

public interface AdLoaderCallback {
    void onComplete();
}
