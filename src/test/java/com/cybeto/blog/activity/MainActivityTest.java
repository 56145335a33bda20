/*
 * Runs MainActivity under Robolectric against a MockWebServer and checks the pages, the requests
 * sent and the titles shown. Before each test the server starts and ApiClient.BASE_URL points at
 * it, so the app's fetches reach it; the dispatcher answers according to the categories parameter.
 * Each test turns the main looper through Fixtures.idleUntil until the screen reaches the expected
 * state. It then reads the recorded requests in order with takeRequest and compares the texts
 * collected from each page's list.
 */
package com.cybeto.blog.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cybeto.blog.Fixtures;
import com.cybeto.blog.R;
import com.cybeto.blog.network.rest.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.cybeto.blog.Fixtures.TIPS;
import static com.cybeto.blog.Fixtures.idleUntil;
import static com.cybeto.blog.Fixtures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // Page 1 of all posts is the 20 newest; a category's page 1 is all of its posts.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String category = request.getRequestUrl().queryParameter("categories");
                // Without a category the body is posts 30 down to 11; with categories=2 it is 30,
                // 27, ..., 3, and a non-numeric value would make parseInt throw.
                return new MockResponse().setBody(category == null ? Fixtures.json(11, 30, 0)
                        : Fixtures.json(1, 30, Integer.parseInt(category)));
            }
        });
        server.start();
        // getClient reads this static field each time it builds a client, so it must be set before
        // the activity starts fetching.
        ApiClient.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static List<String> page(MainActivity activity, int position) {
        // The tests take a fragment's index in the manager's list as its page position.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(position);
        return texts(fragment.getView().findViewById(R.id.recycler_view));
    }

    private static List<String> pageTitles(ViewPager pager) {
        String[] titles = new String[pager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pager.getAdapter().getPageTitle(i).toString();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void theStartShowsTheFetchedPostsAndTheirCategoriesAsPages() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.pager);
        // 3 pages means All plus Tips and News; 14 texts means the header's 4 titles (29, 28, 27,
        // 26; 30 is type 2) plus 10 rows.
        idleUntil(() -> pager.getAdapter().getCount() == 3 && page(activity, 0).size() == 14);

        // takeRequest blocks until a request has arrived and returns requests in order, so this is
        // the first fetch.
        HttpUrl request = server.takeRequest().getRequestUrl();
        assertEquals("1", request.queryParameter("page"));
        assertEquals("20", request.queryParameter("per_page"));
        assertNull(request.queryParameter("categories"));
        // Tips precedes News because post 30, a Tips post, is stored first and pages follow
        // category _id order.
        assertEquals(Arrays.asList("All", "Tips", "News"), pageTitles(pager));
        // The header ends at 26 and the first row is 25, so the list picks up right after the
        // header's 4 posts.
        assertEquals(Arrays.asList("Post 29", "Post 28", "Post 27", "Post 26", "Post 25"),
                page(activity, 0).subList(0, 5));
    }

    @Test
    public void aCategoryPageFetchesAndShowsOnlyItsPosts() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = activity.findViewById(R.id.pager);
        idleUntil(() -> pager.getAdapter().getCount() == 3);
        // Discards the All page's request so that the next takeRequest returns the category's
        // request.
        server.takeRequest();

        pager.setCurrentItem(1, false);
        // Tips has 10 posts in 1..30; without post 30 (type 2) that leaves 9, shown as header 27,
        // 24, 21, 18 and rows 15 down to 3.
        idleUntil(() -> page(activity, 1).size() == 9);
        HttpUrl request = server.takeRequest().getRequestUrl();
        assertEquals("1", request.queryParameter("page"));
        assertEquals("20", request.queryParameter("per_page"));
        assertEquals("" + TIPS, request.queryParameter("categories"));
        // Posts 9, 6 and 3 came only with the category's fetch.
        assertEquals(Arrays.asList("Post 27", "Post 24", "Post 21", "Post 18", "Post 15",
                "Post 12", "Post 9", "Post 6", "Post 3"), page(activity, 1));
    }

    @Test
    public void aFailedFetchIsRetriedWhenThePageIsShownAgain() throws Exception {
        // Port 0 picks a free port; closing the socket leaves a port nothing listens on, so the
        // first fetch fails to connect.
        ServerSocket closed = new ServerSocket(0);
        ApiClient.BASE_URL = "http://localhost:" + closed.getLocalPort() + "/";
        closed.close();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About one second of looper turns lets the failed fetch finish; there is no state to wait
        // for, because the page stays empty.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(page(activity, 0).isEmpty());

        ApiClient.BASE_URL = server.url("/").toString();
        // Marking the page visible again is the event the app must answer with a new fetch, this
        // time to the working server.
        activity.getSupportFragmentManager().getFragments().get(0).setUserVisibleHint(true);
        idleUntil(() -> page(activity, 0).size() == 14);
    }
}
