// The start: the app in its host here, Robolectric, against the channel server stand-in. It prints
// what the screen shows: the tab titles and the channels of the open tab, a row at a time.
// Run: mvn -q test -Dtest=AppStart
package stubs;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pribenia.tvonlineindonesia.MainActivity;
import com.pribenia.tvonlineindonesia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.startChannelServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = Host.grid(activity, 0);
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.append(i == 0 ? " [" : " ").append(tabs.getPageTitle(i)).append(i == 0 ? "]" : "");
        }
        System.out.println(titles);
        List<String> channels = Host.titles(grid);
        for (int i = 0; i < channels.size(); i += 3) {
            System.out.println("  " + String.join(" | ", channels.subList(i, Math.min(i + 3, channels.size()))));
        }
    }
}
