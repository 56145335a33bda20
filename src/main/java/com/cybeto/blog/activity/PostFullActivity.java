/*
 * Opens one stored post from the intent extras: "category" becomes the screen title and "postId"
 * selects the post's row in the posts table. If no row matches, the title and content views keep
 * their layout text.
 */
package com.cybeto.blog.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.cybeto.blog.R;
import com.cybeto.blog.database.AppContentProvider;
import com.cybeto.blog.network.model.Post;

/**
 * Shows one post, with its category as the screen's title.
 */
public class PostFullActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_full);
        setTitle(getIntent().getStringExtra("category"));

        // postId arrives as a string extra, as PostsAdapter puts it, and is bound as the only
        // selection argument.
        Cursor cursor = getContentResolver().query(AppContentProvider.URI_ARTICLES, Post.FIELDS,
                "postId = ?", new String[]{getIntent().getStringExtra("postId")}, null);
        if (cursor.moveToFirst()) {
            Post post = new Post(cursor);
            ((TextView) findViewById(R.id.title)).setText(post.getTitle());
            ((TextView) findViewById(R.id.content)).setText(post.getContent());
        }
        // The fields have already been copied into Post, so the cursor is no longer needed.
        cursor.close();
    }
}
