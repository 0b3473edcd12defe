/*
 * An MMAPI Player that is also its own RecordControl, recording microphone audio as AMR into a
 * temporary file and copying that file to the caller's stream on commit. Realize creates the
 * temporary file, and deallocate deletes it and drops back to REALIZED, so a later prefetch
 * realizes again. Recording needs a stream from setRecordStream, a startRecord call and the
 * STARTED state. A startRecord made before start is held in mRecordRequest and carried out by
 * start. Stop ends an active recording and turns it back into a pending request.
 */
package com.lannonia.droidbridge.device.android.media;

import android.media.MediaRecorder;
import android.util.Log;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.RecordControl;

public class AndroidAudioRecorder implements Player, RecordControl {

  @SuppressWarnings("hiding")
  private static final String TAG = "AndroidAudioRecorder";

  private static final String AMR_CONTENT_TYPE = "audio/amr";

  private static final String AMR_SUFFIX = "amr";

  protected static final String CONTROL_PREFIX = "javax.microedition.media.control.";

  private static final String RECORDER_FILE_PREFIX = "dbrecord";

  /**
   * Fully qualified control names for which getControl returns this object; the only entry is
   * RecordControl.
   */
  private static final HashSet<String> audioControls;
  static {
    audioControls = new HashSet<String>();
    audioControls.add(RecordControl.class.getName());
  }

  private MIDLetManager manager;

  /**
   * Encoding parsed from the locator; only its format decides whether realize accepts the player.
   */
  private AndroidMediaManager.AudioEncodingParameters mLocatorParams;

  /**
   * Temporary AMR file the recorder writes to; null before realize and after deallocate.
   */
  private File mRecordFile;

  /**
   * Holds one of the Player state constants; the < and >= checks rely on the MMAPI ordering
   * UNREALIZED < REALIZED < PREFETCHED < STARTED. CLOSED is lower than all of these, so each
   * method calls verifyPlayerOpen before comparing.
   */
  private int mPlayerState = Player.UNREALIZED;

  /**
   * Created anew by each doStartRecord and released and cleared by doStopRecord.
   */
  private MediaRecorder mRecorder;

  /**
   * Set only after MediaRecorder.start succeeds.
   */
  private boolean mIsRecording;

  /**
   * Recording was asked for but cannot run until the player is STARTED; cleared by every
   * doStopRecord.
   */
  private boolean mRecordRequest;

  private int mRecordMaxSize;

  /**
   * Destination that commit copies the finished recording to.
   */
  private OutputStream mOutputStream;

  private ArrayList<PlayerListener> mListeners;

  
  public AndroidAudioRecorder(MIDLetManager manager, AndroidLocatorParser lp)
  throws MediaException {
    super();
    mRecordMaxSize = Integer.MAX_VALUE;
    Log.i(TAG, "creating for locator:" + lp.getLocatorString());
    this.manager = manager;
    // Throws MediaException from here if the locator's encoding cannot be parsed.
    mLocatorParams = AndroidMediaManager.parseAudioEncoding(lp);
  }

  // doc in MMAPI
  public synchronized void addPlayerListener(PlayerListener playerListener) {
    // The list is created on the first listener added.
    if (mListeners == null) {
      mListeners = new ArrayList<PlayerListener>();
    }
    mListeners.add(playerListener);
  }

  // doc in MMAPI
  public synchronized void close() {
    Log.i(TAG, "close");
    // A second close does nothing.
    if (mPlayerState != Player.CLOSED) {
      // stop recording
      if (mPlayerState == Player.STARTED) {
        try {
          stop();
        } catch (MediaException e) {
          // ignore
        }
      }
      // release resources
      if (mPlayerState >= Player.PREFETCHED) {
        // This deletes the temporary file, so any audio not yet committed is lost.
        deallocate();
      }
      mPlayerState = Player.CLOSED;
    }
  }

  // doc in MMAPI
  public synchronized void deallocate() {
    Log.i(TAG, "deallocate");
    verifyPlayerOpen();
    // stop recording
    if (mPlayerState == Player.STARTED) {
      try {
        stop();
      } catch (MediaException e) {
        // ignore
      }
    }
    if (mRecordFile != null) {
      mRecordFile.delete();
      mRecordFile = null;
    }
    // Only lowers the state; an UNREALIZED player stays UNREALIZED.
    if (mPlayerState > Player.REALIZED) {
      mPlayerState = Player.REALIZED;
    }
  }

