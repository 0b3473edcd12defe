package com.lannonia.droidbridge.device.android.media;

import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * This AndroidTonePlayer Class is an Android specific player for the ToneControl.
 * The Player has a ToneSequenceParser to parse the tone ToneSequence to a MIDI buffer, which is passed to
 * an AndroidAudioPlayer.  All the Player API and ToneControl APIs are redirected to
 * the AndroidAudioPlayer.
 * The ToneControl.setSequence() may only be called when the player is realized
 * but not yet prefetched or started. Calling setSequence() in any other
 * state shall result in an IllegalStateException being thrown.
 * 
 */
public class AndroidTonePlayer implements Player, ToneControl, VolumeControl {

  public static final String CONTENT_TYPE = "audio/x-tone-seq";

  private static final String TAG = "AndroidTonePlayer";

  private boolean mMuted;
  private Vector<PlayerListener> mListeners;
  private int mPlayerState = Player.UNREALIZED;
  private int mVolume = -1;
  private int mLoopCount;
  private long mDuration;
  private long mMediaTime;
  private AndroidAudioPlayer mPlayer;

  public AndroidTonePlayer(MIDLetManager activity, AndroidLocatorParser parser) {
  }

  @Override
  public synchronized void addPlayerListener(PlayerListener listener) {
    Log.i(TAG, "addPlayerListener");
    verifyPlayerOpen();
    if (mListeners == null) {
      mListeners = new Vector<PlayerListener>();
    }
    mListeners.add(listener);
    if (mPlayer != null) {
      mPlayer.addPlayerListener(listener);
    }
  }

  @Override
  public synchronized void close() {
    Log.i(TAG, "close");
    if (mPlayer != null) {
      mPlayer.close();
      mPlayer = null;
    }
    mPlayerState = Player.CLOSED;
  }

  @Override
  public synchronized void deallocate() {
    Log.i(TAG, "deallocate");
    if (mPlayer != null) {
      mPlayer.deallocate();
    }
  }

  @Override
  public String getContentType() {
    Log.i(TAG, "getContentType");
    return CONTENT_TYPE;
  }

  @Override
  public synchronized long getDuration() {
    Log.i(TAG, "getDuration");
    verifyPlayerOpen();
    return mDuration;
  }

  @Override
  public synchronized long getMediaTime() {
    long ret = 0;
    Log.i(TAG, "getMediaTime");
    verifyPlayerOpen();

    if (mPlayer != null) {
      ret = mPlayer.getMediaTime();
    }
    return ret;
  }

  @Override
  public synchronized int getState() {
    int ret;
    Log.i(TAG, "getState");
    if (mPlayer != null) {
      ret = mPlayer.getState();
    } else {
      ret = mPlayerState;
    }
    return ret;
  }

  @Override
  public TimeBase getTimeBase() {
    Log.i(TAG, "getTimeBase");
    // TimeBase is not supported
    return null;
  }

  @Override
  public synchronized void prefetch() throws MediaException {
    Log.i(TAG, "prefetch");
    verifyPlayerOpen();
    if (mPlayer != null) {
      mPlayer.prefetch();
    }
  }

  @Override
  public synchronized void realize() throws MediaException {
    Log.i(TAG, "realize");
    verifyPlayerOpen();
    if (mPlayer == null) {
      mPlayerState = Player.REALIZED;
    }
  }

  @Override
  public synchronized void removePlayerListener(PlayerListener listener) {
    Log.i(TAG, "removePlayerListener");
    if (mListeners != null) {
      mListeners.remove(listener);
    }
    if (mPlayer != null) {
      mPlayer.removePlayerListener(listener);
    }
  }

  @Override
  public synchronized void setLoopCount(int count) {
    Log.i(TAG, "setLoopCount");
    verifyPlayerOpen();
    if (mPlayer != null) {
      mPlayer.setLoopCount(count);
      mLoopCount = count;
    } else {
      if (count == 0 || count < -1) {
        throw new IllegalArgumentException("setLoopCount, invalid value");
      }
      mLoopCount = count;
    }
  }

  @Override
  public synchronized long setMediaTime(long now) throws MediaException {
    Log.i(TAG, "setMediaTime");
    long ret = 0;
    verifyPlayerRealized();
    if (mPlayer != null) {
      mMediaTime = 0;
      ret = mPlayer.setMediaTime(now);
    } else {
      mMediaTime = now;
    }
    return ret;
  }

