/*
 * Searches applicants through the shared RestClient and lists them in a RecyclerView inside a
 * pull-to-refresh layout, one page at a time. A query can come from a search-box submit, a
 * suggestion tap, a voice result or a pull. Page requests go out through getCustomers or
 * loadMoreCustomers with the current query and currentPage. The callback either replaces or
 * extends the apiResponses list that backs the adapter, then redraws the list. mimicTouch feeds
 * the refresh layout synthetic move events and then a cancel, so the pull shows without the user
 * touching it.
 */
package cewp.knexis.com.cewp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cewp.knexis.com.cewp.R;
import cewp.knexis.com.cewp.apiservices.RestClient;
import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.apiservices.model.Search;
import cewp.knexis.com.cewp.ui.adapter.ApplicantAdapter;
import cewp.knexis.com.cewp.ui.customview.ProgressWheel;
import cewp.knexis.com.cewp.utils.EndlessScrollRecycleListener;

import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class MainActivity extends BaseActivity {
    /**
     * Tag for the Log.d call in the result callback.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    ApplicantAdapter applicantAdapter;
    private Button btnSearch;
    private View layoutLoadMore;
    LinearLayoutManager mLayoutManager;
    private RecyclerView listView;
    private View emptyResultView;
    private TextView btnTryAgain;
    private CircleRefreshLayout mRefreshLayout;
    /**
     * Process-wide client; findViews registers the callback on it, and every page request in this
     * class goes through it.
     */
    RestClient restClient = RestClient.getInstance();
    private View introSearchTutorial;
    private TextView tvResultCount;
    /**
     * Null until setSearchView runs, which is why findViews calls setSearchView before
     * mSearchView.setText.
     */
    protected SearchView mSearchView = null;
    protected Toolbar mToolbar = null;
    protected FloatingActionButton mFab = null;
    private SearchHistoryTable mHistoryDatabase;
    private ProgressWheel progressWheel;

    /**
     * The same list object is handed to ApplicantAdapter, and click positions from the adapter
     * index into it, so rows must only change through this list followed by notifyDataSetChanged.
     */
    private ArrayList<ApiResponse> apiResponses = new ArrayList<>();
    /**
     * Holds the current query in q; the same object is sent with each page request, so a load-more
     * reuses whatever query was last set.
     */
    Search search = new Search();
    /**
     * The query of the last successful result, compared without regard to case to decide between
     * replacing and appending rows, and to decide whether a failure empties the screen.
     */
    private String previousSearch = "";
    /**
     * Rescaled from dp on every tick of mimicTouch, so the pull grows through one gesture. At
     * density 2 it goes 10, about 20, about 40, and so on; mimicTouch sets it back to 10 first.
     */
    float y = 10;
    private int previousTotal = 0;

    /**
     * Cleared whenever a result or a failure arrives.
     */
    private boolean loading = false;
    private int visibleThreshold = 1;

    private int visibleItemCount;
    private int firstVisibleItem;
    private int totalItemCount;
    /**
     * Zero-based page of the next request; a pull or a new query resets it to 0, and
     * loadMoreCustomers raises it.
     */
    private int currentPage = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_toolbar;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViews();
    }

    @Override
    protected String[] getRequiredPermissions() {
        return (new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void findViews() {
        // Runs before getToolbar installs the toolbar as the action bar, so any exception here,
        // such as a null action bar, is swallowed and setup goes on.
        try {
            //hide the home button
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        } catch (Exception exception) {

        }
        // Order matters: initListView finds mRefreshLayout and the list used by later callbacks,
        // and setSearchView must run before mSearchView.setText below.
        initListView();
        getToolbar();
        setFab();
        setSearchView();
        // Restores the last saved query into both the request and the search box; no request is
        // sent here, since a pull or a search sends it.
        search.setQ(prefs.getLastSearch());
        mSearchView.setText(search.getQ());
        restClient.setCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by RestClient when a page request ends; a null list is handled as a failure.
     */
    RestClient.ResultReadyCallback callback = new RestClient.ResultReadyCallback() {
        @Override
        public void resultReady(List<ApiResponse> apiResponseList, String searchQuery) {
            loading = false;
            // A null list is a failure: resultFailed compares it with the query still on screen.
            if (apiResponseList == null) {
                resultFailed("Sorry result was empty for " + search.getQ(), search.getQ());
            } else {
                // Rows are replaced on page 0 or when the query changed, and appended otherwise.
                // Example: "cat" page 0 gives 20 rows, page 1 adds 20 more for 40; a later "dog"
                // result clears them first, while "Cat" counts as the same query.
                if (!previousSearch.equalsIgnoreCase(searchQuery) || currentPage == 0) {
                    apiResponses.clear();
                }
                previousSearch = searchQuery;
                for (ApiResponse apiResponse : apiResponseList) {
                    apiResponses.add(apiResponse);
                }
                // Counts all accumulated rows, so after two pages of 20 the label reads "Showing
                // 40".
                displayResultCount(apiResponses.size());
                // Besides showing the list, this ends the refresh animation and notifies the
                // adapter of the new rows.
                toggleEmptyView(false);
                Log.d(TAG, "showing results for " + searchQuery + " on page " + currentPage);
                showLoadMorePleaseWait(false);
            }

        }

        @Override
        public void resultFailed(String errorMessage, String searchQuery) {
            loading = false;
            showLoadMorePleaseWait(false);
            mRefreshLayout.finishRefreshing();
            // The empty view appears only when the failure belongs to a query other than the one
            // whose rows are on screen, so a failed later page of the same query keeps the rows
            // already shown.
            if (!previousSearch.equalsIgnoreCase(searchQuery)) {
                toggleEmptyView(true);
            }
        }
    };


    /**
     * Sets the query, mirrors it into the search box, saves it as the last search, and requests
     * currentPage; callers must set currentPage before calling.
     */
    private void getCustomers(String search) {
        this.search.setQ(search);
        mSearchView.setText(search);
        prefs.saveLastSearch(search);
        restClient.getCustomers(this.search, currentPage);

    }

    /**
     * The page number is raised before the request, so after page 0 the first scroll asks for page
     * 1; a failed request does not lower it again.
     */
    private void loadMoreCustomers() {
        currentPage++;
        showLoadMorePleaseWait(true);
        restClient.getCustomers(search, currentPage);
    }


    /**
     * Looks the toolbar up only once; if the layout has none, no support action bar is set.
     */
    private void getToolbar() {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setNavigationContentDescription(getResources().getString(R.string.app_name));
                setSupportActionBar(mToolbar);
            }
        }
    }


    protected void setFab() {
        // The floating button opens FeedBackActivity with no applicant attached.
        mFab = (FloatingActionButton) findViewById(R.id.fab_delete);
        if (mFab != null) {
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackActivity.newInstance(MainActivity.this, null);
                }
            });
        }
    }


    /**
     * Finds the list-area views and wires the adapter, the refresh layout, the row clicks, the
     * buttons and endless scrolling.
     */
    private void initListView() {
        introSearchTutorial = findViewById(R.id.view_intro_search);
        btnSearch = (Button) findViewById(R.id.btn_search);
        progressWheel = (ProgressWheel) findViewById(R.id.progresswheel);
        layoutLoadMore = findViewById(R.id.layout_loadmore);
        btnTryAgain = (TextView) findViewById(R.id.btn_tryagain);
        emptyResultView = findViewById(R.id.view_empty);
        tvResultCount = (TextView) findViewById(R.id.tv_result_count);
        mRefreshLayout = (CircleRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (RecyclerView) findViewById(R.id.my_recycler_view);
        applicantAdapter = new ApplicantAdapter(MainActivity.this, apiResponses);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new SlideInUpAnimator());
        listView.setAdapter(applicantAdapter);
        mRefreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
            @Override
            public void completeRefresh() {
            }

            @Override
            public void refreshing() {
                // A pull always reloads page 0 of the current query, which makes the callback
                // replace all rows.
                currentPage = 0;
                getCustomers(search.getQ());
            }

            @Override
            public void initComplete() {
                // If the preference is true, a synthetic pull runs after 1000 ms; otherwise the
                // list is hidden and the intro view shown.
                if (prefs.showIntroSearchTutorial()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mimicTouch();
                        }
                    }, 1000);
                } else {
                    displayIntro();
                }
            }
        });

        //listener
        applicantAdapter.setOnCallClickListener(new ApplicantAdapter.OnCallClickListener() {
            @Override
            public void onCallClick(View itemView, int position) {
                // The position indexes apiResponses, so the adapter's rows must match that list.
                startCall(apiResponses.get(position).getApplicant().getPhone_number());
            }

            @Override
            public void onItemClick(View itemView, int position) {
                //start new activity
                ProfileActivity.newInstance(MainActivity.this, apiResponses.get(position));

            }
        });

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying runs the same synthetic pull, which first hides the empty view.
                mimicTouch();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.open(true);
            }
        });

        // Removes any earlier scroll listener so that only one endless-scroll listener requests
        // pages; its page and count arguments are ignored because currentPage tracks paging.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new EndlessScrollRecycleListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMoreCustomers();
            }
        });

    }


    /**
     * Creates the search history table, configures the search view with voice input, and routes
     * submits and suggestion taps to getData.
     */
    protected void setSearchView() {
        mHistoryDatabase = new SearchHistoryTable(this);
        mSearchView = (SearchView) findViewById(R.id.searchView);
        if (mSearchView != null) {
            mSearchView.setVersion(1000);
            mSearchView.setVersionMargins(2001);
            mSearchView.setTextSize(16);
            mSearchView.setHint("Search by place, name or number...");
            mSearchView.setDivider(false);
            mSearchView.setVoice(true, this);
            mSearchView.setVoiceText("Say to Search");
            mSearchView.setAnimationDuration(300);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Starts a fresh search, then closes the search view; returning true reports
                    // the submit as handled.
                    getData(query);
                    mSearchView.close(false);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
                @Override
                public void onOpen() {
                    if (mFab != null) {
                        mFab.hide();
                    }
                }

                @Override
                public void onClose() {
                    if (mFab != null) {
                        mFab.show();
                    }
                }
            });
            // The adapter starts with an empty suggestion list; a tapped item's query is read from
            // its textView_item_text view.
            List<SearchItem> suggestionsList = new ArrayList<>();
            SearchAdapter searchAdapter = new SearchAdapter(this, suggestionsList);
            searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    TextView textView = (TextView) view.findViewById(R.id.textView_item_text);
                    String query = textView.getText().toString();
                    getData(query);
                    mSearchView.close(false);
                }
            });
            mSearchView.setAdapter(searchAdapter);
        }
    }

    /**
     * Shows or hides the spinning wheel and the load-more footer together.
     */
    private void showLoadMorePleaseWait(boolean state) {
        if (state) {
            progressWheel.spin();
            progressWheel.setVisibility(View.VISIBLE);
            layoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            layoutLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Records the query in the search history, restarts at page 0, sends the request, then runs
     * mimicTouch, which hides the empty view and feeds the refresh layout a synthetic pull.
     */
    private void getData(String query) {
        mHistoryDatabase.addItem(new SearchItem(query));
        mSearchView.setText(query);
        currentPage = 0;
        getCustomers(query);
        mimicTouch();
    }

    /**
     * Both states end the refresh animation, notify the adapter and hide the intro; the empty
     * state also clears the rows and the count label.
     */
    private void toggleEmptyView(boolean state) {
        mRefreshLayout.finishRefreshing();
        if (state) {
            tvResultCount.setText("");
            listView.setVisibility(View.GONE);
            emptyResultView.setVisibility(View.VISIBLE);
            apiResponses.clear();
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyResultView.setVisibility(View.GONE);
        }
        applicantAdapter.notifyDataSetChanged();
        introSearchTutorial.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Speech results arrive under SearchView's request code. The first entry in EXTRA_RESULTS
        // is the recognizer's best match.
        if (requestCode == SearchView.SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // A non-empty best match becomes the query and triggers the synthetic pull; an empty
            // list or empty text leaves everything unchanged.
            if (results != null && results.size() > 0) {
                String spokenText = results.get(0);
                if (!TextUtils.isEmpty(spokenText)) {
                    mSearchView.setQuery(spokenText);
                    search.setQ(spokenText);
                    mimicTouch();
                }
            }
        }
        // Runs for every request code, after any speech handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts y at 10 again, so each call begins a new pull gesture instead of continuing from the
     * last y.
     */
    private void mimicTouch() {
        y = 10;
        try {
            // Any exception from hiding the empty view is ignored, so the timer still starts.
            toggleEmptyView(false);
        } catch (Exception e) {
        }
        // A 1000 ms timer ticking about every 100 ms; each tick sends one ACTION_MOVE, and
        // onFinish sends the closing ACTION_CANCEL.
        new CountDownTimer(1000, 100) {

            public void onTick(long millisUntilFinished) {
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                float x = 50.0f;
                // Each tick multiplies y by the screen density again, so at density 1 y stays near
                // 10 while at higher densities it grows every tick.
                y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y + 0.0001f, getResources().getDisplayMetrics());
                int metaState = 0;
                MotionEvent motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_MOVE,
                        x,
                        y,
                        metaState
                );

                // Sent straight to the refresh layout rather than through the window, so only that
                // layout sees the fake drag.
                mRefreshLayout.dispatchTouchEvent(motionEvent);
            }

            public void onFinish() {
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                float x = 50.0f;
                // Scales y once more without the small offset, then the cancel event ends the
                // gesture.
                y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, getResources().getDisplayMetrics());
                int metaState = 0;
                MotionEvent motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_CANCEL,
                        x,
                        y,
                        metaState
                );
                mRefreshLayout.dispatchTouchEvent(motionEvent);
            }
        }.start();
    }

    private void displayResultCount(int count) {
        tvResultCount.setText("Showing " + count);
    }

    /*
     * Show the intro search tutorial
     */
    private void displayIntro() {
        listView.setVisibility(View.GONE);
        introSearchTutorial.setVisibility(View.VISIBLE);
    }
}
