package com.cybeto.blog.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybeto.blog.R;
import com.cybeto.blog.activity.PostFullActivity;
import com.cybeto.blog.adapter.PostsAdapter;
import com.cybeto.blog.app.MyApplication;
import com.cybeto.blog.database.AppContentProvider;
import com.cybeto.blog.database.DatabaseHandler;
import com.cybeto.blog.helper.AdManager;
import com.cybeto.blog.helper.DividerItemDecoration;
import com.cybeto.blog.helper.Prefs;
import com.cybeto.blog.helper.RecyclerTouchListener;
import com.cybeto.blog.helper.ViewUtils;
import com.cybeto.blog.network.model.Post;
import com.cybeto.blog.network.rest.ApiClient;
import com.cybeto.blog.network.rest.ApiInterface;
import com.cybeto.blog.network.rest.ArticleResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass listing the posts of a category.
 * Use the {@link PostListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PostListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdManager.AdManagerListener {

    // the fragment initialization parameters
    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_CATEGORY_NAME = "categoryName";

    private int categoryId;
    private String categoryName;
    /**
     * Each fragment pages its own list, one page more for each bottom-of-list scroll.
     */
    private int page = 1;
    private boolean _hasLoadedOnce= false;
    private RecyclerView recyclerView;
    private PostsAdapter mAdapter;
    private OnFragmentInteractionListener mListener;
    private Cursor cursor;
    private NestedScrollView nestedScrollView;
    private boolean isLoading = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId category id.
     * @param categoryName category name.
     * @return A new instance of fragment PostListFragment.
     */
    public static PostListFragment newInstance(int categoryId, String categoryName) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_CATEGORY_ID);
            categoryName = getArguments().getString(ARG_CATEGORY_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_articles_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        nestedScrollView = view.findViewById(R.id.nested_scrollview);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // With nested scrolling off, the NestedScrollView does the scrolling, so its scroll
        // listener sees the list reach the bottom.
        recyclerView.setNestedScrollingEnabled(false);

        // The first query runs synchronously so the adapter has a cursor from the start.
        loadCursor(false);

        mAdapter = new PostsAdapter(getActivity(), cursor, recyclerView, categoryId, categoryName);
        mAdapter.setLoaded();
        mAdapter.disableFooterLoader();

        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // When a header is shown it takes adapter position 0, so positions are shifted
                // down by one to match cursor rows.
                if ((mAdapter.isHeaderEnabled && position == 0)) {
                    return;
                }
                if(mAdapter.isHeaderEnabled)
                    position--;
                if(cursor.moveToPosition(position)){
                    Post post = new Post(cursor);
                    Intent intent = new Intent(getActivity(), PostFullActivity.class);
                    intent.putExtra("category", categoryName);
                    intent.putExtra("postId", ""+post.getPostId());
                    intent.putExtra("catId", ""+categoryId);
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

                // if diff is zero, then the bottom has been reached
                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));

                // diff is exactly zero only when the last child's bottom lines up with the visible
                // bottom edge. Such a scroll grows page, unless the last page is still loading.
                if (diff == 0 && !isLoading) {

                    mAdapter.enableFooterLoader();
                    mAdapter.notifyDataSetChanged();
                    // load the next page
                    page++;
                    // Restarting the loader calls onCreateLoader again, which reads the new page.
                    loadCursor(true);
                }

            }
        });

        MyApplication.getAdManager().setAdMangerLister(this);

        // The page already shown when its view is made fetches here.
        if (getUserVisibleHint() && !_hasLoadedOnce) {
            fetchRemotePosts();
        }

        return view;
    }

    private void loadCursor(boolean restartLoader){
        if(!isLoading) {
            // Both -1 and 0 mean all posts here, as in onCreateLoader. The 0 case also covers
            // missing arguments.
            if (categoryId != -1 && categoryId != 0) {
                // The LIMIT clause rides in the sort order, after ORDER BY. "LIMIT 4,n" skips the
                // first 4 rows and returns n = 10*page rows. For page 3 that is rows 5 to 34.
                cursor = getActivity().getContentResolver().query(Uri.parse(
                        AppContentProvider.CATEGORIES_POSTS_ALL_BASE + categoryId),
                        null,
                        "type" + "=?",
                        new String[]{String.valueOf(1)},
                        "postId desc LIMIT 4," + 10 * page);
            } else{
                cursor = getActivity().getContentResolver().query(AppContentProvider.URI_ARTICLES,
                        Post.FIELDS, "type" + "=?",
                        new String[]{String.valueOf(1)},
                        "postId desc LIMIT 4," + 10 * page);
            }
            // Restart the loader so it picks up the new page size.
            isLoading = restartLoader;
            if (restartLoader)
                getLoaderManager().restartLoader(0, null, this);
            togglePadding();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint that comes before the view exists leaves the fetch to onCreateView.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !_hasLoadedOnce) {
                fetchRemotePosts();
            }
        }
    }

    private void fetchRemotePosts(){
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<ArticleResponse> call;
        // -1 fetches posts from all categories. The remote page size is 20, while the local list
        // pages in steps of 10.
        if(categoryId == -1)
            call = apiService.getPosts(page, 20);
        else
            call = apiService.getPosts(page, 20, categoryId);

        call.enqueue(new Callback<ArticleResponse>() {
            @Override
            public void onResponse(Call<ArticleResponse> call, Response<ArticleResponse> response) {
                if(response.isSuccessful()){
                    List<Post> posts = response.body().getPosts();
                    DatabaseHandler.getInstance(getActivity()).insertArticles(posts, true);
                    mAdapter.setLoaded();
                    mAdapter.notifyDataSetChanged();
                    _hasLoadedOnce = true;

                }
            }

            @Override
            public void onFailure(Call<ArticleResponse> call, Throwable t) {
                mAdapter.setLoaded();
                mAdapter.notifyDataSetChanged();
                // A failed fetch does not count as loaded, so the next showing retries it.
            }
        });

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        MyApplication.getAdManager().removeAdMangerLister(this);
    }

    /**
     * Lets this fragment pass interaction events to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (categoryId == -1 || categoryId == 0) {
            return new CursorLoader(getActivity(),
                    AppContentProvider.URI_ARTICLES,
                    Post.FIELDS, "type" + "=?",
                    new String[]{String.valueOf(1)},
                    "postId desc LIMIT 4," + 10 * page);
        } else {
            // Return a new CursorLoader
            return new CursorLoader(getActivity(),
                    Uri.parse(AppContentProvider.CATEGORIES_POSTS_ALL_BASE + categoryId), null,
                    "type" + "=?",
                    new String[]{String.valueOf(1)},
                    "postId desc LIMIT 4," + 10 * page);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in; the cursors it replaces are closed.
        mAdapter.swapCursor(data);
        if (cursor != data) {
            cursor.close();
        }
        // The cursor field is kept in step with the adapter's cursor so that click positions read
        // the rows on screen.
        cursor = data;
        mAdapter.disableFooterLoader();
        mAdapter.notifyDataSetChanged();
        isLoading = false;
        togglePadding();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void adLoaded() {
        Prefs.with(getActivity()).setAdLoaded(true);
        togglePadding();
    }

    @Override
    public void adClosed() {
        Prefs.with(getActivity()).setAdLoaded(false);
        togglePadding();
    }

    @Override
    public void adFailed() {
        Prefs.with(getActivity()).setAdLoaded(false);
        togglePadding();
    }

    /**
     * While the ad manager reports a loaded ad, the list keeps 60dp of bottom padding; otherwise
     * the padding is removed.
     */
    public void togglePadding(){
        if(Prefs.with(getActivity()).isAdLoaded()){
            recyclerView.setPadding(0, 0, 0, ViewUtils.dpToPx(60));
        }else{
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }
}