  @Override
  public void setTimeBase(TimeBase master) {
    Log.i(TAG, "setTimeBase");
    // TimeBase is not supported
  }

  @Override
  public synchronized void start() throws MediaException {
    Log.i(TAG, "start");
    if (mPlayer != null) {
      mPlayer.start();
    }
  }

  @Override
  public synchronized void stop() throws MediaException {
    Log.i(TAG, "stop");
    if (mPlayer != null) {
      mPlayer.stop();
    }
  }

  /**
   * @see Player.getControl()
   */
  @Override
  public Control getControl(String controlType) {
    Control ret;
    Log.i(TAG, "getControl: " + controlType);
    if (controlType.indexOf('.') < 0) {
      // short names are relative to the media control package
      controlType = AndroidMediaManager.CONTROL_PREFIX + controlType;
    }
    if (controlType.equals(ToneControl.class.getName())) {
      ret = this;
    } else if (controlType.equals(VolumeControl.class.getName())) {
      ret = this;
    } else {
      ret = null;
    }
    return ret;
  }

  /**
   * @see Player.getControls()
   */
  @Override
  public Control[] getControls() {
    Control[] ret;
    Log.i(TAG, "getControls");
    ret = new Control[1];
    ret[0] = this;
    return ret;
  }

  /**
   * @see ToneControl.setSequence() Parses the tone sequence into MIDI and
   *      hands it to a new AndroidAudioPlayer.
   */
  @Override
  public synchronized void setSequence(byte[] sequence) {
    Log.i(TAG, "setSequence");
    verifyPlayerRealized();
    if (mPlayer != null) {
      // cannot when Player is prefetched or started
      int state = mPlayer.getState();
      if (state >= Player.PREFETCHED) {
        throw new IllegalStateException(
            "cannot setSequence when player is prefetched or started");
      }
      mPlayer.close();
      mPlayer = null;
    }
    ToneSequenceParser parser = new ToneSequenceParser();
    byte[] midi = parser.convertToneSequence(sequence);
    mDuration = parser.getTotalLength() * 1000L;
    // create an input stream which will be fed to the player
    ByteArrayInputStream bin = new ByteArrayInputStream(midi);
    // create a new media AndroidAudioPlayer, passing MIME type "audio/midi"
    mPlayer = new AndroidAudioPlayer(bin, "audio/midi");
    try {
      mPlayer.realize();
    } catch (MediaException e) {
      // the player stays unrealized, and start() reports it
      e.printStackTrace();
    }
    if (mListeners != null) {
      for (PlayerListener listener : mListeners) {
        mPlayer.addPlayerListener(listener);
      }
    }
    mPlayer.setMute(mMuted);
    if (mLoopCount != 0) {
      mPlayer.setLoopCount(mLoopCount);
    }
    if (mMediaTime != 0) {
      try {
        mPlayer.setMediaTime(mMediaTime);
      } catch (MediaException e) {
        e.printStackTrace();
      }
    }
    if (mVolume < 0) {
      mVolume = 100;
    }
    mPlayer.setLevel(mVolume);
  }

  /**
   * @see VolumeControl.getLevel()
   */
  @Override
  public int getLevel() {
    return mVolume;
  }

  /**
   * @see VolumeControl.isMuted()
   */
  @Override
  public boolean isMuted() {
    return mMuted;
  }

  /**
   * @see VolumeControl.setLevel() mVolume remembers the level last set, so it
   *      can be applied once the player is created.
   */
  @Override
  public synchronized int setLevel(int level) {
    if (mPlayer != null) {
      mVolume = mPlayer.setLevel(level);
    } else {
      if (level < 0) {
        level = 0;
      }
      mVolume = level > 100 ? 100 : level;
    }
    return mVolume;
  }

  /**
   * @see VolumeControl.setMute()
   */
  @Override
  public synchronized void setMute(boolean mute) {
    if (mPlayer != null) {
      mPlayer.setMute(mute);
    }
    mMuted = mute;
  }

  /**
   * Throws IllegalStateException if the player is closed.
   */
  private void verifyPlayerOpen() {
    if (mPlayerState == Player.CLOSED) {
      throw new IllegalStateException("The Android Player is closed");
    }
  }

  /**
   * Throws IllegalStateException if the player is closed or has not been realized.
   */
  private void verifyPlayerRealized() {
    verifyPlayerOpen();
    if (mPlayerState < Player.REALIZED) {
      throw new IllegalStateException("The Android player is not realized");
    }
  }
}
