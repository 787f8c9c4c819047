package jp.com.evvalia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvvaLiaActivityTest {
    @Test
    public void startShowsGridAndMenu() {
        EvvaLiaActivity activity = Robolectric.buildActivity(EvvaLiaActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.memory_set).getVisibility());
    }
}
