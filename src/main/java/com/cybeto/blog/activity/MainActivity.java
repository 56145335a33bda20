/*
 * Shows a pager whose first page lists all posts and whose later pages each list one stored
 * category, driven by a cursor over the categories table. onCreate installs the adapter with no
 * cursor, so only the "All" page exists at first, then starts loader 0. Each finished load hands
 * the new cursor to the adapter and asks the pager to rebuild, and a reset drops the cursor. Page
 * titles and fragments are both read by moving that one shared cursor, so page i maps to cursor
 * row i - 1.
 */
package com.cybeto.blog.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import com.cybeto.blog.R;
import com.cybeto.blog.database.AppContentProvider;
import com.cybeto.blog.fragment.PostListFragment;

/**
 * The launcher: an "All" page, then a page per stored category.
 */
public class MainActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private CategoryPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Loader 0 is the only loader here; args are null because onCreateLoader ignores them.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by _id keeps the pages in the order categories were first stored: if post 30
        // (Tips) is stored before post 29 (News), the pages are All, Tips, News.
        return new CursorLoader(this, AppContentProvider.URI_CATEGORIES, null, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader keeps ownership of its cursors and closes the previous one itself, so the
        // adapter only swaps the reference.
        pagerAdapter.categories = data;
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the reference before the loader closes the cursor stops getCount and
        // getPageTitle from touching a closed cursor; the pager falls back to the All page alone.
        pagerAdapter.categories = null;
        pagerAdapter.notifyDataSetChanged();
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        private Cursor categories;

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One fixed All page plus one page per category row, so with no cursor the count is 1.
            return 1 + (categories == null ? 0 : categories.getCount());
        }

        @Override
        public Fragment getItem(int position) {
            // getPageTitle moves the cursor to the page's category.
            String name = getPageTitle(position).toString();
            // Position 0 passes -1, which PostsAdapter treats (like 0) as all posts; any other
            // position passes the categoryId of the row that getPageTitle just moved to.
            return PostListFragment.newInstance(position == 0 ? -1
                    : categories.getInt(categories.getColumnIndexOrThrow("categoryId")), name);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.all);
            }
            // The All page shifts every category by one, so page 1 reads row 0.
            categories.moveToPosition(position - 1);
            return categories.getString(categories.getColumnIndexOrThrow("name"));
        }
    }
}
