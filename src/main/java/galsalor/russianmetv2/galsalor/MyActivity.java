/*
 * Runs a three-lane traffic-dodging game in one activity: the player swipes a car between lanes
 * while three traffic cars fall down over a looping road background. A timer Runnable keeps
 * reposting itself on the main thread. Each run it adds to the score and raises the level, which
 * shortens the lane-change time, the traffic tick and the road loop. Three background threads
 * sleep between ticks and post changeCarPosition to the main thread, which moves one traffic car
 * and calls checkcrash; the end of each swipe also calls checkcrash. The shared flag runn gates
 * both paths; a crash clears it, then two seconds later shows the menus and calls ini to rebuild
 * every size, speed and counter. gamestarted is set by the first play press and keeps the splash
 * and the workers from starting again.
 */
package galsalor.russianmetv2.galsalor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

/**
 * Swipes arrive through the SimpleGestureListener callbacks: onSwipe moves the player's car and
 * onDoubleTap does nothing.
 */
public class MyActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {

    public ImageView background;
    public MediaPlayer mediaPlayer;
    public TextView scoreTextView;
    public TextView levelTextView;
    public ValueAnimator animator;
    /**
     * Duration in ms of one full loop of the scrolling road, cut by 500 at each level-up while
     * speeding up lasts.
     */
    public long backspeed = 8500L;
    public boolean anystatus = false;
    public int carwidth;
    public int carheight;
    public int carstep;
    public int foothpath = 0;
    /**
     * carspeed is the lane-change animation time in ms and randomcarspeed the sleep in ms between
     * traffic ticks; ini sets both and level-ups lower them.
     */
    public int carspeed;
    public int randomcarspeed;
    /**
     * Pixels a traffic car drops per tick; ini sets it to 10, so at the starting 27 ms tick a car
     * falls roughly 370 px per second.
     */
    public int changeCarPositionStep = 200;
    public int screenwidth;
    public int py = 0;
    public int pz = 0;
    public int screenheight;
    /**
     * Lane X positions worked out in ini; once the traffic cars are placed, left and right are
     * shifted by halfframe and then feed the player's translationX targets in onSwipe.
     */
    public float left = 0;
    public float middle = 0;
    public float right = 0;
    Handler mHandler = new Handler();
    /**
     * myCar holds the player's starting X and Y; rows 0 to 2 of ranCar hold the last X and Y of
     * subcar1 to subcar3, which checkcrash tests against.
     */
    float myCar[][];
    float ranCar[][];
    /**
     * Set by the first play press and cleared nowhere, not even by ini, so the splash and the
     * three traffic workers start once per activity.
     */
    public boolean gamestarted = false;
    public boolean busy = false;
    /**
     * series sets this on play and clears it on pause, and checkcrash clears it on a crash;
     * changeCarPosition and the swipe end both test it before moving traffic or checking for a
     * crash.
     */
    public boolean runn = false;
    public int itt = 0;
    /**
     * The clock survives pauses: startTime is the uptime of the last resume, timeSwap the ms run
     * before that resume, and finalTime their running total.
     */
    private long startTime = 0L;
    private Handler myHandler = new Handler();
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;
    public int appBarHeight;
    public int adsHeight;
    public int halfframe;

    public String chosenCar;

    public int level = 0;
    public int score = -60;
    /**
     * The second at which the level last rose; the start value 33 is not a multiple of 60, so the
     * first tick at second 0 raises the level to 1.
     */
    public int lastsecond = 33;

    int randcarloc[] = new int[3];

    /**
     * The player's lane as onSwipe tracks it: 0 middle, 1 left, 2 right.
     */
    int carloc = 0;
    int randcar1loc = 0;
    int randcar2loc = 1;
    int randcar3loc = 2;
    ImageView m1;
    ImageView subcar1;
    ImageView subcar2;
    ImageView subcar3;
    ImageView subcar4;
    ImageView subcar5;
    View adsBanner;