  // doc in MMAPI
  public String getContentType() {
    return null;
  }

  // doc in MMAPI
  public long getDuration() {
    // not supported for media recorder, return TIME_UNKNOWN
    return TIME_UNKNOWN;
  }

  // doc in MMAPI
  public long getMediaTime() {
    // not supported for media recorder, return TIME_UNKNOWN
    return TIME_UNKNOWN;
  }

  // doc in MMAPI
  public int getState() {
    return mPlayerState;
  }

  // doc in MMAPI
  public TimeBase getTimeBase() {
    // not supported for media recorder, return null
    return null;
  }

  // doc in MMAPI
  public synchronized void prefetch()
  throws MediaException {
    Log.i(TAG, "prefetch");
    verifyPlayerOpen();
    if (mPlayerState < Player.PREFETCHED) {
      // realize again makes the file that deallocate deleted
      if (mPlayerState < Player.REALIZED || mRecordFile == null) {
        realize();
      }
      mPlayerState = Player.PREFETCHED;
    }
  }

  // doc in MMAPI
  public synchronized void realize()
  throws MediaException {
    Log.i(TAG, "realize");
    verifyPlayerOpen();
    // This also runs when the state is REALIZED but deallocate has removed the file.
    if (mPlayerState < Player.REALIZED || mRecordFile == null) {
      // without an encoding parameter the recorder uses its only format, amr
      String fmtsuffix = mLocatorParams.format == null ? AMR_SUFFIX : mLocatorParams.format.toLowerCase();
      // For example, format "AMR" lowercases to "amr" and is accepted, while "wav" is rejected
      // with a MediaException.
      if (fmtsuffix.equals(AMR_SUFFIX)) {
        mRecordFile = Utils.getExternalTempFile(RECORDER_FILE_PREFIX, fmtsuffix);
        if (mRecordFile == null) {
          throw new MediaException("cannot create recorder temp file");
        }
      } else {
        throw new MediaException("unsupported recording format: " + fmtsuffix);
      }
      mPlayerState = Player.REALIZED;
    }
  }

  // doc in MMAPI
  public synchronized void removePlayerListener(PlayerListener playerListener) {
    if (mListeners != null) {
      mListeners.remove(playerListener);
    }
  }

  // doc in MMAPI
  public void setLoopCount(int count) {
    // The count is only checked and is never stored; -1 is accepted because MMAPI uses it for
    // endless looping.
    if (count < -1) {
      throw new IllegalArgumentException("illegal loop count");
    }
    if (mPlayerState == Player.STARTED || mPlayerState == Player.CLOSED) {
      throw new IllegalStateException("illegal player state");
    }
  }

  // doc in MMAPI
  public long setMediaTime(long now)
  throws MediaException {
    verifyPlayerRealized();
    // Always throws once the player is realized.
    throw new MediaException("cannot set media time in video recorder");
  }

  // doc in MMAPI
  public void setTimeBase(TimeBase master) {
    // not supported in audio recorder
  }

  // doc in MMAPI
  public synchronized void start()
  throws MediaException {
    Log.i(TAG, "start");
    verifyPlayerOpen();
    if (mPlayerState != Player.STARTED) {
      // Prefetch makes sure the temporary file exists before any recording can start.
      if (mPlayerState < Player.PREFETCHED) {
        prefetch();
      }
      // The state is set before doStartRecord runs, so a failure to start recording leaves the
      // player in STARTED.
      mPlayerState = Player.STARTED;
      if (mRecordRequest) {
        doStartRecord();
      }
    }
  }

  // doc in MMAPI
  public synchronized void stop()
  throws MediaException {
    Log.i(TAG, "stop");
    verifyPlayerOpen();
    if (mPlayerState == Player.STARTED) {
      mPlayerState = Player.PREFETCHED;
      // The recording is stopped and queued again, so the next start records once more.
      if (mIsRecording) {
        doStopRecord();
        mRecordRequest = true;
      }
    }
  }

