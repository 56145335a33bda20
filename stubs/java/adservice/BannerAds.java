/*
 * Stand-in for a banner ad SDK, compiled into the app as the SDK would be. There is no ad
 * network here, so every banner request is answered "failed", on the main thread. Only a
 * test's own call to answerLoaded() or answerClosed() gives the last requester those answers.
 */
package adservice;

import android.os.Handler;
import android.os.Looper;

public class BannerAds {

    public interface Listener {
        void onLoaded();

        void onClosed();

        void onFailed();
    }

    private static Listener requester;

    public static void request(final Listener listener) {
        requester = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed();
            }
        });
    }

    public static void answerLoaded() {
        requester.onLoaded();
    }

    public static void answerClosed() {
        requester.onClosed();
    }
}