    /**
     * Works out the total play time, adds score and raises the level, then reposts itself with no
     * delay, so it runs again as soon as the main queue reaches it, until series or checkcrash
     * removes it.
     */
    private Runnable updateTimerMethod = new Runnable() {
        public void run() {

            // For example, 5000 ms banked before a pause plus 2000 ms since resuming gives
            // finalTime 7000, second 7.
            timeInMillies = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;

            int second = (int) (finalTime / 1000);
            scoreTextView = (TextView) findViewById(R.id.scoreTextView);
            levelTextView = (TextView) findViewById(R.id.levelTextView);


            // A point is added only on runs that land on a multiple of 10 ms, so the points per
            // second depend on how often the Runnable gets to run.
            if (finalTime % 10 == 0)
            {
                score = score + 1;
                scoreTextView.setText(String.valueOf(score));
            }
            // Many runs fall within seconds 0, 60, 120 and so on; lastsecond lets only the first
            // of them raise the level.
            if (second % 60 == 0 && lastsecond!=second)
            {
                lastsecond = second;
                level = level + 1;
                // Each level makes the player's lane change 5 ms faster, the traffic ticks 4 ms
                // shorter and the road loop 500 ms quicker. With carspeed starting at 70, speeding
                // up stops once carspeed reaches 15, after 11 steps. At that point backspeed has
                // gone from 8500 down to 3000. The traffic ticks stop at 3 ms after 6 steps, as the
                // workers cannot sleep for less than no time.
                if (carspeed-5 > 10)
                {
                    carspeed = carspeed - 5;
                    if (randomcarspeed - 4 > 0)
                        randomcarspeed = randomcarspeed - 4;
                    backspeed = backspeed - 500L;
                    animator.setDuration(backspeed);
                }
                levelTextView.setText(String.valueOf(level));
            }


            myHandler.postDelayed(this, 0);
        }

    };

    private SimpleGestureFilter detector;
    /**
     * 1 plays sound and 0 mutes; it is read when series, checkcrash and carSelection create a new
     * player.
     */
    int volume = 1;


    /**
     * Delay in ms before ini slides the splash panel away.
     */
    private static int SPLASH_TIME_OUT = 5000;

    /**
     * Starts the ad SDK and sets the layout, then hands all set-up to ini, which checkcrash also
     * calls to reset a round.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);

        setContentView(R.layout.activity_my);

        ini ();
    }

    /**
     * Resets every game value and rebuilds the screen: counters and clock, sizes taken from the
     * display, the player and traffic cars, the road animator and the start music. It runs at
     * creation and again two seconds after each crash; gamestarted and chosenCar keep their
     * values.
     */
    public void ini ()
    {
        backspeed = 8500L;
        anystatus = false;
        changeCarPositionStep = 200;
        py = 0;
        pz = 0;
        left = 0;
        middle = 0;
        right = 0;
        // The workers read mHandler on every tick, so after a reset they post to this new handler.
        mHandler = new Handler();
        busy = false;
        runn = false;
        itt = 0;
        foothpath = 0;
        startTime = 0L;
        myHandler = new Handler();
        timeInMillies = 0L;
        timeSwap = 0L;
        finalTime = 0L;
        level = 0;
        score = 0;
        lastsecond = 33;
        randcarloc = new int[3];
        carloc = 0;
        randcar1loc = 0;
        randcar2loc = 1;
        randcar3loc = 2;
        volume = 1;

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");


        TextView newfont;
        newfont = (TextView) findViewById(R.id.selectTextView);
        newfont.setTypeface(font);

        newfont = (TextView) findViewById(R.id.scoreTextView);
        newfont.setTypeface(font);
        newfont.setText("0");

        newfont = (TextView) findViewById(R.id.levelTextView);
        newfont.setTypeface(font);
        newfont.setText("1");

        randcarloc[0] = 0;
        randcarloc[1] = 0;
        randcarloc[2] = 0;

        // The filter gets every touch from dispatchTouchEvent and calls back onSwipe.
        detector = new SimpleGestureFilter(this, this);
        Point size = new Point();

        WindowManager w = getWindowManager();

        // getSize needs API 13; older versions fall back to getWidth/getHeight
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenwidth = size.x;
            screenheight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenwidth = d.getWidth();
            screenheight = d.getHeight();
        }

        // Every size is a percentage of the screen, so the layout scales with the device. For
        // example, on a 1080 x 1920 screen: foothpath is 97, carwidth is 129, carheight is 258,
        // carstep is 162, appBarHeight is 134 and adsHeight is 192.
        foothpath = ( screenwidth * 9 ) / 100;

        carwidth = ( screenwidth * 12 ) / 100;
        carheight = 2* carwidth;

        carstep = ( screenwidth * 15 ) / 100;

        carspeed = 70;
        randomcarspeed = 27;
        appBarHeight = ( screenheight * 7 ) / 100;
        adsHeight = ( screenheight * 10 ) / 100;
        // halfframe is the X that centres a car: on a 1080-wide screen 540 - 64 = 476. The lanes
        // there come to left 141, middle 454 and right 756.
        halfframe = screenwidth / 2 - carwidth/2;
        middle = (( screenwidth * 48 ) / 100 ) - ( carwidth / 2 );
        left = (( screenwidth * 19 ) / 100 ) - ( carwidth / 2 );
        right = (( screenwidth * 76 ) / 100 ) - ( carwidth / 2 );

        changeCarPositionStep = 10;

        ImageView m1;
        m1 = (ImageView) findViewById(R.id.mycar);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(carwidth, carheight);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        m1.setLayoutParams(lp);

