/*
 * Robolectric tests of PostListFragment, hosted in a bare FragmentActivity. setUp stores fixture
 * posts, points ApiClient at a local port where nothing answers, and builds the host. show()
 * attaches a fragment and runs queued main-looper work before each test reads rows through
 * texts(), scrolls, taps, or checks intents and padding. The ad test drives BannerAds through
 * answerLoaded() and answerClosed(), which reach whichever listener asked for a banner most
 * recently.
 */
package com.cybeto.blog.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.blog.R;
import com.cybeto.blog.activity.PostFullActivity;
import com.cybeto.blog.app.MyApplication;
import com.cybeto.blog.helper.Prefs;
import com.cybeto.blog.network.rest.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adservice.BannerAds;

import static android.os.Looper.getMainLooper;
import static com.cybeto.blog.Fixtures.TIPS;
import static com.cybeto.blog.Fixtures.idleUntil;
import static com.cybeto.blog.Fixtures.store;
import static com.cybeto.blog.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {

    public static class Host extends FragmentActivity
            implements PostListFragment.OnFragmentInteractionListener {
        /**
         * Holds the last Uri the fragment passed to its host; it stays null until
         * onFragmentInteraction runs.
         */
        Uri interaction;

        @Override
        public void onFragmentInteraction(Uri uri) {
            interaction = uri;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        store(1, 30);
        // A shown page fetches; here none answers.
        ApiClient.BASE_URL = "http://localhost:1/";
        // setup() takes the activity through create, start and resume, so the fragment
        // transactions in show() can commit.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private PostListFragment show(PostListFragment fragment) {
        // commitNow() commits at once, and the following idle() runs work posted while the
        // fragment was created, so its rows exist before any assertion reads them.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    private RecyclerView list(PostListFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * The list's loading row is a bare ProgressBar, so its type tells a footer from a post row.
     */
    private static boolean hasFooter(View row) {
        return row instanceof ProgressBar;
    }

    @Test
    public void showsTheNewestFourAsHeaderThenTheRestOfTypeOne() {
        PostListFragment tips = show(PostListFragment.newInstance(TIPS, "Tips"));
        // Child 0 of the list is a single ViewGroup that holds the four header posts.
        assertEquals(4, ((ViewGroup) list(tips).getChildAt(0)).getChildCount());
        // Tips yields nine titles, every third post from 27 down to 3. All yields fourteen, from
        // 29 down to 15 without 20.
        assertEquals(Arrays.asList("Post 27", "Post 24", "Post 21", "Post 18",
                "Post 15", "Post 12", "Post 9", "Post 6", "Post 3"), texts(list(tips)));

        PostListFragment all = show(PostListFragment.newInstance(-1, "All"));
        assertEquals(Arrays.asList("Post 29", "Post 28", "Post 27", "Post 26", "Post 25", "Post 24",
                "Post 23", "Post 22", "Post 21", "Post 19", "Post 18", "Post 17", "Post 16",
                "Post 15"), texts(list(all)));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageOfItsOwnList() throws Exception {
        // No arguments: all posts.
        PostListFragment fragment = show(new PostListFragment());
        final RecyclerView list = list(fragment);
        assertEquals(14, texts(list).size());

        NestedScrollView scroll = fragment.getView().findViewById(R.id.nested_scrollview);
        // Scrolling the outer NestedScrollView by the list's height brings its bottom into view,
        // and the test expects that to request the next page.
        scroll.scrollTo(0, list.getHeight());
        RecyclerView.Adapter adapter = list.getAdapter();
        // The counts agree with 12 adapter items against 14 titles: one header item holding 4
        // posts, plus 10 rows, plus the footer at position 11.
        assertEquals(12, adapter.getItemCount());
        assertTrue(hasFooter(adapter.createViewHolder(list, adapter.getItemViewType(11)).itemView));

        // This waits until ten more titles have arrived (14 + 10 = 24) and the footer is gone from
        // the end of the list.
        idleUntil(() -> texts(list).size() == 24 && !hasFooter(list.getChildAt(list.getChildCount() - 1)));
        assertEquals("Post 4", texts(list).get(23));

        // Another list keeps its first page.
        assertEquals(14, texts(list(show(PostListFragment.newInstance(-1, "All")))).size());
    }

    @Test
    public void tappingARowOrAHeaderPostOpensIt() {
        RecyclerView list = list(show(PostListFragment.newInstance(TIPS, "Tips")));
        // Child 1 is the first ordinary row after the header. For Tips it is Post 15, the fifth
        // title.
        View row = list.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PostFullActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tips", intent.getStringExtra("category"));
        assertEquals("15", intent.getStringExtra("postId"));
        assertEquals("2", intent.getStringExtra("catId"));

        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals("24", intent.getStringExtra("postId"));
        assertEquals("2", intent.getStringExtra("catId"));

        // Starting PostFullActivity from the captured intent checks that its extras are enough to
        // show the post.
        PostFullActivity post = Robolectric.buildActivity(PostFullActivity.class, intent).setup().get();
        assertEquals("Tips", post.getTitle());
        assertEquals("Post 24", ((TextView) post.findViewById(R.id.title)).getText().toString());
        assertEquals("Body 24", ((TextView) post.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void theHostGetsTheFragmentsInteractions() {
        Uri uri = Uri.parse("https://blog.example/post/3");
        show(PostListFragment.newInstance(TIPS, "Tips")).onButtonPressed(uri);
        assertEquals(uri, host.interaction);
    }

    @Test
    public void theListMakesRoomForALoadedAd() {
        PostListFragment fragment = show(PostListFragment.newInstance(-1, "All"));
        RecyclerView list = list(fragment);
        // 60 dp is converted to pixels at the screen density and rounded, which is the padding
        // expected while an ad is shown.
        int sixtyDp = Math.round(60 * host.getResources().getDisplayMetrics().density);

        // answerLoaded() goes to the last requester, which these assertions treat as the fragment.
        BannerAds.answerLoaded();
        assertEquals(sixtyDp, list.getPaddingBottom());
        assertTrue(Prefs.with(host).isAdLoaded());
        BannerAds.answerClosed();
        assertEquals(0, list.getPaddingBottom());

        BannerAds.answerLoaded();
        MyApplication.getAdManager().setAdMangerLister(fragment);
        // Idling after the fragment is registered again runs posted work. The asserts require that
        // this undoes the loaded state, with the padding back at 0 and the flag cleared.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getPaddingBottom());
        assertFalse(Prefs.with(host).isAdLoaded());
    }
}
