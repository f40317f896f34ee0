package galsalor.russianmetv2.galsalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @Before
    public void tellHostAboutMedia() {
        // The host has no media decoder; it needs to be told each sound's length.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @Test
    public void startsWithScoreAndLevelThenSplashSlidesAway() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

        assertEquals("0", ((TextView) activity.findViewById(R.id.scoreTextView)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.levelTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }
}
