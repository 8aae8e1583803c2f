/*
 * Launches the app from its launcher activity against the stub server and checks that the first
 * screen shows the "News" title and an article title the stub server serves.
 */
package telvalor.blogto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theLauncherOpensTheNewsListFromTheServer() throws Exception {
        Activity activity = AppRun.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows come from the stub server on other threads, so the main looper runs until the
        // adapter holds more than one row.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);

        List<String> shown = AppRun.texts(activity.getWindow().getDecorView());
        assertEquals("News", shown.get(0));
        assertTrue(shown.toString(), shown.contains("The Best Pizza in Toronto"));
    }
}