  // doc in MMAPI
  public Control getControl(String type) {
    verifyPlayerRealized();
    // For example, "RecordControl" becomes the fully qualified RecordControl class name and
    // matches; any other name returns null.
    type = (type.indexOf('.') >= 0 ? type : CONTROL_PREFIX + type);
    if (audioControls.contains(type)) {
        return this;
    } else {
      return null;
    }
  }

  // doc in MMAPI
  public Control[] getControls() {
    // No state check is made here, and the result is always this object.
    return new Control [] { this };
  }

  // throws IllegalStateException if player is closed
  private synchronized void verifyPlayerOpen() {
    // These checks are synchronized too; Java locks are reentrant, so callers that already hold
    // the lock can call them.
    if (mPlayerState == Player.CLOSED) {
      throw new IllegalStateException("player is closed");
    }
  }

  // throws IllegalStateException if player is not open or realized
  private synchronized void verifyPlayerRealized() {
    verifyPlayerOpen();
    if (mPlayerState == Player.UNREALIZED) {
      throw new IllegalStateException("player is unrealized");
    }
  }

  // doc in MMAPI
  public synchronized void commit()
  throws IOException {
    // Stopping first lets the recorder finish writing the file before it is read.
    doStopRecord();
    FileInputStream fin = null;
    boolean ex = false;
    try {
      fin = new FileInputStream(mRecordFile);
      // Copies the whole temporary file into the stream set by setRecordStream.
      Utils.copyFile(fin, mOutputStream);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      ex = true;
    }
    if (fin != null) {
      try {
        fin.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The input file is closed before the failure is reported as a general IOException.
    if (ex) {
      throw new IOException("commit failed");
    }
  }

  // doc in MMAPI
  public void reset() {
    // Stops recording without copying anything; the temporary file is kept.
    doStopRecord();
  }

  // doc in MMAPI
  public void setRecordLocation(String loc)
  throws MediaException {
    if (loc == null) {
      throw new IllegalArgumentException("null locator");
    }
    if (mIsRecording) {
      throw new IllegalStateException("currently recording");
    }
    // After the argument and state checks, this always throws.
    throw new MediaException("not yet supported");
  }

  // doc in MMAPI
  public int setRecordSizeLimit(int size)
  throws MediaException {
    // size limit is not supported
    return 0;
  }

  // doc in MMAPI
  public void setRecordStream(OutputStream out) {
    if (out == null) {
      throw new IllegalArgumentException("null stream");
    }
    // The stream cannot be changed while recording runs or is pending.
    if (mIsRecording || mRecordRequest) {
      throw new IllegalStateException("currently recording");
    }
    mOutputStream = out;
  }

  // doc in MMAPI
  public synchronized void startRecord() {
    // A call made while already recording is ignored.
    if (!mIsRecording) {
      // check output stream
      if (mOutputStream == null) {
        throw new IllegalStateException("recording stream or location not set");
      }
      if (mPlayerState != Player.STARTED) {
        // setup recording request
        mRecordRequest = true;
      } else {
        doStartRecord();
      }
    }
  }

  // doc in MMAPI
  public synchronized void stopRecord() {
    // also drops a request to record once the player starts
    if (mIsRecording || mRecordRequest) {
      doStopRecord();
    }
  }

  // start recording as requested, player is in started state
  private void doStartRecord() {
    // Records from the microphone in AMR-NB into the temporary file, which realize must already
    // have created.
    mRecorder = new MediaRecorder();
    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
    boolean ex = false;
    try {
      mRecorder.prepare();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      ex = true;
    } catch (IOException e) {
      e.printStackTrace();
      ex = true;
    }
    // When prepare fails, the recorder is released before the error is reported.
    if (ex) {
      mRecorder.reset();
      mRecorder.release();
      mRecorder = null;
      throw new IllegalStateException("cannot start recording");
    }
    try {
      mRecorder.start();
      mIsRecording = true;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      throw new IllegalStateException("recording start failed");
    }
  }

  // call this to stop recording
  private void doStopRecord() {
    // Cleared before the check, so stopRecord also cancels a request that has not started.
    mRecordRequest = false;
    if (mRecorder != null && mIsRecording) {
      mIsRecording = false;
      // An error from stop is printed, and the recorder is still reset and released.
      try {
        mRecorder.stop();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      mRecorder.reset();
      mRecorder.release();
      mRecorder = null;
    }
  }
}
