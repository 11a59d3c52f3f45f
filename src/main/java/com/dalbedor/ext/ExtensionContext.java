/*
 * Connects ActionScript to a native audio library through named FREFunction handlers that AIR
 * looks up in getFunctions. Handlers either forward to native methods or do Android work such as
 * sharing files, opening URLs or keeping the screen on. init must run first, because it sets
 * dataDir, activity and audioTrack, which later handlers and helpers read, then calls nativeInit
 * and starts a render thread. That thread plays the track, runs nativePlay with it and, once
 * nativePlay returns, stops the track and clears isRendering. Results go back to ActionScript as
 * status events carrying CB_ codes, and dispose stops playback, joins the thread and tears down
 * native state.
 */
package com.dalbedor.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExtensionContext extends FREContext {

  /**
   * Being true, every debug_log message reaches logcat.
   */
  private static final boolean DEBUG_LOG = true;

  /**
   * Set from init's first argument; getWorkPath resolves file names against it.
   */
  private String dataDir;
  private Activity activity;
  private AudioTrack audioTrack;
  /**
   * Written by the render thread and read by handlers on other threads, hence volatile; true from
   * just before a render thread starts until its run ends.
   */
  private volatile Boolean isRendering = false;
  /**
   * Holds only the most recent render thread; dispose joins this one.
   */
  private Thread renderThread;

  // native code
  static {
    // Loads libdalbedor.so when the class initializes, before any native method below can be
    // called.
    System.loadLibrary("dalbedor");
  }

  /**
   * Receives the same buffer count that sized the AudioTrack.
   */
  native void nativeInit(String dataDir, AssetManager assets, int numberOfBuffer);

  /**
   * Arguments come straight from loadSMF's three ActionScript arguments.
   */
  native void nativeLoad(int firstChord, int count, boolean autoPlay);

  native void nativeDestroy();

  /**
   * Runs on the render thread; the track is stopped as soon as this returns.
   */
  native void nativePlay(AudioTrack audioTrack);

  native void nativePause();

  native void nativeStop();

  native void nativeSeek(int position);

  /**
   * exportWAV renames dataDir/_temp.wav to the export name once this returns.
   */
  native void nativeExportWav(int count);

  // receive from flash code

  private final FREFunction init = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      // Any failure, including a missing argument, is logged and the remaining steps are skipped,
      // which can leave later fields null.
      try {
        // Computed first so the AudioTrack size and nativeInit get the same count.
        final int numberOfBuffers = getBufferCount();
        dataDir = args[0].getAsString();
        activity = context.getActivity();
        audioTrack = getAudioTrack(numberOfBuffers);
        setOrientation();
        setBackground();

        // Native state is set up before startRenderThread, so nativePlay never runs ahead of
        // nativeInit.
        nativeInit(dataDir, activity.getAssets(), numberOfBuffers);

        startRenderThread();
      } catch (Exception ex) {
        except("init", ex);
      }
      return null;
    }

  };

  private final FREFunction writeContent = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        // A content URI string, copied into dataDir/content-import.json.
        final String pathToUri = args[0].getAsString();
        writeContentToFile(pathToUri);
      } catch (Exception ex) {
        except("init", ex);
      }
      return null;
    }

  };

  private final FREFunction trace = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        // Also registered as cb_copy_db, so that name only logs its argument.
        final String traceText = args[0].getAsString();
        debug_log(traceText);
      } catch (Exception ex) {
        except("init", ex);
      }
      return null;
    }

  };

  private final FREFunction setScreenOn = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        // Needs activity from init; otherwise the NullPointerException is caught and logged.
        final boolean state = args[0].getAsBool();
        final Window win = activity.getWindow();
        if (state)
          win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
          win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } catch (Exception ex) {
        except("setScreenOn", ex);
      }
      return null;
    }

  };

  private final FREFunction phoneIsIdle = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, FREObject[] args) {
      FREObject result = null;
      try {
        // Stays true when no TelephonyManager is available, so such devices count as idle.
        boolean idle = true;
        final TelephonyManager telephonyManager =
            (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            idle = true;
          } else {
            idle = false;
          }
        }

        // Playback is paused during a ringing or active call, before the result is returned.
        if (!idle) {
          nativePause();
        }
        // On an exception the caller gets null instead of a Boolean.
        result = FREObject.newObject(idle);
      } catch (Exception ex) {
        except("phoneIsIdle", ex);
      }
      return result;
    }

  };

  private final FREFunction mailFileExport = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        final String name = args[0].getAsString();
        final String mime = args[1].getAsString();
        // Copies dataDir/name into the app's files directory, where the FileProvider can serve it.
        final File src = getWorkPath(name);
        final File dst = getExportPath(name);
        copyFile(src, dst);

        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws and the share is skipped.
        Uri uri = FileProvider.getUriForFile(activity, "com.dalbedor.fileprovider", dst);
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // setFlags replaces all flags; the receiver only gets read access to this one URI.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType(mime);
        PackageManager manager = getActivity().getPackageManager();
        // Null means no installed app accepts ACTION_SEND for this MIME type, so nothing is shown.
        if (i.resolveActivity(manager) != null) {
          activity.startActivity(i);
        }
      } catch (Exception ex) {
        except("mailFileExport", ex);
      }

      return null;
    }

  };

  private final FREFunction loadSMF = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        final int index = args[0].getAsInt();
        final int count = args[1].getAsInt();
        final boolean autostart = args[2].getAsBool();

        nativeLoad(index, count, autostart);

        // A render thread is started only after the previous one has finished, so two threads
        // never play at once.
        if (!isRendering) {
          startRenderThread();
        }
      } catch (Exception ex) {
        except("play", ex);
      }
      return null;
    }

  };

  private final Runnable onRenderComplete = new Runnable() {
    @Override
    public void run() {
      // Runs on the Handler's thread, not on the export thread.
      eventCallback(CB_EXPORT_COMPLETE);
    }
  };

  private final FREFunction exportWAV = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        // Created on the calling thread so its Looper later receives onRenderComplete from the
        // export thread.
        final Handler onRenderCompleteHandler = new Handler();

        final File src = getWorkPath("_temp.wav");
        final File dst = getExportPath(args[0].getAsString());
        // Passed to nativeExportWav; the export runs off the calling thread, so this call returns
        // at once.
        final int count = args[1].getAsInt();
        final Thread exportThread = new Thread() {
          @Override
          public void run() {
            nativeExportWav(count);
            // Completion is posted after the rename has been attempted, whatever renameTo returns.
            src.renameTo(dst);
            onRenderCompleteHandler.post(onRenderComplete);
          }
        };
        exportThread.start();
      } catch (Exception ex) {
        except("exportWav", ex);
      }

      return null;
    }

  };

  private final FREFunction notImplemented = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      // Logs a marker only; nothing native is called.
      debug_log("notImplemented");
      return null;
    }
  };

  private final FREFunction stop = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      // nativeStop is called only while a render thread is active.
      if (isRendering) {
        nativeStop();
      }
      return null;
    }
  };

  private final FREFunction pause = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      // Unlike stop, this calls native code even when no render thread is active.
      nativePause();
      return null;
    }
  };


  private final FREFunction openURL = new FREFunction() {
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        // If no app can handle the URI, startActivity throws ActivityNotFoundException, which is
        // caught and logged.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args[0].getAsString())));
      } catch (final Exception ex) {
        except("openURL", ex);
      }
      return null;
    }

  };

  private final FREFunction seek = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        // A chord index handed to native code.
        final int chord = args[0].getAsInt();
        nativeSeek(chord);
      } catch (final Exception ex) {
        except("seek", ex);
      }
      return null;
    }
  };

  private FREFunction finish = new FREFunction() {
    @Nullable
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
      try {
        debug_log("finish");
        // Native playback is stopped before the Activity is asked to finish.
        if (isRendering) {
          nativeStop();
        }
        getActivity().finish();
      } catch (final Exception ex) {
        except("finish", ex);
      }
      return null;
    }
  };

  /**
   * Stops playback and waits for the render thread, then releases the track before native
   * teardown; renderThread is null when init failed before starting it.
   */
  @Override
  public void dispose() {
    if (renderThread != null) {
      if (isRendering) {
        nativeStop();
      }
      // Unless join is interrupted, the track is released only after run has ended, so release
      // cannot race the render thread's audioTrack.stop.
      renderThread.interrupt();
      try {
        renderThread.join();
      } catch (InterruptedException ex) {
        except("dispose", ex);
      }
    }
    if (audioTrack != null) {
      audioTrack.release();
    }
    audioTrack = null;
    // Runs last, after the render thread has stopped using native state.
    nativeDestroy();
  }

  // Conditions/callbacks
  public static final int CB_NEXT_CHORD = 0;
  /**
   * Sent as the decimal code of a status event; CB_EXPORT_COMPLETE, for example, arrives as "6"
   * with an empty level.
   */
  public static final int CB_NEXT_SECTION = 1;
  public static final int CB_FINISHED = 2;
  public static final int CB_REWIND = 3;
  public static final int CB_WAKEUP = 4;
  public static final int CB_NOOP = 5;
  public static final int CB_EXPORT_COMPLETE = 6;
  public static final int CB_PHONECALL = 7;
  public static final int CB_SHAKE = 8;

  public static final int CB_TRACE = 1000;

  /**
   * Sends code "0" with level "section:chord"; section 2, chord 5 gives "2:5". Locale.ENGLISH
   * keeps the digits ASCII on any device locale.
   */
  public void chordChangeCallback(final int section, final int chordIndex) {
    dispatchStatusEventAsync(String.valueOf(CB_NEXT_CHORD),
        String.format(Locale.ENGLISH, "%d:%d", section, chordIndex));
  }

  /**
   * Event callback
   * 
   * @param cb Callback code
   */
  private void eventCallback(final int cb) {
    dispatchStatusEventAsync(String.valueOf(cb), "");
  }

  private static final String TAG = "com.dalbedor";
  private static final int CHANNEL_MASK = AudioFormat.CHANNEL_OUT_STEREO;
  /**
   * One buffer unit of 8192 bytes, used for the track size and for copy chunks.
   */
  private static final int BUFFER_SIZE = 8 * 1024;

  @Override
  public Map<String, FREFunction> getFunctions() {
    // The keys are the names ActionScript passes when it calls into the extension.
    Map<String, FREFunction> functionMap = new HashMap<>();

    functionMap.put("cb_init", init);
    functionMap.put("cb_load_smf", loadSMF);
    functionMap.put("cb_seek", seek);
    functionMap.put("cb_pause", pause);
    functionMap.put("cb_stop", stop);
    functionMap.put("cb_export_wav", exportWAV);
    functionMap.put("cb_mail_file", mailFileExport);
    functionMap.put("cb_open_url", openURL);
    functionMap.put("cb_phone_is_idle", phoneIsIdle);
    functionMap.put("cb_set_screen_on", setScreenOn);
    functionMap.put("cb_write_content", writeContent);
    functionMap.put("cb_finish", finish);
    functionMap.put("cb_trace", trace);
    functionMap.put("cb_copy_db", trace);
    return functionMap;
  }

  /**
   * Builds a 44.1 kHz, 16-bit stereo streaming track of numberOfBuffers × 8192 bytes; 3 buffers
   * give 24576 bytes.
   */
  @NonNull
  private AudioTrack getAudioTrack(final int numberOfBuffers) {
    AudioTrack audioTrack;
    // AudioTrack.Builder exists only from API 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final AudioTrack.Builder atb = new AudioTrack.Builder()
          .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
          .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
              .setSampleRate(44100).setChannelMask(CHANNEL_MASK).build())
          .setBufferSizeInBytes(numberOfBuffers * BUFFER_SIZE);
      // Low-latency performance mode exists only from API 26.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        atb.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
      }
      audioTrack = atb.build();
    } else {
      // Older devices use the stream-type constructor with the same format and size.
      audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, CHANNEL_MASK,
          AudioFormat.ENCODING_PCM_16BIT, numberOfBuffers * BUFFER_SIZE, AudioTrack.MODE_STREAM);
    }
    return audioTrack;
  }

  // Support functions
  int getOrientation() {
    // Estimates the diagonal in inches using the larger of xdpi and ydpi. For 1080×1920 px at 420
    // dpi, that is about 2.57 × 4.57 in, a diagonal of about 5.2, so portrait. A diagonal of 7
    // inches or more gives landscape.
    final DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    double densityDpi = (double) (Math.max(dm.xdpi, dm.ydpi));
    double inchW = dm.widthPixels / densityDpi;
    double inchH = dm.heightPixels / densityDpi;

    double inch = Math.sqrt(Math.pow(inchW, 2) + Math.pow(inchH, 2));

    return inch >= 7.0D ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  }

  void setOrientation() {
    // Called from init, so activity is already set.
    activity.setRequestedOrientation(getOrientation());
  }

  private void writeContentToFile(String contentUri) {
    Uri pathUri = Uri.parse(contentUri);
    File out = getWorkPath("content-import.json");
    InputStream in = null;
    OutputStream output = null;
    try {
      in = activity.getContentResolver().openInputStream(pathUri);

      // openInputStream can return null, in which case nothing is written.
      if (in != null) {
        // Read the entire stream into a local byte buffer, whatever available() reports.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(chunk)) != -1) {
          buffer.write(chunk, 0, len);
        }
        // The output file is opened only after the whole input was read, so a failed read leaves
        // any earlier content-import.json untouched.
        output = new FileOutputStream(out);
        buffer.writeTo(output);
      }
    } catch (Exception ex) {
      // Errors are only logged; writeContent's caller cannot tell whether the copy happened.
      debug_log(ex.getMessage());

    } finally {
      // Each stream is closed if it was opened, whether the copy succeeded or not.
      try {
        if (in != null) {
          in.close();
        }
        if (output != null) {
          output.close();
        }
      } catch (IOException ex) {
        debug_log(ex.getMessage());
      }
    }
  }

  private void setBackground() {
    // The status bar color can be set only from API 21, and it needs
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int color = Color.parseColor("#26404d");
      window.setStatusBarColor(color);
    }
  }

  private int getBufferCount() {
    int minBufSize =
        AudioTrack.getMinBufferSize(44100, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT);

    // minBufSize / BUFFER_SIZE is integer division, so it truncates before Math.ceil; 14144 gives
    // 1 + 1 = 2 buffers, and 20000 gives 2 + 1 = 3.
    double bufferCount = Math.ceil(minBufSize / BUFFER_SIZE) + 1D;
    int bufferCountInteger = (int) bufferCount;
    // The floor of 2 also covers a negative error code from getMinBufferSize.
    if (bufferCountInteger < 2) {
      bufferCountInteger = 2;
    }
    return bufferCountInteger;
  }

  private File getExportPath(String fileName) {
    // The app's internal files directory; mailFileExport and exportWAV place their output here.
    return new File(activity.getFilesDir(), fileName);
  }

  private File getWorkPath(String fileName) {
    // Relies on dataDir set by init.
    return new File(dataDir, fileName);
  }

  private static void copyFile(File src, File dst) throws IOException {
    try {
      // The nested try/finally blocks close the output and then the input even when a read or
      // write throws.
      InputStream in = new FileInputStream(src);
      try {
        OutputStream out = new FileOutputStream(dst);
        try {
          byte[] buf = new byte[BUFFER_SIZE];
          int len;
          // Copies chunk by chunk until read reports end of stream.
          while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
          }
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Rethrown, so no share intent is started for a missing or partial file.
      throw e;
    }
  }

  private void startRenderThread() {
    // The thread's run calls play before nativePlay and stop after it; clearing isRendering at the
    // end lets loadSMF start a fresh thread.
    renderThread = new Thread() {
      @Override
      public void run() {
        audioTrack.play();
        nativePlay(audioTrack);
        audioTrack.stop();
        isRendering = false;
      }
    };
    // Set before the thread starts, so a load that follows at once sees it running.
    isRendering = true;
    renderThread.start();
  }

  // debug
  private void log(String message) {
    // Logs whatever the DEBUG_LOG setting is.
    Log.d(TAG, message);
  }

  private void debug_log(String message) {
    if (DEBUG_LOG) {
      Log.d(TAG, message);
    }
  }

  private void except(String message, Throwable ee) {
    // Logs the message with its stack trace; the handlers route caught exceptions here instead of
    // letting them reach AIR.
    Log.e(TAG, message, ee);
  }

}
