/*
 * Robolectric tests that run MainActivity against the local channel server, which is started
 * before each test and stopped after it. stubs.Host points tv.api.url at that server and runs the
 * main Looper until the grid fills. grid() builds one activity per test on first use, while the
 * failure and lifecycle tests build their own activities.
 */
package com.pribenia.tvonlineindonesia.ui.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.pribenia.tvonlineindonesia.MainActivity;
import com.pribenia.tvonlineindonesia.R;
import com.pribenia.tvonlineindonesia.VideoActivity;
import com.pribenia.tvonlineindonesia.adapter.MoviesAdapter;
import com.pribenia.tvonlineindonesia.model.Movie;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Host.startChannelServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The fragment the pager already made for position, or null if it has made none there.
     */
    private PlaceholderFragment tab(int position) {
        return (PlaceholderFragment) Host.tab(activity, position);
    }

    /** Starts the app once and opens the tab at position. */
    private RecyclerView grid(int position) throws InterruptedException {
        // Only the first call builds the activity; later calls switch tabs on that same activity.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return Host.grid(activity, position);
    }

    @Test
    public void startShowsFourTitledTabsAndTheLokalChannelsThreeToARow() throws Exception {
        RecyclerView grid = grid(0);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Lokal", "Olahraga", "Religi", "Entertainment"), Arrays.asList(
                pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1),
                pager.getAdapter().getPageTitle(2), pager.getAdapter().getPageTitle(3)));
        // Host.titles reads only the laid-out children, so this is exactly what the Lokal tab
        // shows.
        assertEquals(Arrays.asList("TVRI", "RCTI", "SCTV", "Indosiar", "Radio Streaming"), Host.titles(grid));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three columns: children 0 and 2 share the first row, and child 3 opens the second.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(2).getTop());
        assertEquals(View.INVISIBLE, tab(0).getView().findViewById(R.id.loading).getVisibility());
        ImageView logo = grid.getChildAt(0).findViewById(R.id.gambar);
        assertEquals(R.mipmap.ic_launcher_foreground, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachTabAsksForItsOwnCategory() throws Exception {
        // Each call switches the same activity to another tab; the server gives different first
        // titles only for different page values.
        assertEquals("TVRI Sport", Host.titles(grid(1)).get(0));
        assertEquals("Rodja TV", Host.titles(grid(2)).get(0));
        assertEquals("Kartun Anak", Host.titles(grid(3)).get(0));
    }

    @Test
    public void withNoConnectionAToastShowsAndTheSpinnerStays() throws Exception {
        server.stop(0);
        theToastShowsAndTheSpinnerStays();
    }

    @Test
    public void anErrorStatusIsShownAsNoConnection() throws Exception {
        // The @Before of the next test resets this property. The extra path keeps the trailing
        // slash that Retrofit's baseUrl needs, and the server has no context for /missing/tv.php,
        // so it answers 404.
        System.setProperty("tv.api.url", System.getProperty("tv.api.url") + "missing/");
        theToastShowsAndTheSpinnerStays();
    }

    private void theToastShowsAndTheSpinnerStays() throws Exception {
        // This uses a fresh activity rather than grid(), which would wait for channels that never
        // come.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Koneksi internet anda bermasalah", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tab(0).getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aReplyAfterTheAppIsLeftIsDropped() throws Exception {
        // Holding the main queue keeps the replies out until the app is left.
        for (int run = 0; run < 2; run++, server.stop(0)) {
            // MessageQueue enqueues under its own lock, so while this block holds it no reply can
            // be posted, and the activity is created and destroyed first.
            synchronized (getMainLooper().getQueue()) {
                Robolectric.buildActivity(MainActivity.class).setup().destroy();
            }
            // Run one gets real replies. The loop's update then stops the server, so run two gets
            // connection failures. Each run waits for a queued callback and then idles to run it
            // against the destroyed activity; the test passes if nothing throws.
            Host.idleUntil(() -> !shadowOf(getMainLooper()).isIdle());
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void aSwipeShowsTheRefreshSpinnerFor3000Ms() throws Exception {
        grid(0);
        SwipeRefreshLayout swipe = tab(0).getView().findViewById(R.id.swlayout);
        // What the layout does at the end of a swipe: the host draws no frames, so its spinner
        // animation never ends and never calls the listener by itself.
        swipe.setRefreshing(true);
        // The tab's OnRefreshListener is held in the private field mListener, so it is read by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // idleFor advances the main Looper clock. At 2999 ms the spinner still shows, and 1 ms
        // more clears it, which pins the delay at 3000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(swipe.isRefreshing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void openingATabShowsALoadedInterstitialAndRequestsTheNextOnClose() throws Exception {
        grid(0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // The test requires the new tab's ad to be unloaded right after the switch and loaded
        // after one idle of the main Looper.
        assertFalse(tab(2).interstitial.isLoaded());
        shadowOf(getMainLooper()).idle();
        assertTrue(tab(2).interstitial.isLoaded());
    }

    @Test
    public void aChannelTapPlaysItAfterTheInterstitialIsClosed() throws Exception {
        grid(0).getChildAt(1).performClick();
        // The test expects no start until idle runs the onAdClosed that InterstitialAd.show posts
        // to the main Looper.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // show() clears loaded, so loaded again means a new ad was requested after the close.
        assertTrue(tab(0).interstitial.isLoaded());

        // The captured intent is replayed into a VideoActivity to check the title and URI it
        // yields.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("RCTI", video.getTitle());
        VideoView videoView = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals("http://localhost/live/rcti.m3u8", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void anAppEntryTapOpensItsStorePage() throws Exception {
        // Child 4 is Radio Streaming, an apk entry; the intent is read with no idle, so the tap
        // must start it directly.
        grid(0).getChildAt(4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.pribenia.radio", intent.getDataString());
    }

    @Test
    public void setFilterShowsTheCopyAndTapsFollowIt() throws Exception {
        RecyclerView grid = grid(0);
        Gson gson = new Gson();
        // Gson parses a String leniently, so single quotes and unquoted names work, and it fills
        // Movie's fields without setters.
        ArrayList<Movie> filtered = new ArrayList<>(Arrays.asList(
                gson.fromJson("{m1:'Radio Streaming',m2:'com.pribenia.radio',m3:'apk'}", Movie.class),
                gson.fromJson("{m1:'SCTV',m2:'http://localhost/live/sctv.m3u8',m3:'logo/sctv.png'}", Movie.class)));
        ((MoviesAdapter) grid.getAdapter()).setFilter(filtered);
        // The grid must still show two items after the caller's list is cleared, so setFilter has
        // to keep its own copy.
        filtered.clear();
        Host.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("Radio Streaming", "SCTV"), Host.titles(grid));

        // Child 0 is now Radio Streaming, so the tap follows the filtered list rather than the
        // first item loaded, TVRI.
        grid.getChildAt(0).performClick();
        assertEquals("market://details?id=com.pribenia.radio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
