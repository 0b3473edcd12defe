package com.lannonia.droidbridge.device.android.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.Utils;
import com.lannonia.droidbridge.device.android.AndroidCanvasUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public abstract class AndroidAudioVideoPlayer implements Player, MediaPlayer.OnCompletionListener,
    SurfaceHolder.Callback, VolumeControl {

  private static final String TAG = "AndroidAudioVideoPlayer";

  protected final static String CONTROL_PREFIX = "javax.microedition.media.control.";

  // The player has not yet been realized.
  private int mPlayerState = Player.UNREALIZED;

  private MediaPlayer mMediaPlayer;
  private File mTempFile = null;
  private SurfaceHolder mSurfaceHolder = null;
  int mLoopCountSet = 1;
  int mCurrentLoopCount;
  private Vector<PlayerListener> mListeners;
  private InputStream mStream;
  private String mContentType;
  private boolean endOfMediaReached = false;
  private boolean isPlayingVideo;
  private long mediaTime = -1;

  /** canvas being used for drawing; may be null */
  private Canvas mVideoCanvas;
  /** Android video Item being used for drawing; may be null */
  private AndroidMediaItem mVideoItem;
  /** Location of video; -1 means un-initialized; (0,0) means top-left */
  private int mX = -1;
  private int mY = -1;
  /** width of actual video being shown; -1 means un-initialized */
  private int mVideoWidth = -1;
  private int mVideoHeight = -1;
  /** Android-only view being used to show video; null when playing audio */
  private SurfaceView mVideoScreen;
  /** have any initDisplayMode() calls been made? */
  private boolean mInitDisplayModeCalled = false;
  /** Volume of player [0-100]; -1 means un-initialized */
  private int mVolume = -1;
  /** Duration of media being played; <0 means unknown */
  private long mDuration = -1;
  /** dimensions of the original media source */
  private int mVideoSourceHeight;
  private int mVideoSourceWidth;
  private boolean mediaPlayerInitialized;
  private boolean mediaPlayerPrepared;
  /** Mute behavior of player */
  private boolean mMuted;

  MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
    public void onPrepared(MediaPlayer mp) {
    }
  };

  private static int REALIZING = 150;

  private static final HashMap<String, String> Mime_Types = new HashMap<String, String>();
  static {
    Mime_Types.put("audio/x-wav", ".wav");
    Mime_Types.put("audio/basic", ".au");
    Mime_Types.put("audio/mpeg", ".mp3");
    Mime_Types.put("audio/mp3", ".mp3");
    Mime_Types.put("audio/midi", ".mid");
    Mime_Types.put("audio/x-midi", ".mid");
    Mime_Types.put("audio/sp-midi", ".mid");
    Mime_Types.put("audio/mid", ".mid");
    Mime_Types.put("video/mpeg", ".mp4");
    // 3gpp audio
    Mime_Types.put("audio/amr", ".amr");
    // gif image
    Mime_Types.put("image/gif", ".gif");
    // video types
    Mime_Types.put("video/3gpp", ".3gp");
    Mime_Types.put("video/mp4", ".mp4");
  }

  public AndroidAudioVideoPlayer(InputStream stream, String contentType) {
    mStream = stream;
    mContentType = contentType;
    isPlayingVideo = mContentType.startsWith("video");
    initPlayer();
  }
  

  private void initPlayer() {
    Log.i(TAG, "initPlayer");
  }

  //[MIDP 2.0] void realize()
  //Constructs portions of the Player without acquiring the scarce and exclusive resources.
  public synchronized void realize() throws MediaException {
    Log.i(TAG, "realize");
    verifyPlayerOpen();

    if (mPlayerState < Player.REALIZED) {
      if (mPlayerState < REALIZING) {
        // private realizing state, reported as UNREALIZED by getState()
        Handler handler = MIDLetManager.getInstance().getExtraHandler();
        handler.post(new Runnable() {
          public void run() {
            doRealize();
          }
        }
        );
      } // end if not in realizing state
      try {
        mPlayerState = REALIZING;
        wait();
      } catch (InterruptedException e) {
      }
      if (mPlayerState == Player.UNREALIZED) {
        throw new MediaException("cannot copy the media to a file");
      }
    } // end if not already realiazed
  }

  private void doRealize() {
    boolean realized = true;
    try {
      realizePlayer();
    } catch (IOException e) {
      // realize() throws for the player left unrealized
      realized = false;
    }
    synchronized(this) {
      if (mPlayerState == REALIZING) {
        mPlayerState = realized ? Player.REALIZED : Player.UNREALIZED;
      }
      notifyAll();
    }  // end synchronized
  }

  private void realizePlayer() throws IOException {
    createTemporaryMediaFileFromInputStream();
    if (isPlayingVideo) {
      mVideoScreen = new SurfaceView(MIDLetManager.getInstance().getActivity());
      mSurfaceHolder = mVideoScreen.getHolder();
      mSurfaceHolder.addCallback(this);
      mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

      if(mContentType.equals("video/3gpp")) {
        init3GPPVideoPlayerSize();
      }
    } else {
      createAndroidMediaPlayer();
    }
  }

  private void init3GPPVideoPlayerSize() {
    FileInputStream in = constructsFileInputStreamFromFile();
    MediaFileSniffer.ThreeGPPFileInfo info = MediaFileSniffer.sniff3gppFile(in);
    if(info != null) {
      mVideoSourceWidth = info.mVideoWidth;
      mVideoSourceHeight = info.mVideoHeight;
    }
    try {
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  //[MIDP 2.0] void prefetch()
  //Acquires the scarce, exclusive, or expensive resources necessary to play the media.
  public synchronized void prefetch() throws MediaException {
    Log.i(TAG, "prefetch");
    verifyPlayerOpen();
    if (mPlayerState < Player.PREFETCHED) {
      if (mPlayerState < Player.REALIZED) {
        realize();
      }

      doPrefetch();

      mPlayerState = Player.PREFETCHED;
    }
  }

  private void doPrefetch() throws MediaException {
    Log.i(TAG, "doPrefetch");
    if(mMediaPlayer != null && !mediaPlayerPrepared){
      try {
        initAndroidMediaPlayer();
        prepareMediaPlayer();
      } catch (IOException e) {
        throw new MediaException("prefetch failed: " + e.toString());
      }
    }
  }

  //[MIDP 2.0] void start()
  //Starts the Player as soon as possible.
  public synchronized void start() throws MediaException {
    Log.i(TAG, "start");
    verifyPlayerOpen();

    if (mPlayerState < Player.STARTED) {

      if (mPlayerState < Player.REALIZED) {
        realize();
      }

      if (mPlayerState < Player.PREFETCHED) {
        prefetch();
      }

      if(endOfMediaReached){ //restart from beginning
        setMediaTime(0);
        endOfMediaReached = false;
      }

      doStart();
      mPlayerState = Player.STARTED;
    }
  }

  private void doStart() {
    Log.i(TAG, "doStart");
    if (mMediaPlayer != null) {
      if (mediaTime != -1) {
        // do deferred seek
        mMediaPlayer.seekTo((int)(mediaTime / 1000));
        mediaTime = -1;
      }
      dispatchPlayerEvent(PlayerListener.STARTED, doGetMediaTime());
      boolean looping = (mCurrentLoopCount == -1);
      mMediaPlayer.setLooping(looping);
      mMediaPlayer.start();
    }
  }

  //[MIDP 2.0] void stop()
  //Stops the Player.
  public synchronized void stop() {
    Log.i(TAG, "stop");
    verifyPlayerOpen();
    if (mPlayerState >= Player.STARTED) {

      doStop();
      mPlayerState = Player.PREFETCHED;
    }
  }

  private void doStop() {
    Log.i(TAG, "doStop");
    if (mMediaPlayer != null) {
      mMediaPlayer.pause();
      dispatchPlayerEvent(PlayerListener.STOPPED, doGetMediaTime());
    }
  }

  //public void close()
  //Closes the Player and frees any acquired resources.
  public synchronized void close() {
    Log.i(TAG, "close");

    if (mPlayerState == Player.CLOSED) {
      return;
    }

    if (mPlayerState == Player.STARTED) {
      stop();
    }

    if (mPlayerState > Player.UNREALIZED) {
      deallocate();
    }

    doClose();
    mPlayerState = Player.CLOSED;
  }

  private void doClose() {
    Log.i(TAG, "doClose");
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mediaPlayerPrepared = false;
      mMediaPlayer = null;
    }

    removeVideoFromUI();

    if (mTempFile != null) {
      mTempFile.delete();
      mTempFile = null;
    }
  }

  //public void deallocate()
  //Instructs this Player to release its non-closable resources and so on.
  public synchronized void deallocate() {
    Log.i(TAG, "deallocate");
    verifyPlayerOpen();

    if (mPlayerState < Player.REALIZED) {
      mPlayerState = Player.UNREALIZED;
    } else {
      if (mPlayerState == Player.STARTED) {
        stop();
      }

      doDeallocate();
      mPlayerState = Player.REALIZED;
    }
  }

  public synchronized void addPlayerListener(PlayerListener playerListener) {
    Log.i(TAG, "addPlayerListener");
    verifyPlayerOpen();

    // create vector on first call
    if (mListeners == null) {
      mListeners = new Vector<PlayerListener>();
    }

    if (playerListener != null) {
      mListeners.addElement(playerListener);
    }
  }

  public String getContentType() {
    Log.i(TAG, "getContentType: "+mContentType);
    verifyPlayerRealized();
    return mContentType;
  }

  public long getDuration(){
    Log.i(TAG, "getDuration");
    verifyPlayerOpen();

    return mDuration;
  }

  public long getMediaTime() {
    Log.i(TAG, "getMediaTime");
    verifyPlayerOpen();
    return doGetMediaTime();
  }

  public int getState() {
    Log.i(TAG, "getState");
    return mPlayerState == REALIZING ? Player.UNREALIZED : mPlayerState;
  }

  public TimeBase getTimeBase() {
    Log.i(TAG, "getTimeBase");
    // have no implementation for this, so return null for now
    return null;
  }

  public synchronized void removePlayerListener(PlayerListener playerListener) {
    Log.i(TAG, "removePlayerListener");
    verifyPlayerOpen();
    if (mListeners != null) {
      mListeners.removeElement(playerListener);
    }
  }

  public synchronized void setLoopCount(int count) throws IllegalArgumentException, IllegalStateException {
    Log.i(TAG, "setLoopCount");
    verifyPlayerOpen();
    if (mPlayerState == Player.STARTED) {
      throw new IllegalStateException("setLoopCount");
    }

    if (count == 0 || count < -1) {
      throw new IllegalArgumentException("setLoopCount");
    }

    mCurrentLoopCount = count;
    mLoopCountSet = count;
  }

  public synchronized long setMediaTime(long now) throws MediaException {
    Log.i(TAG, "setMediaTime");
    verifyPlayerRealized();
    if (now < 0) {
      now = 0; // per API
    }

    long theDur = getDuration();
    if ((theDur != -1) && (now > theDur)) {
      now = theDur; // per API
    }
    long returnVal = doSetMediaTime(now);
    endOfMediaReached = false;
    return returnVal;
  }

  public void setTimeBase(TimeBase master) {
    Log.i(TAG, "setTimeBase");
  }

  ///////////////////////defined private methods/////////////////
  protected void verifyPlayerOpen() {
    if (mPlayerState == Player.CLOSED) {
      throw new IllegalStateException("The Android Player is closed");
    }
  }

  protected void verifyPlayerRealized() {
    verifyPlayerOpen();
    if (mPlayerState < Player.REALIZED) {
      throw new IllegalStateException("The Android player is not realized");
    }
  }

  private long doGetMediaTime() {
    Log.i(TAG, "doGetMediaTime");
    return mMediaPlayer != null
        ? mMediaPlayer.getCurrentPosition() * 1000L
        : mediaTime;
  }

  private void doDeallocate() {
    Log.i(TAG, "doDeallocate");
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
    }
    mMediaPlayer = null;
    mediaPlayerInitialized = false;
    mediaPlayerPrepared = false;
    // if we're realized, create underlying player
    if(mPlayerState >= Player.REALIZED) {
      createAndroidMediaPlayer();
    }
  }

  private long doSetMediaTime(long now) {
    Log.i(TAG, "doSetMediaTime");
    long position;
    if (mMediaPlayer != null && mediaPlayerPrepared) {
      mMediaPlayer.seekTo((int)(now / 1000));
      position = mMediaPlayer.getCurrentPosition() * 1000L;
    } else {
      // defer the seek until start is called
      mediaTime = now;
      position = mediaTime;
    }
    return position;
  }

  /**
   * Called when this player has completed playing. Invokes listeners, and
   * restarts play, if required
   */
  public void onCompletion(MediaPlayer mp){
    Log.i(TAG, "onCompletion");
    doLoop();
  }

  synchronized void doLoop() {
    Log.i(TAG, "doLoop");
    if (mMediaPlayer == null) {
      Log.i(TAG, "doLoop, null player, bail");
      return;
    }

    // loop if requested
    boolean needToLoop = mCurrentLoopCount > 1
        || mCurrentLoopCount == -1;  // infinite
    int currentPosition = mMediaPlayer.getCurrentPosition();
    boolean isCurrentlyPlaying = (mPlayerState == Player.STARTED);
    Log.i(TAG, "loop count="+mCurrentLoopCount+" state="+mPlayerState);
    if (isCurrentlyPlaying && currentPosition > 0) { // seek end so that the player is ready for restart
      mMediaPlayer.seekTo(0);
      // note the player is in end-of-media state, so change the state
      mPlayerState = Player.PREFETCHED;
    }

    if (isCurrentlyPlaying && needToLoop) {
      if (mCurrentLoopCount > 1) {
        mCurrentLoopCount--;
      }
      Log.i(TAG, "start from doLoop");


      mMediaPlayer.start();
      mPlayerState = Player.STARTED;
    } else {
      // the next start plays the loops set again
      mCurrentLoopCount = mLoopCountSet;
      dispatchPlayerEvent(PlayerListener.END_OF_MEDIA,
                          currentPosition * 1000L);
    }

  }

  //Full Screen not currently Supported
  public void setDisplayFullScreen(boolean fullScreenMode) {
  }

  //public void setDisplayLocation(int x, int y)
  //In a video playback context, indicates the location of the media presentation relative to the top-left corner of the screen in pixels.
  public synchronized void setDisplayLocation(int x, int y) {
    mX = x;
    mY = y;
    addVideoToUI();
  }

  //public void setDisplaySize(int width, int height)
  //In a video playback context, indicates the desired size in pixels of the media presentation.
  public synchronized void setDisplaySize(int width, int height) {
    mVideoWidth = width;
    mVideoHeight = height;
    addVideoToUI();
  }

  //public void setVisible(boolean visible)
  //In a video playback context, indicates whether or not the media presentation should be made visible.
  public void setVisible(boolean visible) {
  }

  //public Item initDisplayMode(int displayMode,  Object viewObj)
  //Initialize a given presentation context (whether it be Item or Canvas) as the presentation context for a particular Player.
  public synchronized Object initDisplayMode(int mode,  Object arg){
    Log.i(TAG, "initDisplayMode");
    if (mInitDisplayModeCalled) {
      throw new IllegalStateException("already called initDisplayMode");
    }

    Object returnValue = null;
    if (mode == VideoControl.USE_DIRECT_VIDEO) {
      if (!(arg instanceof Canvas)) {
        throw new IllegalArgumentException(
            "must specify Canvas object for USE_DIRECT_VIDEO");
      }
      mVideoCanvas = (Canvas) arg;
      addVideoToUI();
    } else if (mode == VideoControl.USE_GUI_PRIMITIVE) {
      mVideoItem = new AndroidMediaItem(null);
      addVideoToUI();
      returnValue = mVideoItem;
    } else {
      throw new IllegalArgumentException(
          "illegal or unsupported mode");
    }

    mInitDisplayModeCalled = true;
    return returnValue;
  }

  /**
   * Adds surface view to canvas (or Item); initializes display mode if needed
   */
  private void addVideoToUI() {
    if(mPlayerState != Player.CLOSED) {
      initDefaultVideoPositionAndDimensions();
      if (mVideoCanvas != null) {
        AndroidCanvasUI ui = (AndroidCanvasUI) mVideoCanvas.getUI();
        ui.setOverlayView(mVideoScreen, mX, mY, mVideoWidth, mVideoHeight);
      }
      else if (mVideoItem != null) {
        mVideoItem.setVideoView(mVideoScreen);
        mVideoItem.setVideoPreferredSize(mVideoWidth, mVideoHeight);
      }
    }
  }

  private void removeVideoFromUI() {
    if (mVideoCanvas != null) {
      AndroidCanvasUI ui = (AndroidCanvasUI) mVideoCanvas.getUI();
      ui.setOverlayView(null, 0, 0, 0, 0);
    }
    else if (mVideoItem != null) {
      mVideoItem.setVideoView(null);
    }
  }
  /**
   * Init video placement to top-left, and native dimensions
   */
  private void initDefaultVideoPositionAndDimensions() {
    if (mX == -1 || mY == -1) {
      mX = mY = 0;
    }

    if (mVideoWidth == -1 || mVideoHeight == -1) {
      mVideoWidth = mVideoSourceWidth;
      mVideoHeight = mVideoSourceHeight;
    }
  }

  //public int getDisplayHeight()
  //Gets the height the of the video source media.
  public int getDisplayHeight() {
    return mVideoHeight;
  }

  //public int getDisplayWidth()
  //Gets the width in pixels the of the video source media.
  public int getDisplayWidth() {
    return mVideoWidth;
  }

  //public int getDisplayX()
  //Gets the display location on the x-axis
  public int getDisplayX() {
    return mX;
  }

  //public int getDisplayY()
  //Gets the display location on the y-axis
  public int getDisplayY() {
    return mY;
  }

  //public byte[] getSnapshot(String imageType)
  //Takes a snapshot of the current display context as would be seen by the end user.
  public byte[] getSnapshot(String imageType) {
    return null;
  }

  //public int getSourceHeight()
  //Gets the height in pixels of the video source media
  public int getSourceHeight() {
    return mVideoSourceHeight;
  }

  //public int getSourceWidth()
  //Gets the width in pixels of the video source media
  public int getSourceWidth() {
    return mVideoSourceWidth;
  }

  //[MIDP 2.0] public int getLevel()
  //Gets the current volume setting level of the Player.
  public int getLevel() {
    return mVolume;
  }

  //[MIDP 2.0] public boolean isMuted()
  //Checks the current mute setting of the Player.
  public boolean isMuted() {
    return mMuted;
  }

  //[MIDP 2.0] public int setLevel(int level)
  //Sets the volume level.
  public synchronized int setLevel(int level) {
    int oldLevel = mVolume;

    // constrain volume
    if(level < 0) {
      level = 0;
    }
    if(level > 100) {
      level = 100;
    }

    mVolume = level;
    if(oldLevel != level) {
      dispatchPlayerEvent(PlayerListener.VOLUME_CHANGED, this);
      if (mMediaPlayer != null) {
        updateMediaPlayerVolume();
      }
    }

    return level;
  }

  //[MIDP 2.0] public void setMute(boolean mute)
  //Mutes this Player so that it is silent, if set to true.
  public synchronized void setMute(boolean mute) {
    boolean oldMute = mMuted;
    mMuted = mute;

    if (mMediaPlayer != null && oldMute != mute) {
      updateMediaPlayerVolume();
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  public synchronized void surfaceDestroyed(SurfaceHolder holder) {
    mSurfaceHolder = null;
    if( mMediaPlayer != null ) {
      mMediaPlayer.release();
      mMediaPlayer = null;
      // the player made when the surface comes back is set up anew
      mediaPlayerInitialized = false;
      mediaPlayerPrepared = false;
    }
  }

  public void surfaceCreated(SurfaceHolder holder) {
    mSurfaceHolder = holder;
    createAndroidMediaPlayer();
    initAndroidMediaPlayer();
  }

  private synchronized void createAndroidMediaPlayer() {
    if((mPlayerState != Player.CLOSED) && (mMediaPlayer == null) ) {
      mMediaPlayer = new MediaPlayer();
      mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
  }

  private synchronized void initAndroidMediaPlayer() {
    if(mPlayerState != Player.CLOSED) {
      if (mMediaPlayer == null) {
        // should never happen!
        Log.e(TAG, "Media player not created, something is wrong");
      }
      else if (mediaPlayerInitialized) {
        // should never happen!
        Log.i(TAG, "media player already initialized, ignore");
      }
      else { // not initialized; so do it
        FileInputStream in = constructsFileInputStreamFromFile();
        try {
          mMediaPlayer.setDataSource(in.getFD());
          if(isPlayingVideo) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
          }
          mediaPlayerInitialized = true;

          if (mPlayerState >= Player.PREFETCHED) {
            prepareMediaPlayer();
          }
          mMediaPlayer.setOnCompletionListener(this);
          if (mPlayerState == Player.STARTED) {
            mMediaPlayer.start();
          }

          in.close();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  // invoke prepare; update duration and level
  private void prepareMediaPlayer() throws IOException {
    mMediaPlayer.prepare();
    mDuration = mMediaPlayer.getDuration() * 1000L;
    if (mVolume < 0) {
      mVolume = 100; // initial default
    }

    updateMediaPlayerVolume();
    mediaPlayerPrepared = true;
  }

  // map from MIDP volume to android mediaplyer volume
  private void updateMediaPlayerVolume() {
    int level = mMuted ? 0 : mVolume;
    float scalar = (float)level / 100;
    mMediaPlayer.setVolume(scalar, scalar);
  }

  private FileInputStream constructsFileInputStreamFromFile() {
    FileInputStream in = null;
    try {
      in = new FileInputStream(mTempFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return in;
  }

  // write InputStream into file, so we can use FileInputSteam
  private void createTemporaryMediaFileFromInputStream() throws IOException {
    try {
      //0 create the temp file
      String fileType = Mime_Types.get(mContentType);
      if (fileType == null) {
        throw new IOException("The file type for the content type is not defined."
            + "Check Mime_Types teble.");
      }
      mTempFile = File.createTempFile("mediaplayertmp", fileType, MIDLetManager.getInstance().getActivity().getCacheDir());
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }

    //1 write the strean to the file
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(mTempFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw e;
    }

    try {
      Utils.copyFile(mStream, out);
      out.close();
    }
    catch (IOException e1) {
      e1.printStackTrace();
      throw e1;
    }
  }

  private void dispatchPlayerEvent(final String event, final Object eventData) {
    Log.i(TAG, "dispatchPlayerEvent: "+event+" data: "+eventData);
    final Vector<PlayerListener> listeners = mListeners;
    if (listeners != null) {
      // Dispatch updates asynchronously on the display thread.
      final Display disp = Display.getInstance();
      disp.callSerially(new Runnable() {
        public void run() {
          // note the event dispatching thread may race with close()
          int size = listeners.size();
          for (int i = 0; i < size; i++) {
            PlayerListener listener;
            try {
              listener = listeners.get(i);
            } catch (ArrayIndexOutOfBoundsException e) {
              return;
            }
            listener.playerUpdate(AndroidAudioVideoPlayer.this, event, eventData);
          }
        }
      });
    }
  }
  
  protected Control getControlGeneric(String controlType) {
    return controlType.equals(VolumeControl.class.getName()) ? this : null;
  }
  
  protected Control[] getControlsGeneric() {
    return new Control[] {this};
  }
}
