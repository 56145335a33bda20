/*
 * Exposes the app's SQLite tables of posts and categories as a content provider. A UriMatcher maps
 * each incoming URI to one of five codes, and query, insert, update, delete and getType switch on
 * that code to pick a table and, for single-item URIs, an _id taken from the second path segment.
 * The category_posts/# URI joins posts with post_categories and filters on the category id, using
 * a projection map that renames prefixed columns. Posts inserted through the post URI go through
 * insertOrUpdateById, which falls back to updating the existing row on a constraint failure.
 * Database handles come from DatabaseHandler.getInstance, and successful changes notify observers
 * of the affected URI.
 */
package com.cybeto.blog.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cybeto.blog.network.model.Post;
import com.cybeto.blog.network.model.PostCategory;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no state of its own; every call reaches the database through
 * DatabaseHandler.getInstance(getContext()).
 */
public class AppContentProvider extends ContentProvider {

    public static final String SCHEME = "content://";
    /**
     * Every URI built below and every pattern registered in uriMatcher uses this authority, so a
     * URI with any other authority matches nothing.
     */
    public static final String AUTHORITY = "com.cybeto.confidentialdating.provider";

    public static final String ARTICLE_SCHEMA = SCHEME + AUTHORITY + "/post";
    public static final String CATEGORIES_SCHEMA = SCHEME + AUTHORITY + "/category";
    public static final String CATEGORY_ARTICLES_SCHEMA = SCHEME + AUTHORITY + "/category_posts";
    /**
     * The base strings end in a slash so a numeric id can be appended directly, e.g.
     * CATEGORIES_POSTS_ALL_BASE + 7 gives .../category_posts/7, which matches CATEGORY_POST_ALL.
     */
    public static final String POSTS_BASE = SCHEME + AUTHORITY + "/post/";
    public static final String CATEGORIES_BASE = SCHEME + AUTHORITY + "/category/";
    public static final String CATEGORIES_POSTS_ALL_BASE = SCHEME + AUTHORITY + "/category_posts/";


    /**
     * Match codes returned by uriMatcher; UriMatcher.NO_MATCH is -1, so it is distinct from all
     * five.
     */
    public static final int POST_ALL = 1;
    public static final int POST_SINGLE = 2;
    public static final int CATEGORY_ALL = 3;
    public static final int CATEGORY_SINGLE = 4;
    public static final int CATEGORY_POST_ALL = 5;

