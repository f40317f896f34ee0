/*
 * Turns raw touches into swipe and double-tap calls. The owner forwards each MotionEvent to
 * onTouchEvent, the GestureDetector built with this object as its listener classifies it, and the
 * overrides below pass horizontal flings and double taps on to the listener given at construction.
 */
package galsalor.russianmetv2.galsalor;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches that the activity hands on into horizontal swipes and double taps for its
 * listener. A swipe reports 3 for left and 4 for right.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public final static int SWIPE_LEFT = 3;
    public final static int SWIPE_RIGHT = 4;

    private GestureDetector detector;
    private SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
        this.detector = new GestureDetector(context, this);
        this.listener = sgl;
    }

    public void onTouchEvent(MotionEvent me) {
        this.detector.onTouchEvent(me);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        // Only a fling with more horizontal than vertical travel counts, and a tie returns false.
        // For example, dx -100 with dy 30 reports SWIPE_LEFT, dx 40 with dy 40 reports nothing,
        // and dx is never 0 at the next line.
        if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()))
            return false;
        this.listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.listener.onDoubleTap();
        return true;
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }
}
