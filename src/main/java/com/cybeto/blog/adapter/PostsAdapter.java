/*
 * Feeds a RecyclerView up to three kinds of item: an optional header holding the titles of the 4
 * newest type-1 posts, one row per row of the caller's cursor, and an optional trailing loader.
 * The caller swaps in the list cursor and calls setLoaded after data is stored; setLoaded re-reads
 * the header and refreshes the cursor. None of these methods notify the RecyclerView, so the
 * caller must refresh it afterwards. Positions shift by one while the header is shown, so the
 * count, the view type and the cursor position all depend on isHeaderEnabled. Tapping a header
 * title opens PostFullActivity.
 */
package com.cybeto.blog.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeto.blog.R;
import com.cybeto.blog.activity.PostFullActivity;
import com.cybeto.blog.database.AppContentProvider;
import com.cybeto.blog.network.model.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a category's posts: a header with its 4 newest posts, a row per post of the cursor
 * (which skips those 4), and a footer loader while the next page loads.
 */
public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Public and set by setLoaded; turning it on or off moves every row one position.
     */
    public boolean isHeaderEnabled;

    private final Context context;
    private final int categoryId;
    private final String categoryName;
    private final List<Post> headerPosts = new ArrayList<>();
    private Cursor cursor;
    private boolean isFooterEnabled;

    public PostsAdapter(Context context, Cursor cursor, RecyclerView recyclerView, int categoryId,
                        String categoryName) {
        this.context = context;
        this.cursor = cursor;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * The data is ready: re-reads the header's posts and requeries the list's cursor.
     */
    public void setLoaded() {
        // -1 and 0 mean all posts, as in PostListFragment.
        Uri uri = categoryId != -1 && categoryId != 0
                ? Uri.parse(AppContentProvider.CATEGORIES_POSTS_ALL_BASE + categoryId)
                : AppContentProvider.URI_ARTICLES;
        // LIMIT rides inside the sort string, so this takes the 4 highest postIds of type 1: with
        // posts 11..30 stored, that is 29, 28, 27 and 26, because 30 is type 2.
        Cursor header = context.getContentResolver().query(uri, null, "type=?",
                new String[]{String.valueOf(1)}, "postId desc LIMIT 4");
        headerPosts.clear();
        while (header.moveToNext()) {
            headerPosts.add(new Post(header));
        }
        header.close();
        // With no matching posts the header is dropped, so position 0 becomes the first cursor
        // row.
        isHeaderEnabled = !headerPosts.isEmpty();
        if (cursor != null) {
            // requery re-runs the cursor's own query in place, so getCount sees the newly stored
            // rows without a new cursor.
            cursor.requery();
        }
    }

    /** Shows another cursor and closes the one it replaces. */
    public void swapCursor(Cursor cursor) {
        // Skipping the close when the same cursor is passed again keeps it usable.
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    public void enableFooterLoader() {
        isFooterEnabled = true;
    }

    public void disableFooterLoader() {
        isFooterEnabled = false;
    }

    @Override
    public int getItemCount() {
        // Example: header on, 10 cursor rows and footer on give 12 items: the header at 0, rows at
        // 1..10, the footer at 11.
        return (isHeaderEnabled ? 1 : 0) + (cursor == null ? 0 : cursor.getCount())
                + (isFooterEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderEnabled && position == 0) {
            return TYPE_HEADER;
        }
        // The header claims position 0 and the footer the last position; every position in between
        // is a row.
        return isFooterEnabled && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.post_header
                : viewType == TYPE_FOOTER ? R.layout.post_footer : R.layout.post_row;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; binding works
        // on itemView directly.
        return new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ViewGroup header = (ViewGroup) holder.itemView;
                // A recycled header still holds the titles from its last bind, so it is emptied
                // before one title per header post is added.
                header.removeAllViews();
                for (final Post post : headerPosts) {
                    TextView title = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.post_row, header, false);
                    title.setText(post.getTitle());
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PostFullActivity.class);
                            intent.putExtra("category", categoryName);
                            // Extras go in as strings because PostFullActivity reads postId with
                            // getStringExtra.
                            intent.putExtra("postId", "" + post.getPostId());
                            intent.putExtra("catId", "" + categoryId);
                            context.startActivity(intent);
                        }
                    });
                    header.addView(title);
                }
                break;
            case TYPE_ROW:
                // Undoes the header shift: with the header on, position 1 reads cursor row 0.
                cursor.moveToPosition(isHeaderEnabled ? position - 1 : position);
                ((TextView) holder.itemView).setText(new Post(cursor).getTitle());
                break;
            // The footer has nothing to bind and shows its layout as inflated.
            default:
        }
    }
}
