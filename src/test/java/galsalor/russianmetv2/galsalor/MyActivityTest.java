/*
 * Robolectric tests that drive MyActivity through its views, its main looper and the shadow system
 * clock, then check its fields, drawables, sounds and started intents. Each test gets a fresh
 * activity from start(), and pause() stops any game still playing because the worker threads
 * outlive the test. Time moves two ways: run() steps the fake clock for the main-thread timer,
 * while runUntil() also sleeps in real time so the workers can post their moves. clearRoad() and
 * crashIntoLeftCar() place the traffic so that a test either meets no car or meets one on purpose.
 */
package galsalor.russianmetv2.galsalor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @Before
    public void start() {
        // The host has no media decoder; it needs to be told each sound's length (long enough
        // that no looping sound comes round in a test).
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and findViewById works in every test.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void pause() {
        // the worker threads outlive the test, so they are left with a paused game
        if (activity.runn) view(R.id.play_pause).performClick();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads back the resource a drawable was created from, so tests compare resource ids rather
     * than images.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within ms of fake time and moves the clock
        // forward as it goes; unlike run(), it does not wait on the game's timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * While the game runs its timer reposts itself with no delay, so the clock is stepped, each
     * step running tasks until the timer has seen it.
     */
    private void run(long ms, long step) {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Each pass moves the clock by step, then runs main-looper tasks one at a time until
        // finalTime changes, play stops or 1000 tasks have run, and that cap keeps a paused game
        // from looping for ever. For example, run(500, 10) makes 50 passes of 10 ms.
        for (long t = 0; t < ms; t += step) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
            long before = activity.finalTime;
            for (int i = 0; i < 1000 && activity.runn && activity.finalTime == before; i++) {
                looper.runOneTask();
            }
        }
    }

    /** Runs the looper while the worker threads, which sleep in real time, post their moves. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds of a 10 ms real sleep plus a 1 ms clock step, about three
        // seconds in all, and then the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            run(1, 1);
        }
        assertTrue(done.getAsBoolean());
    }

    private void swipe(float dx) {
        // All three events share the down time t, and the move at t+20 and the up at t+40 keep y
        // at 200, so only the sign of dx decides the direction. For example, dx -100 goes from x
        // 160 to 110 to 60.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx, 200, 0));
    }

    /** Sends the traffic far up the road, so that the worker threads bring no crash in a test. */
    private void clearRoad() {
        for (int car : new int[] {R.id.subcar1, R.id.subcar2, R.id.subcar3}) view(car).setY(-10_000);
    }

    private static void assertReleased(MediaPlayer player) {
        // END is the shadow state a player reaches after release(), so this shows that the
        // activity has let go of it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Plants a car in the left lane, half a length ahead of the player's car, and swipes into it. */
    private void crashIntoLeftCar() {
        // traffic holds still however long the test takes (ini() puts the step back after the crash)
        activity.changeCarPositionStep = 0;
        // Half a car height above the player's car, so the lane change lands the player's car on
        // it; ranCar[0][1] is set along with the view because the activity keeps the first car's y
        // in both places, as workersMoveTrafficOnlyWhilePlaying checks.
        float y = view(R.id.mycar).getY() - activity.carheight / 2;
        view(R.id.subcar1).setY(y);
        activity.ranCar[0][1] = y;

        swipe(-100);
        // 150 ms in 10 ms steps gives the lane change time to play out, and by the end the crash
        // must have stopped play.
        run(150, 10);
        assertFalse(activity.runn);
    }

    private void chooseCarAndGo(int car) {
        // Picking a car and then tapping main1 starts both panels sliding away, and idle(1000)
        // lets those slides finish before the test goes on.
        view(car).performClick();
        view(R.id.main1).performClick();
        idle(1000);
    }

    @Test
    public void startsWithScoreAndLevelThenSplashSlidesAway() {
        assertEquals("0", text(R.id.scoreTextView));
        assertEquals("1", text(R.id.levelTextView));
        assertEquals(View.VISIBLE, view(R.id.splash).getVisibility());

        // 6000 ms of fake time is enough for the splash's slide to run to its end and hide it.
        idle(6000);
        assertEquals(View.GONE, view(R.id.splash).getVisibility());
    }

    @Test
    public void choosingACarPutsItOnTheRoadAndStartsTheMusic() {
        // The start music's player is released the moment a car is picked and is replaced by a new
        // player on R.raw.rm.
        MediaPlayer startMusic = activity.mediaPlayer;
        view(R.id.car2).performClick();
        assertReleased(startMusic);

        assertEquals("2", activity.chosenCar);
        assertEquals(R.drawable.subcar2, resId(((ImageView) view(R.id.mycar)).getDrawable()));
        assertEquals(R.raw.rm, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        idle(1000);
        assertEquals(View.GONE, view(R.id.carSelection).getVisibility());
    }

    @Test
    public void mainWordSlidesOptionsAway() {
        view(R.id.main1).performClick();
        idle(1000);
        assertEquals(View.GONE, view(R.id.Options).getVisibility());
    }

    @Test
    public void playCountsScoreAndPauseBanksTheTime() {
        clearRoad();
        chooseCarAndGo(R.id.car1);
        view(R.id.play_pause).performClick();
        assertTrue(activity.runn);
        assertEquals(R.drawable.pause, resId(view(R.id.play_pause).getBackground()));
        assertTrue(activity.animator.isStarted());
        // 50 steps of 10 ms, after which the score must have grown from 0 while the level is still
        // 1.
        run(500, 10);
        String score = text(R.id.scoreTextView);
        assertTrue(Integer.parseInt(score) > 0);
        assertEquals("1", text(R.id.levelTextView));

        MediaPlayer drive = activity.mediaPlayer;
        view(R.id.play_pause).performClick();
        assertFalse(activity.runn);
        assertEquals(R.drawable.play, resId(view(R.id.play_pause).getBackground()));
        // Two idle minutes while paused change neither score nor level, so paused time does not
        // count toward either.
        idle(120_000);
        assertEquals(score, text(R.id.scoreTextView));
        assertEquals("1", text(R.id.levelTextView));

        // play resumes from the banked time, and the level steps after a whole minute of play
        long banked = activity.finalTime;
        view(R.id.play_pause).performClick();
        assertReleased(drive);
        run(1000, 100);
        // run(1000, 100) moves the clock exactly 1000 ms, and each step waits for one timer tick,
        // so finalTime lands at least 1000 and less than 2000 ms past the banked value.
        assertTrue(activity.finalTime >= banked + 1000 && activity.finalTime < banked + 2000);
        assertEquals("1", text(R.id.levelTextView));
        // Sixty more seconds carry the total play time past a whole minute, and the level goes to
        // 2.
        run(60_000, 100);
        assertEquals("2", text(R.id.levelTextView));
    }

    @Test
    public void levelStepsSpeedUpUntilCarspeedReaches15() {
        clearRoad();
        chooseCarAndGo(R.id.car1);
        view(R.id.play_pause).performClick();
        run(1, 1);
        // Starting values at level 1, read after one tick of play.
        assertEquals(65, activity.carspeed);
        assertEquals(23, activity.randomcarspeed);
        assertEquals(8000L, activity.backspeed);
        // Ten one-minute steps take the level to 11, so each step raised it by one; over those ten
        // steps carspeed fell by 50 and backspeed by 5000.
        run(10 * 60_000, 60_000);
        assertEquals("11", text(R.id.levelTextView));
        assertEquals(15, activity.carspeed);
        assertEquals(3000L, activity.backspeed);
        // One more level changes neither carspeed nor backspeed, so 15 and 3000 are floors, and
        // the road animator's duration follows backspeed.
        run(60_000, 60_000);
        assertEquals("12", text(R.id.levelTextView));
        assertEquals(15, activity.carspeed);
        assertEquals(3000L, activity.animator.getDuration());
        // the traffic's delay stopped at 3 ms, as the workers cannot sleep for less than none
        assertEquals(3, activity.randomcarspeed);
    }

    @Test
    public void workersMoveTrafficOnlyWhilePlaying() throws InterruptedException {
        final View car1 = view(R.id.subcar1), car2 = view(R.id.subcar2);
        clearRoad();
        chooseCarAndGo(R.id.car1);
        view(R.id.play_pause).performClick();

        // -9_970 is 30 px below where clearRoad() left the car, so the workers have moved it at
        // least once.
        runUntil(() -> car1.getY() >= -9_970);
        // The car's y stays a whole multiple of changeCarPositionStep, so each move it made was
        // one step.
        assertEquals(0, car1.getY() % activity.changeCarPositionStep, 0f);
        // the middle car waits while both others stay within three car lengths
        assertEquals(-10_000, car2.getY(), 0f);

        view(R.id.play_pause).performClick();
        float y1 = car1.getY();
        // A real 100 ms for the workers and 100 ms of fake time on the looper pass while paused,
        // and the car has not moved.
        Thread.sleep(100);
        idle(100);
        assertEquals(y1, car1.getY(), 0f);

        // a car below the screen comes back above the road (where it then holds still)
        activity.changeCarPositionStep = 0;
        // Puts the car just past the bottom of the screen so that the next worker pass sends it
        // back to the top.
        car1.setY(activity.screenheight + 101);
        view(R.id.play_pause).performClick();
        runUntil(() -> car1.getY() < 0);
        // The same range that respawnHeightStaysAboveTheRoad checks: no higher than -700, and at
        // least a car height plus the app bar above zero.
        assertTrue(car1.getY() >= -700 && car1.getY() <= -(activity.carheight + activity.appBarHeight));
        assertEquals(car1.getY(), activity.ranCar[0][1], 0f);
    }

    private void swipeAndExpect(float dx, int carloc, float x) {
        swipe(dx);
        // 200 ms lets the lane move finish before carloc and the car's x are read, and x is
        // allowed half a pixel of slack.
        idle(200);
        assertEquals(carloc, activity.carloc);
        assertEquals(x, view(R.id.mycar).getX(), 0.5f);
    }

    @Test
    public void swipesMoveOneLaneAndStopAtTheEdges() {
        float left = activity.left - activity.middle, right = activity.right - activity.middle;
        // carloc 1 is the left lane, 0 the middle and 2 the right, and a second swipe the same way
        // at an edge changes nothing.
        swipeAndExpect(-100, 1, left);
        swipeAndExpect(-100, 1, left);
        swipeAndExpect(100, 0, activity.middle);
        swipeAndExpect(100, 2, right);
        swipeAndExpect(100, 2, right);
    }

    @Test
    public void crashEndsTheRoundAndTheNextOneRunsOnTheSameWorkers() throws InterruptedException {
        clearRoad();
        chooseCarAndGo(R.id.car2);
        view(R.id.play_pause).performClick();
        MediaPlayer drive = activity.mediaPlayer;
        crashIntoLeftCar();
        // The crash swaps in the crashed drawable of the chosen car and replaces the driving music
        // with a crash sound that is playing.
        assertEquals(R.drawable.subcar2_crash, resId(((ImageView) view(R.id.mycar)).getDrawable()));
        assertEquals(R.raw.crash, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertReleased(drive);

        // the reset lets go of the crash sound and of each player it makes before the last
        MediaPlayer crash = activity.mediaPlayer;
        List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        idle(2000);
        assertReleased(crash);
        // The listener is set only after the crash, so it counts just the players that the reset
        // makes.
        assertEquals(2, made.size());
        assertReleased(made.get(0));
        assertEquals(View.VISIBLE, view(R.id.carSelection).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.Options).getVisibility());
        assertEquals("Restart", text(R.id.main1));
        assertEquals(R.drawable.play, resId(view(R.id.play_pause).getBackground()));
        assertEquals("0", text(R.id.scoreTextView));
        assertEquals("1", text(R.id.levelTextView));

        chooseCarAndGo(R.id.car1);
        // The thread count is the same before and after play starts, so the second round makes no
        // new threads.
        int threads = Thread.activeCount();
        view(R.id.play_pause).performClick();
        assertTrue(activity.runn);
        assertEquals(threads, Thread.activeCount());
        final View car3 = view(R.id.subcar3);
        final float y3 = car3.getY();
        // Car 3 moving shows that the workers from the first round are driving the traffic again.
        runUntil(() -> car3.getY() != y3);
    }

    @Test
    public void crashBeforeAnyCarIsChosenStillEndsTheRound() {
        clearRoad();
        view(R.id.play_pause).performClick();
        // No car has been chosen here, yet the crash still has to stop play and start the crash
        // sound.
        crashIntoLeftCar();
        assertEquals(R.raw.crash, shadowOf(activity.mediaPlayer).getSourceResId());
    }

    @Test
    public void soundControlTogglesAndMutesNewPlayers() {
        // a device's player starts at full volume
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1, 1));
        view(R.id.sound).performClick();
        assertEquals("Sound Disabled", ShadowToast.getTextOfLatestToast());
        view(R.id.car1).performClick();
        // The create listener set the volume to 1, so a left volume of 0 shows that the activity
        // muted the new player.
        assertEquals(0f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);

        view(R.id.sound).performClick();
        assertEquals("Sound Enabled", ShadowToast.getTextOfLatestToast());
        view(R.id.car1).performClick();
        assertEquals(1f, shadowOf(activity.mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void shareStartsAChooserAroundPlainText() {
        view(R.id.share).performClick();
        // The started intent is the chooser, and the send intent it wraps is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Link here", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void paidAppOpensItsStorePage() {
        view(R.id.paid).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.paidapp", intent.getDataString());
    }

    @Test
    public void restartFinishesAndStartsTheSameIntent() throws InterruptedException {
        clearRoad();
        chooseCarAndGo(R.id.car1);
        view(R.id.play_pause).performClick();
        view(R.id.restart).performClick();
        assertTrue(activity.isFinishing());
        // filterEquals compares action, data, type, class and categories but not extras, so this
        // checks that the same screen is started again.
        assertTrue(activity.getIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));

        // once the old activity is gone, its timer, road scroll, music and workers stop
        MediaPlayer drive = activity.mediaPlayer;
        // Pausing, stopping and destroying the old activity runs the lifecycle callbacks whose
        // cleanup the lines below check.
        controller.pause().stop().destroy();
        long time = activity.finalTime;
        run(100, 10);
        assertEquals(time, activity.finalTime);
        assertFalse(activity.animator.isRunning());
        assertReleased(drive);
        Thread.sleep(200);
        // itt stays the same across 200 ms of real time, which shows the workers no longer update
        // it.
        int itt = activity.itt;
        Thread.sleep(200);
        assertEquals(itt, activity.itt);
    }

    @Test
    public void menuHoldsSettingsWhichIsHandled() {
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // clickMenuItem returns what the activity's item handler returned, so true means the
        // settings item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void crashBoxIsClearOnlyWhenApartOnOneSide() {
        int w = activity.carwidth, h = activity.carheight;
        // Equal boxes collide, while moving the first value a whole car width either way, or the
        // fourth a whole car height, gives clear, so boxes that only touch edge to edge count as
        // clear.
        assertFalse(activity.noCrash(100, 100, 100 + w, 100, 100, 100 + h));
        assertTrue(activity.noCrash(100 + w, 100, 100 + w, 100, 100, 100 + h));
        assertTrue(activity.noCrash(100 - w, 100, 100 + w, 100, 100, 100 + h));
        assertTrue(activity.noCrash(100, 100, 100 + w, 100 + h, 100, 100 + h));
        // the player's car overlaps a car below it only past 90 % of its height
        assertFalse(activity.noCrash(100, 100, 100 + w, 100 - h * 90 / 100, 100, 100 + h));
        // Integer math: with h of 100 the overlapping case uses 10 and the clear case 9, one pixel
        // apart.
        assertTrue(activity.noCrash(100, 100, 100 + w, 99 - h * 90 / 100, 100, 100 + h));
    }

    @Test
    public void respawnHeightStaysAboveTheRoad() {
        int max = -(activity.carheight + activity.appBarHeight);
        // 500 draws give the random respawn many chances to leave its range, where max is a car
        // height plus the app bar above zero.
        for (int i = 0; i < 500; i++) {
            int y = activity.randomNoForCarPosition();
            assertTrue(y + " out of range", y >= -700 && y <= max);
        }
    }
}
