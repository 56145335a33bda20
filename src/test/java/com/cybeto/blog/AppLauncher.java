package com.cybeto.blog;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybeto.blog.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command runs the app through this host part: it launches MainActivity, lets
 * the main looper run until the first page's fetch has landed (10 s at most) and prints the
 * screen. Its name matches no test pattern, so the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < 400 && (list.getChildCount() == 0 || pager.getAdapter().getCount() == 1); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(pager.getAdapter().getPageTitle(i).toString());
        }
        System.out.println("Pages: " + String.join(" | ", pages));
        if (list.getChildCount() == 0) {
            System.out.println("No posts: is the blog server stand-in running?");
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // The header comes first whenever there are posts.
            if (i < 2) {
                System.out.println(i == 0 ? "Header:" : "Rows:");
            }
            for (String text : Fixtures.texts(list.getChildAt(i))) {
                System.out.println("    " + text);
            }
        }
    }
}