    static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "post", POST_ALL);
        // The # wildcard matches only a numeric segment, so post/12 maps to POST_SINGLE while
        // post/abc gives NO_MATCH.
        uriMatcher.addURI(AUTHORITY, "post/#", POST_SINGLE);
        uriMatcher.addURI(AUTHORITY, "category", CATEGORY_ALL);
        uriMatcher.addURI(AUTHORITY, "category/#", CATEGORY_SINGLE);
        // No pattern covers category_posts without an id, so URI_CATEGORY_ARTICLES on its own
        // matches no code.
        uriMatcher.addURI(AUTHORITY, "category_posts/#", CATEGORY_POST_ALL);
    }

    public static final Uri URI_ARTICLES = Uri.parse(ARTICLE_SCHEMA);

    public static final Uri URI_CATEGORIES = Uri.parse(CATEGORIES_SCHEMA);

    public static final Uri URI_CATEGORY_ARTICLES = Uri.parse(CATEGORY_ARTICLES_SCHEMA);

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Cursor c = null;
        String id;
        String categoryId;
        switch (uriMatcher.match(uri)) {
            case POST_ALL:
                c = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .query("posts",
                                projection,
                                selection,
                                selectionArgs,
                                null,
                                null,
                                sortOrder);
                break;
            case POST_SINGLE:
                // For post/12 getPathSegments is [post, 12], so index 1 is the id; the caller's
                // selection and selectionArgs are replaced by _id = ?.
                id = uri.getPathSegments().get(1);
                c = DatabaseHandler.getInstance(getContext()).getReadableDatabase()
                        .query("posts",
                                projection,
                                "_id = ?",
                                new String[]{id},
                                null,
                                null,
                                sortOrder);
                break;
            case CATEGORY_ALL:
                c = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .query("categories",
                                projection,
                                selection,
                                selectionArgs,
                                null,
                                null,
                                sortOrder);
                break;
            case CATEGORY_SINGLE:
                categoryId = uri.getPathSegments().get(1);
                c = DatabaseHandler.getInstance(getContext()).getReadableDatabase()
                        .query("categories",
                                projection,
                                "_id = ?",
                                new String[]{categoryId},
                                null,
                                null,
                                sortOrder);
                break;

            case CATEGORY_POST_ALL:
                HashMap<String, String> mColumnMap = buildColumnMap();

                String cat = uri.getPathSegments().get(1);
                SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

                // posts joined with their category links
                StringBuilder sb = new StringBuilder();
                sb.append("posts");
                sb.append(" JOIN ");
                sb.append("post_categories");
                sb.append(" ON (");
                sb.append("posts.postId");
                sb.append(" = ");
                sb.append("post_categories.postId");
                sb.append(")");
                sqLiteQueryBuilder.setTables(sb.toString());
                // With a projection map set, requested columns are looked up in the map by their
                // prefixed names, and a null projection selects every column in the map.
                sqLiteQueryBuilder.setProjectionMap(mColumnMap);

                String cid = "categoryId";
                cid = PostCategory.addPrefix(cid);

                // The # pattern means cat holds only digits; SQLiteQueryBuilder ANDs the caller's
                // selection after this clause.
                sqLiteQueryBuilder.appendWhere(cid+"="+cat);


                // Grouping by posts.postId collapses a post that links to the category more than
                // once into a single row.
                c = sqLiteQueryBuilder.query(DatabaseHandler.getInstance(getContext()).getReadableDatabase(),
                        projection,
                        selection,
                        selectionArgs,
                        "posts.postId",
                        null,
                        sortOrder);

                break;

            default:

        }
        // Watch the uri for changes
        try {
            // This lets a CursorLoader holding the cursor reload when notifyChange fires for this
            // URI. An unmatched URI leaves c null, so the exception is printed and null is
            // returned.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return c;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        // Insert the new record
        long row;
        switch (uriMatcher.match(uri)) {
            case POST_ALL:
                Uri _uri;
                try {
                    // The postId is passed separately for the fallback lookup. The returned row is
                    // either the new row id or, after an update, the existing row's _id.
                    row = insertOrUpdateById(uri,
                            "posts",
                            values,
                            values.getAsString("postId"));
                    // Success?
                    if (row > 0) {
                        // For row 42 this builds .../post/42, a URI that matches POST_SINGLE.
                        _uri = ContentUris.withAppendedId(URI_ARTICLES, row);
                        // Notify
                        getContext().getContentResolver().notifyChange(_uri, null);
                        return _uri;
                    }
                } catch (Exception ex){

                }
                // Reached when row is 0 or the insert or its update fallback threw.
                return null;
            case CATEGORY_ALL:
                try {
                    row = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                            .insert("categories", "", values);
                    _uri = null;
                    // Success?
                    if (row > 0) {
                        _uri = ContentUris.withAppendedId(URI_CATEGORIES, row);
                        // Notify
                        getContext().getContentResolver().notifyChange(_uri, null);

                    }
                    return _uri;
                } catch (Exception ex){

                }

                return null;
            default:

        }

        // Unmatched URIs hand back the request URI unchanged; failed inserts return null.
        return uri;
    }

    /**
     * is used when caching posts to avoid duplicate posts.
     * @throws SQLException
     */

    private long insertOrUpdateById(Uri uri, String tableName, ContentValues v, String postId)
            throws SQLException {

        long rowId;

        try {
            // insertOrThrow raises SQLiteConstraintException when the row breaks a table
            // constraint; that case is handled as an already cached post.
            rowId = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                    .insertOrThrow(tableName, null, v);

        } catch (SQLiteConstraintException ex) {

            // This lookup goes back through this provider's POST_ALL query. It runs only after a
            // constraint failure, so postId must be the one carried in v.
            Cursor cursor = getContext().getContentResolver().query(URI_ARTICLES,
                    Post.FIELDS, "postId = ?", new String[] {postId}, null);

            // No row with this postId means the failed constraint was not a duplicate post, and 0
            // is returned, which insert treats as failure.
            if(cursor.moveToFirst()) {

                // The Post is built before the cursor is closed so its _id can be returned after
                // the update.
                Post article = new Post(cursor);
                cursor.close();

                // Every column in v is rewritten on the existing row, which is matched by postId
                // rather than _id.
                int count = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .update("posts", v,
                                "postId = ?", new String[] { postId });

                // When no row was updated, the original constraint exception is rethrown; insert
                // catches it and returns null.
                if(count == 0) {
                    throw ex;
                } else {
                    // After an update the returned value is the updated row's _id, which the
                    // caller appends to the post URI.
                    rowId = article.getId();
                }
            } else {
                cursor.close();
                rowId = 0;
            }
        }
        return rowId;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start without opening anything; the database is
        // reached on each call instead.
        return true;
    }


    /**
     * Builds the projection map for the join. For a post column c, the key addPrefix(c) maps to
     * "addPrefix(c) as c", so the cursor keeps the plain name c and new Post(cursor) can read it.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String col : Post.FIELDS) {
            String amendedCol = Post.addPrefix(col);
            map.put(amendedCol, amendedCol + " as " + col);
        }

        for (String col : PostCategory.FIELDS) {
            String amendedCol = PostCategory.addPrefix(col);
            // A category key such as x.y maps to "x.y AS x_y", so category aliases keep their
            // table part and differ from the plain post aliases.
            final String tempCol = amendedCol.replace(".", "_");
            map.put(amendedCol, amendedCol + " AS " + tempCol);
        }
        return map;

    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        String tableName = "";
        // The same handle serves both single-item cases; only tableName and selection differ
        // between them.
        final SQLiteDatabase db = DatabaseHandler.getInstance(getContext()).getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case POST_SINGLE:
                String id = uri.getPathSegments().get(1);
                // The path id is joined into the clause as text, and a caller selection is wrapped
                // and ANDed, e.g. id 5 with type=1 gives _id=5 AND (type=1).
                selection = "_id"
                        + "="
                        + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                tableName = "posts";
                break;

            case CATEGORY_SINGLE:
                String categoryId = uri.getPathSegments().get(1);
                selection = "_id"
                        + "="
                        + categoryId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                tableName = "categories";
                break;
            // Other codes leave tableName empty, so the update call fails and count stays 0.
            default:

        }
        int count = 0;
        try{
            count = db.update(tableName, values, selection, selectionArgs);
        }catch (Exception e){
            //ignore the error Here
        }

        // Observers hear only about updates that touched at least one row.
        if(count > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Delete the record(s)
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case POST_ALL:
                // The collection cases pass the caller's selection unchanged, so a null selection
                // deletes every row of the table.
                count = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .delete("posts",
                                selection,
                                selectionArgs);
                break;
            case POST_SINGLE:
                String id = uri.getPathSegments().get(1);
                count = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .delete("posts",
                                "_id = " + id +
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs);
                break;
            case CATEGORY_ALL:
                count = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .delete("categories",
                                selection,
                                selectionArgs);
                break;
            case CATEGORY_SINGLE:
                String categoryId = uri.getPathSegments().get(1);
                count = DatabaseHandler.getInstance(getContext()).getWritableDatabase()
                        .delete("categories",
                                "_id = " + categoryId +
                                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                                selectionArgs);
                break;

            default: new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notification is sent even when count is 0 or the URI matched no code.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        // Return the MIME type based on the incoming URI pattern
        switch (uriMatcher.match(uri)) {
            // The dir types mark collection URIs and the item types mark single-row URIs;
            // CATEGORY_POST_ALL has no case and falls to null.
            case POST_ALL:
                return "vnd.android.cursor.dir/com.cybeto.confidentialdating.provider.post";
            case POST_SINGLE:
                return "vnd.android.cursor.item/com.cybeto.confidentialdating.provider.post";
            case CATEGORY_ALL:
                return "vnd.android.cursor.dir/com.cybeto.confidentialdating.provider.category";
            case CATEGORY_SINGLE:
                return "vnd.android.cursor.item/com.cybeto.confidentialdating.provider.category";
            default:
                return null;
        }
    }

    private String getDateTime() {

        // Formats the current time in the default locale as zero-padded year-month-day and a
        // 24-hour clock with seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
