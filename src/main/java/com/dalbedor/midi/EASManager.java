/*
 * Plays generated MIDI through a native synthesizer library, loaded when the class loads, which
 * renders into a stereo 16-bit AudioTrack on a maximum-priority thread. On first run the
 * constructor creates demo songs and unpacks the instrument sample library from an asset zip on a
 * background thread behind a progress dialog, and only then initializes the native engine with the
 * MIDI and sample paths. The isRendering flag records whether the render thread is running: play
 * and resume either reuse it through nativeReload or nativeResume, or load from startOffset and
 * start a new one. The stop method clears that flag, so the next play loads again.
 */
package com.dalbedor.midi;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalbedor.Main;
import com.dalbedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipInputStream;

public final class EASManager {

   private int startOffset = 0;
   private boolean isPlaying = false;
   private boolean isRendering = false;
   private Main context;
   private ProgressDialog pd;
   /**
    * A 44100 Hz stereo 16-bit stream with a 65536-byte buffer; every render thread plays into this
    * one instance.
    */
   private AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
           AudioFormat.ENCODING_PCM_16BIT, 65536, AudioTrack.MODE_STREAM);

   public EASManager(Main ctx) throws Exception {
      this.context = ctx;
      final String smf = Main.SMF_PATH;
      final String eas = Main.getExternalPath("instruments.eas");
      File easFile = new File(eas);

      // When the sample file is missing, setup finishes on another thread, so the constructor
      // returns before nativeInit has run.
      if (!easFile.exists()) {
         pd = ProgressDialog.
                 show(context, ctx.getText(R.string.install_title), ctx.getText(R.string.install_message), true, false);

         Thread installThread = new Thread() {
            @Override
            public void run() {
               try {
                  context.getDBManager().createDemoSongs();
                  installEASFile(eas);
                  // The native engine is given the sample path only after installEASFile has
                  // written the file there.
                  nativeInit(smf, eas);
                  pd.dismiss();
               } catch (Exception e) {
                  e.printStackTrace();
                  context.toast(e.getMessage());
                  pd.dismiss();
               }
            }
         };
         installThread.start();
      } else {
         nativeInit(smf, eas);
      }
   }

   static {
      System.loadLibrary("dalbedor");
   }
   public static final int OPCODE_REWIND = 0;
   public static final int OPCODE_PREVIEW_DONE = 1;
   public static final int MIDI_CONTROLLER_DALBEDOR_OPCODE = 80;
   /**
    * The section and row controllers follow the opcode controller, at 81 and 82.
    */
   public static final int MIDI_CONTROLLER_DALBEDOR_SECTION = MIDI_CONTROLLER_DALBEDOR_OPCODE + 1;
   public static final int MIDI_CONTROLLER_DALBEDOR_ROW = MIDI_CONTROLLER_DALBEDOR_OPCODE + 2;

   /**
    * Scales a 0-127 level to the native 16-bit range by multiplying by 256. For example, 64 gives
    * 16384, anything above 127 gives 32767, and anything below 1 gives 256 rather than 0.
    */
   private int normalizeLevel(int level) {
      return (level > 127 ? 32767 : (level < 1 ? 256 : level * 256));
   }

   public void setMasterEffects(int reverb, int chorus) {
      nativeSetEffects(normalizeLevel(reverb), normalizeLevel(chorus));
   }

   public boolean isPlaying() {
      return this.isPlaying;
   }

   private native void nativeInit(String smfPath, String path);

   private native void nativeSetEffects(int reverb, int chorus);

   private native void nativePause();

   private native void nativeResume();

   private native void nativeLoad(int startFromPosition);

   private native void nativeReload(int startFromPosition);

   private native void nativeStop();

   private native void nativeDestroy();

   private native void nativeSeek(int ms);

   private native void nativePlay(AudioTrack at);

   private native void nativeExportWav(String name);

   public void eventCallback(int type, int event) {
      this.context.processEvent(type, event);
   }

   public void resume() {
      if (!this.isPlaying) {
         // An engine that is already rendering is resumed. Otherwise the song is loaded from the
         // last seek or play offset.
         if (this.isRendering) {
            this.nativeResume();
         } else {
            this.nativeLoad(this.startOffset);
            this.startRenderThread();
            this.isRendering = true;
         }
         this.isPlaying = true;
      }
   }

   public void exportWav(final Runnable completionHandler) {
      // Any running playback is stopped and given 200 ms to wind down before the export loads the
      // song again.
      if (this.isRendering) {
         this.stop();
         try {
            Thread.sleep(200);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      pd = ProgressDialog.
              show(context, context.getText(R.string.render_title), context.getText(R.string.render_message), true, false);

      Thread renderWaitingThread = new Thread() {
         @Override
         public void run() {
            nativeLoad(0);
            nativeExportWav(Main.WAV_PATH);
            pd.dismiss();

            // The handler runs on this background thread, after the dialog is dismissed.
            completionHandler.run();
         }
      };
      renderWaitingThread.start();
   }

   public void pause() {
      if (this.isPlaying) {
         // The isRendering flag stays set, so a later resume continues the paused engine instead
         // of reloading.
         this.nativePause();
         this.isPlaying = false;
      }

   }

   public void setIsPlaying(boolean b) {
      this.isPlaying = b;
   }

   public void seek(int ms) {
      // Records the offset so that a later fresh load starts from this position.
      startOffset = ms;
      nativeSeek(ms);
   }

   public void playFrom(int startFromPosition) {
      startOffset = startFromPosition;

      // An active render thread is only reloaded at the new offset; a second thread is never
      // started.
      if (isRendering) {
         nativeReload(startOffset);
      } else {
         nativeLoad(startOffset);
         startRenderThread();
         isRendering = true;
      }
      isPlaying = true;
   }

   public void stop() {
      this.isRendering = false;
      this.nativeStop();
   }

   public void destroy() {
      this.stop();
      this.nativeDestroy();
   }

   private void startRenderThread() {
      Thread t = new Thread() {
         @Override
         public void run() {
            // The AudioTrack plays for exactly as long as nativePlay runs on this thread, and is
            // stopped once it returns.
            at.play();
            nativePlay(at);
            at.stop();
         }
      };

      t.setPriority(Thread.MAX_PRIORITY);
      t.start();
   }

   private void installEASFile(String fileName) throws Exception {
      // Only the immediate parent directory is created. The first entry of the asset zip is copied
      // in 4096-byte chunks, and on any error the partial file is deleted and a localized message
      // is thrown.
      File dir = new File(fileName).getParentFile();

      if (!dir.exists()) {
         System.out.println("creating dalbedor directory");
         dir.mkdir();
      }

      FileOutputStream out = null;
      ZipInputStream in = null;

      try {
         System.out.println("unpacking instruments...");
         out = new FileOutputStream(fileName);
         in = new ZipInputStream(context.getAssets().open("instruments.zip", AssetManager.ACCESS_STREAMING));

         // the archive holds a single entry with the sample library
         in.getNextEntry();
         byte[] buf = new byte[4096];

         while (true) {
            int len = in.read(buf);

            // A read that returns -1 at the end of the entry, or 0, ends the copy.
            if (len <= 0) {
               break;
            }
            out.write(buf, 0, len);
         }
         out.close();
         in.close();
      } catch (Exception e) {
         new File(fileName).delete();
         throw new Exception((String) context.getText(R.string.error_sample_library_failed));
      } finally {
         // Closed on the error path too, so no file handle stays open.
         if (out != null) out.close();
         if (in != null) in.close();
      }
   }
}
