/*
 * Owns the SQLite database behind the content provider. It creates three tables: posts with a
 * unique postId, categories with a unique categoryId, and post_categories linking the two, unique
 * per pair. getInstance hands out one helper per application context. insertArticles writes a
 * fetched batch: posts and categories go through the content resolver, link rows go straight into
 * the database, and one change notification on the category-articles URI follows when asked for.
 */
package com.cybeto.blog.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybeto.blog.network.model.Post;
import com.cybeto.blog.network.model.PostCategory;

import java.util.List;

/**
 * The local cache of posts, categories and the links between them.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static DatabaseHandler instance;
    private final Context context;

    private DatabaseHandler(Context context) {
        // Database file name, default cursor factory, schema version 1.
        super(context, "blog.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so that two first calls at the same time cannot create two helpers.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // One per application: a new one (as in each Robolectric test) gets its own database.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHandler(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row key used in item URIs; postId is the API's id and the UNIQUE constraint
        // allows only one row per value.
        db.execSQL("CREATE TABLE posts(_id INTEGER PRIMARY KEY AUTOINCREMENT, postId INTEGER UNIQUE,"
                + " type INTEGER, title TEXT, content TEXT)");
        db.execSQL("CREATE TABLE categories(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " categoryId INTEGER UNIQUE, name TEXT)");
        // There is no primary key; UNIQUE(postId, categoryId) is what lets the CONFLICT_IGNORE
        // insert below skip a link that is already stored.
        db.execSQL("CREATE TABLE post_categories(postId INTEGER, categoryId INTEGER,"
                + " UNIQUE(postId, categoryId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores fetched posts through the provider (a known postId updates its row), with their
     * category links and their categories.
     */
    public void insertArticles(List<Post> posts, boolean notify) {
        ContentResolver resolver = context.getContentResolver();
        // Both the post list and each post's category list are iterated, so neither may be null.
        for (Post post : posts) {
            ContentValues values = new ContentValues();
            values.put("postId", post.getPostId());
            values.put("type", post.getType());
            values.put("title", post.getTitle());
            values.put("content", post.getContent());
            resolver.insert(AppContentProvider.URI_ARTICLES, values);

            for (PostCategory category : post.getCategories()) {
                ContentValues link = new ContentValues();
                link.put("postId", post.getPostId());
                link.put("categoryId", category.getCategoryId());
                // Links bypass the provider and go to the writable database; a repeated pair is
                // dropped silently, so refetching the same page adds no duplicate links.
                getWritableDatabase().insertWithOnConflict("post_categories", null, link,
                        SQLiteDatabase.CONFLICT_IGNORE);

                ContentValues categoryValues = new ContentValues();
                categoryValues.put("categoryId", category.getCategoryId());
                categoryValues.put("name", category.getName());
                // The same categoryId is sent again for every post in that category; the column's
                // UNIQUE constraint allows only one row for it.
                resolver.insert(AppContentProvider.URI_CATEGORIES, categoryValues);
            }
        }
        if (notify) {
            // One notification covers the whole batch; with notify false, observers of this URI
            // are not told about these writes here.
            resolver.notifyChange(AppContentProvider.URI_CATEGORY_ARTICLES, null);
        }
    }
}
