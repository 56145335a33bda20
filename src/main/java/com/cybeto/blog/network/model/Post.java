/*
 * Holds one post, filled in one of two ways. Gson fills it from the API's JSON, including its
 * categories. The cursor constructor fills it from a posts row and leaves categories null. FIELDS
 * lists the columns that constructor reads.
 */
package com.cybeto.blog.network.model;

import android.database.Cursor;

import java.util.List;

/**
 * A blog post: parsed from the REST API by Gson and read back from a posts cursor.
 */
public class Post {

    public static final String[] FIELDS = {"_id", "postId", "type", "title", "content"};

    /**
     * transient keeps Gson from reading or writing _id; it exists only in the local table.
     */
    private transient long _id;
    private int postId;
    private int type;
    private String title;
    private String content;
    private List<PostCategory> categories;

    /**
     * Every column in FIELDS must be in the cursor, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public Post(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        postId = cursor.getInt(cursor.getColumnIndexOrThrow("postId"));
        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
    }

    public static String addPrefix(String col) {
        // Qualifies a column with the posts table, so "title" becomes "posts.title", for queries
        // that join tables.
        return "posts." + col;
    }

    public long getId() {
        return _id;
    }

    public int getPostId() {
        return postId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<PostCategory> getCategories() {
        return categories;
    }
}
