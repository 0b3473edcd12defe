/*
 * Turns trackball motion into held arrow-key presses on the current Canvas. Move offsets are
 * summed over a 150 ms window. The first time a window's total passes 0.3 on either axis, all held
 * keys are released; once the total passes 0.9, the key for that direction is pressed and kept
 * down. A trackball press releases every key. Key state is tracked even when the current screen is
 * not a Canvas, but key events are sent only to a Canvas.
 */
package com.lannonia.droidbridge.device.ui;

import android.view.MotionEvent;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidInputMethod;
import com.lannonia.droidbridge.device.interfaces.DisplayAccess;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * The StickyTrackball takes Trackball events and Sticky's them to simulate the
 * arrow keys, which are more easily managed.
 */
public class StickyTrackball {

    private static final int MOVEMENT_UP = 0;

    private static final int MOVEMENT_RIGHT = 1;

    private static final int MOVEMENT_DOWN = 2;

    private static final int MOVEMENT_LEFT = 3;

    private static final int MOVEMENT_MAX = 4;

    private static final int MERGE_TIMEOUT = 150;

    private static final float LOW_MOVE_THRESHOLD = 0.3f;

    private static final float HIGH_MOVE_THRESHOLD = 0.9f;

    /**
     * Opposite of each direction, indexed by the MOVEMENT constants, in the same order as the key
     * code table.
     */
    private static final int[] mOppMap = { MOVEMENT_DOWN, MOVEMENT_LEFT, MOVEMENT_UP, MOVEMENT_RIGHT };

    // key codes for up, right, down, left
    private static final int[] mKeyCodeMap = { AndroidInputMethod.UpKeyCode, AndroidInputMethod.RightKeyCode,
            AndroidInputMethod.DownKeyCode, AndroidInputMethod.LeftKeyCode };

    private long mFirstTrackTime;

    private float xMove;

    private float yMove;

    /**
     * True while that direction's key counts as pressed and not yet released.
     */
    private boolean[] mMoveState = new boolean[MOVEMENT_MAX];

    private boolean[] mSmallMove = new boolean[MOVEMENT_MAX];

    /**
     * Directions already pressed in the current window, so repeated events past the threshold
     * press only once.
     */
    private boolean[] mLargeMove = new boolean[MOVEMENT_MAX];

    private boolean isMoving;

    private boolean lowThresholdReached;

    private DisplayAccess mDisplayAccess;

    public StickyTrackball(MIDLetManager manager) {
        mDisplayAccess = manager.getDisplayAccess();
    }

    /**
     * Use the Trackball to simulate actual arrow key presses. Do this by
     * 'smoothing' out the trackball into distinct movements
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        boolean handled = false;
        int action = ev.getAction();

        float x = ev.getX();
        float y = ev.getY();
        long time = ev.getEventTime();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // reset the event if the timeout is reached.
                if ((time - mFirstTrackTime) > MERGE_TIMEOUT) {
                    // Example: if the window began at 1000, an event at 1200 is 200 ms later and
                    // starts a new window, while an event at 1100 is added to the totals.
                    mFirstTrackTime = time;
                    xMove = x;
                    yMove = y;
                    resetMovementMarkers();
                    lowThresholdReached = false;

                }
                else {
                    // add the distance moved together
                    xMove += x;
                    yMove += y;

                }
                // check if the move is above minimal threshold
                float absXMove = Math.abs(xMove);
                float absYMove = Math.abs(yMove);
                // Releases held keys at most once per window, before any press in the same event.
                if (!lowThresholdReached
                        && (absXMove > LOW_MOVE_THRESHOLD || absYMove > LOW_MOVE_THRESHOLD)) {
                    cancelAllMovement();
                    lowThresholdReached = true;
                }

                // if the move is horizontal
                if (absXMove > HIGH_MOVE_THRESHOLD) {
                    if (xMove > 0) {
                        handleLargeMovement(MOVEMENT_RIGHT);
                    }
                    else {
                        handleLargeMovement(MOVEMENT_LEFT);
                    }
                }
                // if the move is vertical
                if (absYMove > HIGH_MOVE_THRESHOLD) {
                    if (yMove > 0) {
                        handleLargeMovement(MOVEMENT_DOWN);
                    }
                    else {
                        handleLargeMovement(MOVEMENT_UP);
                    }
                }
                handled = true;
                break;
            case MotionEvent.ACTION_DOWN:
                cancelAllMovement();
                break;

        }

        // Only move events report true; a trackball press releases keys but returns false.
        return handled;
    }

    /**
     * Releases the opposite key, then releases and re-presses this one, so a direction held from
     * an earlier window gets a fresh press.
     */
    private void handleLargeMovement(int largeMovement) {
        if (!mLargeMove[largeMovement]) {
            releaseMovement(mOppMap[largeMovement]);
            releaseMovement(largeMovement);
            startMovement(largeMovement);

            mLargeMove[largeMovement] = true;
            isMoving = true;
        }

    }

    private void handleSmallMovement(int smallMovement) {
        if (!mSmallMove[smallMovement]) {
            releaseMovement(mOppMap[smallMovement]);
            releaseMovement(smallMovement);
            mSmallMove[smallMovement] = true;
        }
    }

    private void resetMovementMarkers() {
        for (int i = 0; i < MOVEMENT_MAX; i++) {
            mSmallMove[i] = mLargeMove[i] = false;
        }
    }

    /**
     * Does nothing unless a large movement has set isMoving since the last cancel.
     */
    private void cancelAllMovement() {
        if (isMoving) {
            for (int i = 0; i < MOVEMENT_MAX; i++) {
                releaseMovement(i);
            }
            isMoving = false;
        }
    }

    /**
     * The pressed mark is cleared even when no Canvas is current to receive the release.
     */
    private void releaseMovement(int ndx) {
        if (mMoveState[ndx]) {
            Displayable displayable = mDisplayAccess.getCurrent();
            if (displayable != null && displayable instanceof Canvas) {
                int keyCode = mKeyCodeMap[ndx];
                mDisplayAccess.keyReleased(keyCode);
            }
            mMoveState[ndx] = false;
        }
    }

    private void startMovement(int ndx) {
        if (!mMoveState[ndx]) {
            Displayable displayable = mDisplayAccess.getCurrent();
            if (displayable != null && displayable instanceof Canvas) {
                int keyCode = mKeyCodeMap[ndx];
                mDisplayAccess.keyPressed(keyCode);
            }
            mMoveState[ndx] = true;
        }
    }

}
