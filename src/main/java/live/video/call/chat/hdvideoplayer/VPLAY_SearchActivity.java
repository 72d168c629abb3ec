/*
 * Searches playback history by title as the user types and shows the hits in a vertical list. Each
 * text change runs filterResults, which rebuilds the match list and hands it to the adapter; blank
 * text clears the list instead. The search field is created in onCreateOptionsMenu and expanded at
 * once, and collapsing it finishes the screen.
 */
package live.video.call.chat.hdvideoplayer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.video.list.VideoListAdapter;

import java.util.ArrayList;
import java.util.regex.Pattern;

import live.video.call.chat.hdvideoplayer.customizeUI.VPLAY_WrapContentLinearLayoutManager;

import model.Video;

public class VPLAY_SearchActivity extends BaseVideoActivity implements SearchView.OnQueryTextListener, View.OnTouchListener {

    /**
     * Holds the current hits. filterResults replaces it with a new list, while the blank-query
     * path clears it in place.
     */
    private ArrayList<Video> matches = new ArrayList<>();

    private InputMethodManager inputMethodManager;
    private SearchView searchView;
    /**
     * Starts as null, so the first text change is never treated as a repeat.
     */
    private String lastQuery;

    private VideoListAdapter resultsAdapter;

    /**
     * A substring test on paths: a candidate counts as present when any stored path contains it.
     * For example, with "/v/a.mp4" already matched, a candidate "/v/a.mp4" or "a.mp4" is skipped.
     */
    private boolean containsMatch(String path) {
        if (matches == null) return false;
        if (matches.size() == 0) return false;
        for (Video video : matches) {
            if (video.getPath().contains(path)) {
                return true;
            }
        }
        return false;
    }

    // Titles starting with the query come first, then other titles containing it.
    private void filterResults(String queryString) {
        // The placeholder is replaced by the quoted query, so regex characters match literally.
        // matches() must cover the whole title, which makes this a case-insensitive prefix test.
        // For example, query "cat" matches "Catalog" but not "My cat".
        String patternTemplate = "(?i)(bea).*";
        String titlePattern = patternTemplate.replace("bea", Pattern.quote(queryString));
        matches = new ArrayList<>();
        if (PlaybackManager.getInstance().history != null && PlaybackManager.getInstance().history.size() != 0) {
            for (Video video : PlaybackManager.getInstance().history) {
                if (video.getTitle().matches(titlePattern)) {
                    matches.add(video);
                }
            }
            // The second pass uses case-sensitive contains, so for query "cat" it adds "My cat"
            // while neither pass finds "My Cat". containsMatch keeps first-pass hits from being
            // added twice.
            for (Video video : PlaybackManager.getInstance().history) {
                if (video.getTitle().contains(queryString) && !containsMatch(video.getPath())) {
                    matches.add(video);
                }
            }
            // The adapter is updated only when history has entries; otherwise it keeps showing its
            // previous list.
            resultsAdapter.setVideos(matches);
        }
    }

    public void hideKeyboard() {
        // searchView exists only after onCreateOptionsMenu runs, so both steps are guarded against
        // an earlier call.
        if (searchView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vplay_activity_search);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new VPLAY_WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        resultsAdapter = new VideoListAdapter(this);
        recyclerView.setAdapter(resultsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_title));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Collapsing the action view closes the whole screen, since the search field is its only
        // input.
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                VPLAY_SearchActivity.this.finish();
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        menu.findItem(R.id.action_search).expandActionView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled here, and it finishes the screen just as
        // collapsing the search does.
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch still reaches the view after the keyboard is hidden.
        hideKeyboard();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Skips refiltering when the text is unchanged. A submit of the text already typed
        // therefore only hides the keyboard.
        if (newText.equals(lastQuery)) return true;
        lastQuery = newText;
        // Whitespace-only text counts as empty and clears the results instead of filtering.
        if (newText.trim().equals("")) {
            matches.clear();
            resultsAdapter.setVideos(matches);
        } else {
            filterResults(lastQuery);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Called when the user submits the query. This could be due to a key press on the
        // keyboard or due to pressing a submit button.
        // The listener can override the standard behavior by returning true
        // to indicate that it has handled the submit request. Otherwise return false to
        // let the SearchView handle the submission by launching any associated intent.
        onQueryTextChange(query);
        hideKeyboard();
        return true;
    }
}
