package com.cybeto.blog;

import com.cybeto.blog.database.DatabaseHandler;
import com.cybeto.blog.network.rest.ArticleResponse;
import com.google.gson.Gson;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test posts as the REST API sends them: post n is in category TIPS when n is a multiple of 3,
 * else in NEWS, and of type 2 when n is a multiple of 10.
 */
public class Fixtures {

    public static final int NEWS = 1;
    public static final int TIPS = 2;

    /** The API's JSON for posts from..to, newest first, only those of the category unless 0. */
    public static String json(int from, int to, int category) {
        StringBuilder sb = new StringBuilder("{\"posts\":[");
        for (int n = to; n >= from; n--) {
            int cat = n % 3 == 0 ? TIPS : NEWS;
            if (category != 0 && category != cat) {
                continue;
            }
            sb.append(String.format("%s{\"postId\":%d,\"type\":%d,\"title\":\"Post %d\",\"content\":"
                            + "\"Body %d\",\"categories\":[{\"categoryId\":%d,\"name\":\"%s\"}]}",
                    sb.length() > 11 ? "," : "", n, n % 10 == 0 ? 2 : 1, n, n, cat, cat == TIPS ? "Tips" : "News"));
        }
        return sb.append("]}").toString();
    }

    /** Stores posts from..to as a fetch would. */
    public static void store(int from, int to) {
        ArticleResponse response = new Gson().fromJson(json(from, to, 0), ArticleResponse.class);
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication())
                .insertArticles(response.getPosts(), true);
    }

    /** Runs the main looper, with short sleeps for background work, until done holds (bounded). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The texts of the TextViews in view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
