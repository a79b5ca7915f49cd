// The host's part of the start and the tests, as a phone would do it: starts the channel server
// stand-in, points ApiClient's URL setting at it, and runs the main Looper until the screen shows
// what is waited for.
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pribenia.tvonlineindonesia.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {
    public static HttpServer startChannelServer() throws IOException {
        HttpServer server = ChannelServer.start(0);
        System.setProperty("tv.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Runs the main Looper for up to five seconds, until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The fragment of the tab at position, once the pager has made it. */
    public static Fragment tab(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Opens the tab at position and waits until its grid shows channels. */
    public static RecyclerView grid(FragmentActivity activity, int position) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        RecyclerView grid = tab(activity, position).getView().findViewById(R.id.listtv);
        idleUntil(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** The channel titles that the grid shows. */
    public static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.judul)).getText().toString());
        }
        return titles;
    }
}
