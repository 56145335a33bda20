/*
 * Exercises AppContentProvider through the application's ContentResolver under Robolectric. It
 * covers inserting, querying, updating and deleting posts and categories by collection and item
 * URI, the MIME types, the join of a category's posts with their links, and an unknown path. Each
 * test gets a new application, so DatabaseHandler.getInstance opens a new database and every test
 * starts with empty tables. The helpers read the first row's title or a row count and close their
 * cursors.
 */
package com.cybeto.blog.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cybeto.blog.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cybeto.blog.database.AppContentProvider.URI_ARTICLES;
import static com.cybeto.blog.database.AppContentProvider.URI_CATEGORIES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a posts row's columns the way insertArticles writes them, with the content derived
     * from the title.
     */
    private ContentValues post(int postId, String title) {
        ContentValues values = new ContentValues();
        values.put("postId", postId);
        values.put("type", 1);
        values.put("title", title);
        values.put("content", "Body of " + title);
        return values;
    }

    private String title(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        // Expects at least one row; on an empty cursor getString would throw.
        c.moveToFirst();
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        c.close();
        return title;
    }

    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void postsAreInsertedQueriedUpdatedAndDeleted() {
        Uri first = resolver.insert(URI_ARTICLES, post(7, "First"));
        Uri second = resolver.insert(URI_ARTICLES, post(8, "Second"));
        // Two different postIds give two rows.
        assertEquals(2, count(URI_ARTICLES));
        assertEquals("Second", title(second));

        ContentValues change = new ContentValues();
        change.put("title", "Changed");
        // The item URI limits the update to its own row, so exactly one row changes and the other
        // keeps its title.
        assertEquals(1, resolver.update(first, change, null, null));
        assertEquals("Changed", title(first));
        assertEquals("Second", title(second));

        assertEquals(1, resolver.delete(first, null, null));
        // The deleted row's item URI now matches nothing.
        assertEquals(0, count(first));
        // Deleting the whole collection reports the single row that was left.
        assertEquals(1, resolver.delete(URI_ARTICLES, null, null));
        assertEquals(0, count(URI_ARTICLES));

        // The collection URI gets a dir MIME type and an item URI an item type, each ending in the
        // table's entity name.
        assertEquals("vnd.android.cursor.dir/com.cybeto.confidentialdating.provider.post",
                resolver.getType(URI_ARTICLES));
        assertEquals("vnd.android.cursor.item/com.cybeto.confidentialdating.provider.post",
                resolver.getType(second));
    }

    @Test
    public void insertingAKnownPostIdUpdatesThatRow() {
        // A row with another postId makes sure the repeated insert finds postId 5's row by its
        // value, not just any row.
        resolver.insert(URI_ARTICLES, post(100, "Other"));
        Uri row = resolver.insert(URI_ARTICLES, post(5, "Old"));
        Uri again = resolver.insert(URI_ARTICLES, post(5, "New"));

        // A known postId returns the existing row's URI and replaces its values, so there are 2
        // rows, not 3.
        assertEquals(row, again);
        assertEquals("New", title(again));
        assertEquals(2, count(URI_ARTICLES));
    }

    @Test
    public void categoriesAreInsertedQueriedUpdatedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("categoryId", 3);
        values.put("name", "News");
        Uri news = resolver.insert(URI_CATEGORIES, values);
        values.put("categoryId", 4);
        values.put("name", "Tips");
        Uri tips = resolver.insert(URI_CATEGORIES, values);
        assertEquals(2, count(URI_CATEGORIES));

        ContentValues change = new ContentValues();
        change.put("name", "World");
        // Categories behave like posts: the news item URI updates only that row.
        assertEquals(1, resolver.update(news, change, null, null));
        Cursor c = resolver.query(news, null, null, null, null);
        c.moveToFirst();
        assertEquals("World", c.getString(c.getColumnIndexOrThrow("name")));
        c.close();

        assertEquals(1, resolver.delete(tips, null, null));
        assertEquals(1, count(URI_CATEGORIES));
        assertEquals(1, resolver.delete(URI_CATEGORIES, null, null));
        assertEquals(0, count(URI_CATEGORIES));

        assertEquals("vnd.android.cursor.dir/com.cybeto.confidentialdating.provider.category",
                resolver.getType(URI_CATEGORIES));
        // The type depends only on the URI's shape: the item type for id 1 is returned even though
        // the table is now empty.
        assertEquals("vnd.android.cursor.item/com.cybeto.confidentialdating.provider.category",
                resolver.getType(ContentUris.withAppendedId(URI_CATEGORIES, 1)));
    }

    @Test
    public void aCategorysPostsAreJoinedToItsLinks() {
        // Stores posts 1..30 through insertArticles, linking each to category 1 (News) or 2
        // (Tips).
        Fixtures.store(1, 30);
        Uri tips = Uri.parse(AppContentProvider.CATEGORIES_POSTS_ALL_BASE + Fixtures.TIPS);

        Cursor c = resolver.query(tips, null, null, null, "postId desc");
        // Tips holds every third post, 3, 6, ..., 30, so 10 rows.
        assertEquals(10, c.getCount());
        c.moveToFirst();
        assertEquals(30, c.getInt(c.getColumnIndexOrThrow("postId")));
        // The joined link columns come back with their table name as a prefix, as
        // post_categories_categoryId.
        assertEquals(Fixtures.TIPS, c.getInt(c.getColumnIndexOrThrow("post_categories_categoryId")));
        c.close();

        // The fragment's list: type 1 only, newest first, past the header's 4.
        c = resolver.query(tips, null, "type=?", new String[]{"1"}, "postId desc LIMIT 4,10");
        // Of the 10 Tips posts, 30 is type 2, which leaves 9; the offset of 4 skips 27, 24, 21 and
        // 18 and returns 15, 12, 9, 6 and 3.
        assertEquals(5, c.getCount());
        c.moveToFirst();
        assertEquals(15, c.getInt(c.getColumnIndexOrThrow("postId")));
        c.close();
    }

    @Test
    public void anUnknownUriHasNoRowsAndNoType() {
        // A path the provider does not match.
        Uri unknown = Uri.parse(AppContentProvider.SCHEME + AppContentProvider.AUTHORITY + "/authors");
        // An unmatched URI yields a null cursor rather than an exception.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.getType(unknown));
    }
}
