package site;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.cyvanix.mhr.video.MainActivity;
import com.cyvanix.mhr.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: Robolectric hosts the app as a device would, with the stand-in
 * site up. Given -Dquery, it types the query into the search box, taps search and prints the rows
 * the list then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        VideoSite.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity started");
        String query = System.getProperty("query");
        if (query == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.search_input)).setText(query);
        Button search = activity.findViewById(R.id.search_button);
        search.performClick();
        VideoSite.waitFor(search::isEnabled);

        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        System.out.println(count + " rows for \"" + query + "\"");
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int id : new int[]{R.id.name, R.id.desciption, R.id.tv_duration, R.id.tv_total_view, R.id.tv_date}) {
                line.append(line.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            }
            System.out.println(line);
        }
    }
}
