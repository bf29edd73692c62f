/*
 * Lazily creates one shared audio player pool and one shared MediaRecorder and keeps a recording
 * flag; all three live in static fields, so every instance sees the same objects and the recording
 * flag is only stored here, not acted on. resetMediaRecorder swaps the recorder for a new one.
 */
package org.cocos2dx.tools;

import android.media.MediaRecorder;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.llutil.LLAudioPlayerPool;

public class LLAudioHelp {
  private static final String TAG = "cocos2dj::LLAudioHelp";
  private static final boolean debugClass = false;

  private final LLAppActivity mActivity;

  private static MediaRecorder       audioRecorder = null;
  private static LLAudioPlayerPool   audioPlayerPool   = null;
  private static boolean isRecording = false;

  public LLAudioHelp(LLAppActivity activity) {
    mActivity = activity;
  }

  public void init() {

  }

  public LLAudioPlayerPool getAudioPlayerPool() {
    if (audioPlayerPool == null) {
      audioPlayerPool = new LLAudioPlayerPool( mActivity );
    }

    return audioPlayerPool;
  }

  public MediaRecorder getRecorder() {
    if (audioRecorder == null) {
      audioRecorder = new MediaRecorder();
    }

    return audioRecorder;
  }

  public void setIsRecording(boolean aValue) {
    isRecording = aValue;
  }
  public boolean getIsRecording() {
    return isRecording;
  }

  /**
   * Any exception is swallowed. If release throws, the old recorder stays in the field and no new
   * one is made.
   */
  public void resetMediaRecorder() {


    try {
      if( audioRecorder != null ) {
        audioRecorder.release();

        audioRecorder = null;
      }

      audioRecorder = new MediaRecorder();
    } catch (Exception aException) {
    }


  }

} //end of  class LLAudioHelp