        // The player starts in the middle lane at Y screenheight - carheight / 2, which is 1791 on
        // a 1920-tall screen; the animators further down then move it.
        myCar = new float[1][2];
        myCar[0][0] = middle;
        myCar[0][1] = screenheight - ( carheight / 2 ) ;
        m1.setX(myCar[0][0]);
        m1.setY(myCar[0][1]);

        adsBanner = findViewById(R.id.startAppBanner);

        LinearLayout.LayoutParams fcc1 = new LinearLayout.LayoutParams(
                screenwidth,
                adsHeight
        );
        adsBanner.setLayoutParams(fcc1);

        System.out.println(adsHeight);

        FrameLayout animView = (FrameLayout) findViewById(R.id.mainLayout);

        // The road frame gets the height left over after the banner and the app bar: 1920 - 192 -
        // 134 = 1594 on a 1920-tall screen.
        LinearLayout.LayoutParams fcc = new LinearLayout.LayoutParams(
                screenwidth,
                screenheight - adsHeight - appBarHeight
        );
        animView.setLayoutParams(fcc);


        // On a reset, the player from the previous round is released before a new one is made.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getApplication(), R.raw.rm);


        background = (ImageView) findViewById(R.id.i1);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d1);

        // Draws the road twice: once in place and once shifted up by its own height less 20 px. As
        // the matrix below moves the image down by up to a full height, the upper copy fills the
        // gap left above it.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap) {
            @Override
            public void draw(Canvas canvas) {

                super.draw(canvas);
                canvas.drawBitmap(getBitmap(), 0, -getIntrinsicHeight() + 20, null);
            }
        };

        background.setImageDrawable(drawable);
        background.setScaleType(ImageView.ScaleType.MATRIX);

        // Animator code
        animator = ValueAnimator.ofFloat(0);
        // Each frame moves the road down by its height times the animated fraction, then scales it
        // to the view's width. The scale comes after the translation, so the shift is scaled too.
        // Only the fraction is read, never the animated value.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private Matrix matrix = new Matrix();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // reset previous matrix transformations (e.g. image scaling)
                matrix.reset();

                // get original image height and multiple it with the current fraction of animation
                int height = background.getDrawable().getIntrinsicHeight();
                float translate = height * animation.getAnimatedFraction();

                // move image by this much
                matrix.postTranslate(0, translate);

                // get original image width and scale the image to fit to the screen
                float width = background.getDrawable().getIntrinsicWidth();
                float scale = ((float) background.getWidth()) / width;
                matrix.postScale(scale, scale);

                // update the image
                background.setImageMatrix(matrix);
            }
        });

        // the animation repeats forever
        animator.setInterpolator(new LinearInterpolator());
        // No duration is set here; the timer sets one at each level-up, the first of them on its
        // first run at second 0.
        animator.setRepeatCount(ValueAnimator.INFINITE);

        subcar1 = (ImageView) findViewById(R.id.subcar1);
        FrameLayout.LayoutParams fsb1 = new FrameLayout.LayoutParams(carwidth, carheight);
        subcar1.setLayoutParams(fsb1);
        subcar2 = (ImageView) findViewById(R.id.subcar2);

        FrameLayout.LayoutParams fsb2 = new FrameLayout.LayoutParams(carwidth, carheight);
        subcar2.setLayoutParams(fsb2);

        subcar3 = (ImageView) findViewById(R.id.subcar3);

        FrameLayout.LayoutParams fsb3 = new FrameLayout.LayoutParams(carwidth, carheight);
        subcar3.setLayoutParams(fsb3);

        // Each traffic car starts in its own lane, subcar1 left, subcar2 middle and subcar3 right,
        // at a random negative Y above the road.
        ranCar = new float[5][2];
        ranCar[0][0] = left;
        ranCar[0][1] = randomNoForCarPosition();
        subcar1.setX(ranCar[0][0]);
        subcar1.setY(ranCar[0][1]);

        ranCar[1][0] = middle;
        ranCar[1][1] = randomNoForCarPosition();
        subcar2.setX(ranCar[1][0]);
        subcar2.setY(ranCar[1][1]);

        ranCar[2][0] = right;
        ranCar[2][1] = randomNoForCarPosition();
        subcar3.setX(ranCar[2][0]);
        subcar3.setY(ranCar[2][1]);

        // From here on, left and right are offsets for the player's translationX rather than X
        // positions: 141 + 476 = 617 and 756 + 476 = 1232 on a 1080-wide screen.
        left = left + halfframe;
        right = right + halfframe;


        m1.setVisibility(View.VISIBLE);

        // These drop the player's car into place. The two carspeed animators end after 70 ms, so
        // the car settles at the 1000 ms target, screenheight - carheight - appBarHeight + 50,
        // which is 1578 on a 1080 x 1920 screen.
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(m1, "translationX", right );
        m1.setVisibility(View.VISIBLE);
        objectAnimator = ObjectAnimator.ofFloat(m1, "translationY", carheight );
        objectAnimator.setDuration(carspeed);
        objectAnimator.start();

        objectAnimator = ObjectAnimator.ofFloat(m1, "translationY", screenheight - carheight - appBarHeight );
        objectAnimator.setDuration(carspeed);
        objectAnimator.start();

        objectAnimator = ObjectAnimator.ofFloat(m1, "translationY", screenheight - carheight - appBarHeight + 50 );
        objectAnimator.setDuration(1000);
        objectAnimator.start();


        // The app bar and its square play/pause button are sized from appBarHeight; the three cars
        // on the selection panel are shown at twice the traffic size.
        FrameLayout AppBar = (FrameLayout) findViewById(R.id.app_bar);
        LinearLayout.LayoutParams f1 = new LinearLayout.LayoutParams(
                screenwidth, appBarHeight
        );
        AppBar.setLayoutParams(f1);

        Button bx1 = (Button) findViewById(R.id.play_pause);

        LinearLayout.LayoutParams f2 = new LinearLayout.LayoutParams(
                appBarHeight, appBarHeight
        );
        bx1.setLayoutParams(f2);

        ImageView secar;
        secar = (ImageView) findViewById(R.id.car1);
        LinearLayout.LayoutParams fe4 = new LinearLayout.LayoutParams(carwidth*2, carheight*2);
        secar.setLayoutParams(fe4);

        ImageView secar1;
        secar1 = (ImageView) findViewById(R.id.car2);
        LinearLayout.LayoutParams fe41 = new LinearLayout.LayoutParams(carwidth*2, carheight*2);
        secar1.setLayoutParams(fe41);

        ImageView secar2;
        secar2 = (ImageView) findViewById(R.id.car3);
        LinearLayout.LayoutParams fe42 = new LinearLayout.LayoutParams(carwidth*2, carheight*2);
        secar2.setLayoutParams(fe42);

        // Gives each traffic car a random look before the first round.
        dorandomcar(1);
        dorandomcar(2);
        dorandomcar(3);

        // Swaps in the start music, looped, which plays until carSelection releases it.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getApplication(), R.raw.start);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // Only the first ini schedules the splash, because a crash can only follow a play press,
        // which sets gamestarted. Five seconds on, the splash slides one screen width to the left
        // over 700 ms and is hidden when the slide ends.
        if (!gamestarted)
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        final FrameLayout dialog = (FrameLayout)findViewById(R.id.splash);
                        dialog.setVisibility(View.VISIBLE);
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialog, "translationX", 0 , screenwidth * -1);
                        objectAnimator.setDuration(700);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                dialog.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        objectAnimator.start();
                    }
                },
                SPLASH_TIME_OUT);
    }

    /**
     * Flips the volume flag and shows it in a toast. Only players created later read the flag, so
     * the sound already playing keeps its volume.
     */
    public void dosound (View v)
    {
        if (volume == 0){
            volume = 1;
            Toast.makeText(this, "Sound Enabled", Toast.LENGTH_SHORT).show();

        } else{
            volume = 0;
            Toast.makeText(this, "Sound Disabled", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Offers a plain-text share, with a fixed subject and body, through the system chooser.
     */
    public void shareit (View v)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Link here";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Taffic Run On GooglePlay");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Hands the store URI to whatever app handles ACTION_VIEW for it.
     */
    public void paidapp (View v)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.paidapp"));
        startActivity(intent);
    }

    /**
     * Slides the Options panel one screen width to the left over 700 ms and hides it at the end;
     * checkcrash later slides it back in to translationX 0.
     */
    public void go (View v)
    {
        final FrameLayout dialog = (FrameLayout)findViewById(R.id.Options);
        dialog.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialog, "translationX", 0 , screenwidth * -1);
        objectAnimator.setDuration(700);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();

    }
    /**
     * Starts a fresh copy of this activity with the same intent, so every field starts over,
     * gamestarted included; the old workers stop through their isDestroyed checks.
     */
    public void restart(View v)
    {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }


    /**
     * Toggles play and pause. Play starts the looping drive music, muted when volume is 0, sets
     * runn and starts the clock and the road scroll. Pause releases the music, banks the elapsed
     * time and stops both. The first press, which is always a play, also starts the traffic
     * workers.
     */
    public void series(View v) {
        if (runn == false) {

            mediaPlayer = MediaPlayer.create(getApplication(), R.raw.drive);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            if (volume == 0)
                mediaPlayer.setVolume(0, 0);
            runn = true;
            ((Button) findViewById(R.id.play_pause)).setBackgroundResource(R.drawable.pause);
            // startTime marks this resume while the time already played stays in timeSwap, so the
            // clock carries on where it stopped.
            startTime = SystemClock.uptimeMillis();
            myHandler.postDelayed(updateTimerMethod, 0);
            animator.start();
        } else {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            ((Button) findViewById(R.id.play_pause)).setBackgroundResource(R.drawable.play);

            // Banks the time played since the last resume: 5000 ms played and then paused gives
            // timeSwap 5000, and the next resume counts on from there.
            timeSwap += timeInMillies;
            myHandler.removeCallbacks(updateTimerMethod);

            // end jumps the scroll to its last frame and stops it; the next play starts it again.
            animator.end();

            runn = false;
        }
        background.setVisibility(View.VISIBLE);
        if (!gamestarted) {
            // one worker per traffic car; each keeps running even after an exception, until destroy
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // The outer loop restarts the sleep loop after any exception, so a worker
                    // ends only once the activity is destroyed.
                    while (!isDestroyed()) {
                        try {
                            while (!isDestroyed()) {
                                // Each worker sleeps randomcarspeed ms, read anew on every tick so
                                // level-ups reach it at once. It then posts one move to the main
                                // thread through mHandler, where all view changes happen. Ticks
                                // keep coming while paused, and changeCarPosition ignores them
                                // because runn is false.
                                Thread.sleep(randomCarSpeed());
                                itt++;
                                mHandler.post(new Runnable() {
                                    public void run() {

                                        changeCarPosition(1);

                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            t.start();
            // Same loop as above, moving subcar2; t2 below moves subcar3 and leaves itt alone.
            Thread t1 = new Thread(new Runnable() {
                public void run() {
                    while (!isDestroyed()) {
                        try {
                            while (!isDestroyed()) {
                                Thread.sleep(randomCarSpeed());
                                itt++;
                                mHandler.post(new Runnable() {
                                    public void run() {

                                        changeCarPosition(2);
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            t1.start();
            Thread t2 = new Thread(new Runnable() {
                public void run() {
                    while (!isDestroyed()) {
                        try {
                            while (!isDestroyed()) {
                                Thread.sleep(randomCarSpeed());
                                mHandler.post(new Runnable() {
                                    public void run() {

                                        changeCarPosition(3);
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            t2.start();
        }
        gamestarted = true;
    }

    /**
     * Finishes the activity, then ends the whole process with System.exit(0), which also stops the
     * worker threads.
     */
    public void exitapp(View v)
    {
        this.finish();
        System.exit(0);
    }

    // always allows the move
    public boolean between(float x, float x1, float x2, float sy, float y1, float y2, String car1, String car2) {
        return true;
    }

    // true when the player's car does not overlap the given box
    public boolean noCrash(float mx, float tx1, float tx2, float my, float ty1, float ty2) {
        // Clear when the player's car lies wholly right of, left of, below or above the box. The
        // player's height counts as 90 percent, 232 px for a carheight of 258, so a box whose top
        // lies more than 232 px below the player's top is clear even though it covers the last 26
        // px.
        if ((mx >= tx2) || (mx + carwidth <= tx1) || (my >= ty2) || (my + carheight * 90 / 100 < ty1))
            return true;
        else
            return false;
    }
    /**
     * Runs on the main thread for one worker tick and does nothing while runn is false. A car
     * still within the bottom limit moves down one step and the crash test runs. Past the limit,
     * it respawns above the road with a new random look.
     */
    public void changeCarPosition(int carno) {
        if (runn) {
            busy = true;
            switch (carno) {
                case 1:
                    // subcar1 and subcar3 respawn once their Y passes screenheight + 100; subcar2
                    // uses screenheight + appBarHeight instead, 2054 on a 1920-tall screen with a
                    // 134 px app bar.
                    if (subcar1.getY() <= (screenheight + 100)) {

                        if (between(ranCar[0][0], ranCar[1][0], ranCar[1][0] + carwidth, ranCar[0][1] + changeCarPositionStep,
                                ranCar[1][1], ranCar[1][1] + carheight, "car1", "car2")) {
                            if (between(ranCar[0][0], ranCar[2][0], ranCar[2][0] + carwidth, ranCar[0][1] + changeCarPositionStep,
                                    ranCar[2][1], ranCar[2][1] + carheight, "car1", "car3")) {

                                if (runn) {
                                    subcar1.setY(subcar1.getY() + changeCarPositionStep);
                                    ranCar[0][0] = subcar1.getX();
                                    ranCar[0][1] = subcar1.getY();
                                    // Every step of a traffic car runs the crash test again
                                    // against the player's current X and Y.
                                    checkcrash();
                                }
                            }
                        }
                    } else {
                        // A respawn draws a new height and a new look, then copies the view's X
                        // and Y into ranCar so checkcrash sees the new place.
                        subcar1.setY(randomNoForCarPosition());
                        dorandomcar(1);
                        ranCar[0][0] = subcar1.getX();
                        ranCar[0][1] = subcar1.getY();
                    }
                    break;
                case 2:
                    if (subcar2.getY() <= (screenheight + appBarHeight)) {

                        if (between(ranCar[1][0], ranCar[0][0], ranCar[0][0] + carwidth, ranCar[1][1] + changeCarPositionStep,
                                ranCar[0][1], ranCar[0][1] + carheight, "car2", "car1")) {
                            if (between(ranCar[1][0], ranCar[2][0], ranCar[2][0] + carwidth, ranCar[1][1] + changeCarPositionStep,
                                    ranCar[2][1], ranCar[2][1] + carheight, "car2", "car3")) {

                                if (runn) {

                                    // Worked example with carheight 258, so three lengths are 774
                                    // px: with subcar1 at Y 0, subcar3 at Y 500 and subcar2
                                    // heading to Y 300, all four tests fail and subcar2 holds
                                    // still. It is held only while its next Y lies within 774 px
                                    // of both other cars.
                                    boolean canMove = true;

                                    // the middle car only moves when it stays more than three car lengths from the others
                                    if (((subcar2.getY() + changeCarPositionStep) > (subcar1.getY() + carheight * 3)) || ((subcar2.getY() + changeCarPositionStep) > (subcar3.getY() + carheight * 3)) || ((subcar2.getY() + changeCarPositionStep) < (subcar1.getY() - carheight * 3)) || ((subcar2.getY() + changeCarPositionStep) < (subcar3.getY() - carheight * 3)))
                                        canMove = true;
                                    else
                                        canMove = false;
                                    System.out.println("YEss:"+canMove);
                                    if (canMove) {
                                        subcar2.setY(subcar2.getY() + changeCarPositionStep);
                                    }
                                    // ranCar is refreshed and the crash test runs even on a tick
                                    // where the car held still.
                                    ranCar[1][0] = subcar2.getX();
                                    ranCar[1][1] = subcar2.getY();

                                    checkcrash();
                                }
                            }
                        }
                    } else {
                        subcar2.setY(randomNoForCarPosition());
                        dorandomcar(2);
                        ranCar[1][0] = subcar2.getX();
                        ranCar[1][1] = subcar2.getY();
                    }
                    break;

                case 3:

                    if (subcar3.getY() <= (screenheight + 100)) {
                        if (between(ranCar[2][0], ranCar[0][0], ranCar[0][0] + carwidth, ranCar[2][1] + changeCarPositionStep,
                                ranCar[0][1], ranCar[0][1] + carheight, "car3", "car1")) {
                            if (between(ranCar[2][0], ranCar[1][0], ranCar[1][0] + carwidth, ranCar[2][1] + changeCarPositionStep,
                                    ranCar[1][1], ranCar[1][1] + carheight, "car3", "car2")) {

                                if (runn) {
                                    subcar3.setY(subcar3.getY() + changeCarPositionStep);
                                    ranCar[2][0] = subcar3.getX();
                                    ranCar[2][1] = subcar3.getY();

                                    checkcrash();
                                }
                            }
                        }
                    } else {
                        subcar3.setY(randomNoForCarPosition());
                        dorandomcar(3);
                        ranCar[2][0] = subcar3.getX();
                        ranCar[2][1] = subcar3.getY();
                    }

                    break;

            }
            busy = false;
        }

    }

    /**
     * The round ends unless the player's car is clear of all three traffic cars. Each noCrash call
     * returns true when the two boxes are clear, so only passing all three reaches the early
     * return.
     */
    public void checkcrash() {
        ImageView m1;
        m1 = (ImageView) findViewById(R.id.mycar);
        if (noCrash(m1.getX(), ranCar[0][0], ranCar[0][0] + carwidth, m1.getY(), ranCar[0][1], ranCar[0][1] + carheight)) {
            if (noCrash(m1.getX(), ranCar[1][0], ranCar[1][0] + carwidth, m1.getY(), ranCar[1][1], ranCar[1][1] + carheight)) {
                if (noCrash(m1.getX(), ranCar[2][0], ranCar[2][0] + carwidth, m1.getY(), ranCar[2][1], ranCar[2][1] + carheight)) {
                    return;
                }
            }
        }

        // Stops the clock the same way a pause does, banking the time in timeSwap.
        timeSwap += timeInMillies;
        myHandler.removeCallbacks(updateTimerMethod);

        // Clearing runn keeps the crash test from running again, since changeCarPosition and the
        // swipe end both test runn before calling it.
        runn = false;

        // chosenCar is set by carSelection from the tapped view's tag, and must be "1", "2" or "3"
        // to match a crash image. It stays null when play was pressed before a car was chosen.
        if ("1".equals(chosenCar)) m1.setImageResource(R.drawable.subcar1_crash);
        if ("2".equals(chosenCar)) m1.setImageResource(R.drawable.subcar2_crash);
        if ("3".equals(chosenCar)) m1.setImageResource(R.drawable.subcar3_crash);

        try {
            mediaPlayer.release();
        } catch (Exception e) {
        }
        mediaPlayer = MediaPlayer.create(getApplication(), R.raw.crash);
        mediaPlayer.start();
        if (volume==0)
            mediaPlayer.setVolume(0,0);

        // Stops the road scroll; ini replaces this animator two seconds later.
        animator.end();

        // Two seconds after the crash, this hides the splash and slides the car selection and
        // Options panels back to translationX 0 over 700 ms, with Options now labelled Restart. It
        // also resets the play button and calls ini to rebuild the round.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        ((FrameLayout)findViewById(R.id.splash)).setVisibility(View.GONE);

                        final FrameLayout dialog = (FrameLayout) findViewById(R.id.carSelection);
                        dialog.setVisibility(View.VISIBLE);
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialog, "translationX", 0);
                        objectAnimator.setDuration(700);
                        objectAnimator.start();

                        ((Button) findViewById(R.id.play_pause)).setBackgroundResource(R.drawable.play);
                        // ini runs only after the crash picture and sound have had two seconds; it
                        // resets sizes, speeds and timers, and the score shows 0 and the level 1.
                        ini();

                        final FrameLayout dialog1 = (FrameLayout) findViewById(R.id.Options);
                        dialog1.setVisibility(View.VISIBLE);
                        TextView aTextView = (TextView) findViewById(R.id.main1);
                        aTextView.setText("Restart");
                        objectAnimator = ObjectAnimator.ofFloat(dialog1, "translationX", 0);
                        objectAnimator.setDuration(700);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        objectAnimator.start();

                    }
                },
                2000);
    }

    /**
     * Sleep in ms between ticks for the three worker threads, which call this on every tick.
     */
    public int randomCarSpeed()
    {
        return randomcarspeed;
    }

    /**
     * Gives traffic car 1, 2 or 3 one of seven drawables picked at random; any other car number
     * changes nothing.
     */
    public void dorandomcar(int car) {
        int i;
        Random r = new Random();
        // nextInt(7) + 1 gives 1 to 7 with equal odds, one value per drawable below.
        i = r.nextInt(( 7 - 1) + 1) + 1;

        Drawable d = getResources().getDrawable(R.drawable.subcar4);

        if (i == 1) d = getResources().getDrawable(R.drawable.subcar4);
        if (i == 2) d = getResources().getDrawable(R.drawable.subcar5);
        if (i == 3) d = getResources().getDrawable(R.drawable.subcar6);
        if (i == 4) d = getResources().getDrawable(R.drawable.subcar7);
        if (i == 5) d = getResources().getDrawable(R.drawable.subcar8);
        if (i == 6) d = getResources().getDrawable(R.drawable.subcar9);
        if (i == 7) d = getResources().getDrawable(R.drawable.subcar10);

        if (car == 1) {
            ImageView m1;
            m1 = (ImageView) findViewById(R.id.subcar1);
            m1.setImageDrawable(d);
        }
        if (car == 2) {
            ImageView m1;
            m1 = (ImageView) findViewById(R.id.subcar2);
            m1.setImageDrawable(d);
        }
        if (car == 3) {
            ImageView m1;
            m1 = (ImageView) findViewById(R.id.subcar3);
            m1.setImageDrawable(d);
        }

    }

    /**
     * Returns a random Y above the road for a traffic car, from -700 up to minus the car height
     * and the app bar height. With carheight 258 and appBarHeight 134 the range is -700 to -392,
     * both ends included.
     */
    public int randomNoForCarPosition() {
        int i;
        int min , max;

        min=-700;
        max= ((carheight * -1) - appBarHeight);
        Random r = new Random();
        // nextInt needs a positive bound, so carheight + appBarHeight must stay at most 700; above
        // that, nextInt throws IllegalArgumentException.
        i = r.nextInt((max - min) + 1) + min;

        return (i);
    }

    /**
     * Every touch goes to the gesture filter first and is then dispatched as usual, so swipes are
     * seen wherever they start and buttons still get their taps.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    /**
     * Moves the player's car one lane by animating translationX over carspeed ms, and runs the
     * crash test when the move ends if the round is running. On a 1080-wide screen the targets are
     * 163 for the left lane, 454 for the middle and 778 for the right.
     */
    @Override
    public void onSwipe(int direction) {


        m1 = (ImageView) findViewById(R.id.mycar);
        ObjectAnimator objectAnimator;
        boolean tell = false;
        float move = 0;
        switch (direction) {
            case SimpleGestureFilter.SWIPE_LEFT:
                // Swiping left from the middle goes to the left lane, from the left lane does
                // nothing, and from the right lane goes back to the middle.
                if (carloc == 0) {
                    tell = true;
                    move = (middle - left) * -1;
                    carloc = 1;
                }
                else {
                    if (carloc == 1) {
                        tell = false;
                        carloc = 1;
                    }
                    else {
                        if (carloc == 2) {
                            tell = true;
                            move = (middle);
                            carloc = 0;
                        }
                    }
                }

                if (tell) {
                    m1.setVisibility(View.VISIBLE);
                    objectAnimator = ObjectAnimator.ofFloat(m1, "translationX", move);
                    objectAnimator.setDuration(carspeed);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            // The crash test waits for the move to end, so the car is checked in
                            // its new lane.
                            anystatus = false;
                            if (runn)
                                checkcrash();

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    objectAnimator.start();
                }
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                anystatus = true;

                // Swiping right from the middle goes to the right lane, from the left lane goes
                // back to the middle, and from the right lane does nothing.
                if (carloc == 0) {
                    tell = true;
                    move = right - middle;
                    carloc = 2;
                }
                else {
                    if (carloc == 1) {
                        tell = true;
                        move = middle;
                        carloc = 0;
                    }
                    else {
                        if (carloc == 2) {
                            tell = false;
                            move = right;
                            carloc = 2;
                        }
                    }
                }
                if (tell) {

                    m1.setVisibility(View.VISIBLE);
                    objectAnimator = ObjectAnimator.ofFloat(m1, "translationX", move);
                    objectAnimator.setDuration(carspeed);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            anystatus = false;
                            if (runn)
                                checkcrash();

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                    objectAnimator.start();
                }
                break;
        }
    }

    @Override
    public void onDoubleTap() {

    }

    /**
     * Inflates the menu and returns true so that it is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item counts as handled but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The tapped view's tag picks the player's car, from "1" to "3". That value is kept in chosenCar
     * for the crash image. The selection panel then slides out, and the car is animated up to its
     * driving height, above the banner.
     */
    public void carSelection(View v)
    {
        try {
            // Stops the start music from ini before the car sound plays.
            mediaPlayer.release();
        } catch (Exception ignored) {
        }

        // Every selectable view must carry a tag; without one, toString throws
        // NullPointerException.
        chosenCar = v.getTag().toString();

        final FrameLayout dialog = (FrameLayout)findViewById(R.id.carSelection);
        dialog.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(dialog, "translationX", 0 , screenwidth * -1);
        objectAnimator.setDuration(700);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();


        ImageView m1 = (ImageView) findViewById(R.id.mycar);

        if (chosenCar.equals("1")) m1.setImageResource(R.drawable.subcar1);
        if (chosenCar.equals("2")) m1.setImageResource(R.drawable.subcar2);
        if (chosenCar.equals("3")) m1.setImageResource(R.drawable.subcar3);
        // bounce the player's car into place

        ObjectAnimator objectAnimator1;
        // All six drops start at once on translationY, each over 1000 ms. The last targets
        // screenheight - carheight - appBarHeight - adsHeight, that is 1920 - 258 - 134 - 192 =
        // 1336.
        objectAnimator1 = ObjectAnimator.ofFloat(m1, "translationY", (screenheight - carheight - appBarHeight ) - 50 );
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();
        objectAnimator1 = ObjectAnimator.ofFloat(m1, "translationY", (screenheight - carheight - appBarHeight ) + 30 );
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();
        objectAnimator1 = ObjectAnimator.ofFloat(m1, "translationY", (screenheight - carheight - appBarHeight ) + 70 );
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();
        objectAnimator1 = ObjectAnimator.ofFloat(m1, "translationY", (screenheight - carheight - appBarHeight ) + 90 );
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();

        objectAnimator1 = ObjectAnimator.ofFloat(m1, "translationY", (screenheight - carheight - appBarHeight ) + 30 );
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();

        objectAnimator1 = ObjectAnimator.ofFloat(m1, "translationY", (screenheight - carheight - appBarHeight - adsHeight) );
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();
        System.out.println(adsHeight);

        mediaPlayer = MediaPlayer.create(getApplication(), R.raw.rm);
        mediaPlayer.start();
        if (volume==0)
            mediaPlayer.setVolume(0,0);

        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getApplication(), R.raw.rm);
        mediaPlayer.start();
        if (volume==0)
            mediaPlayer.setVolume(0,0);


        m1.setVisibility(View.VISIBLE);
    }




    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The worker threads are not stopped here; each one ends at its next isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the timer, the road scroll and the sound would otherwise run on without the activity
        myHandler.removeCallbacks(updateTimerMethod);
        animator.end();
        mediaPlayer.release();
    }
}
