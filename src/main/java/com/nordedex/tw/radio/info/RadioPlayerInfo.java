/*
 * Process-wide static playback state. It holds the play flags, the current URL or id, and, in
 * UserPlayingInfo, the details of the current session. It also builds timestamps, chooses the
 * recording directory and scales seek values. No instance is created and nothing is synchronized,
 * so every caller reads whatever was written last.
 */
package com.nordedex.tw.radio.info;

import android.os.Build;
import android.os.Environment;

import com.nordedex.tw.radio.utils.AnalyticsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class RadioPlayerInfo {
    public static boolean isPLAYING = false;
    public static boolean startPLAYING = true;
    public static boolean recordLastPlayingStat = false;
    public static final int delayTime = 450;

    public static String START_TO_PLAY_SERVICE = "nordedex.radio.action.start.play.service";

    /**
     * Starts as an empty string, so the getter returns null only if null was passed to the setter.
     */
    private static String urlOrId = "";
    public static void setPlayURLorID(String which) {
        urlOrId = which;
    }

    public static String getPlayURLorID() {
        return urlOrId;
    }

    public static class Country {
        public static final int TW = 0;
        public static final int MUSIC = 1;
    }

   public static class UserPlayingInfo {
       private static long seekToProgress = 0L;
       public static boolean isLocalPlay = false;
       /**
        * Public and mutable; a change affects only later setSeekToProgress calls, not a value
        * already stored.
        */
       public static int normalizeProgress = 50;
       private static String realPlayingURL = "";
       private static String channelName = "";
       private static String channelProgram = "";
       private static String desName = "";

       public static void setDesName(String desName) { UserPlayingInfo.desName = desName; }

       public static String getDesName() { return desName; }

       public static void setRealPlayingURL(String realPlayingURL) {
           UserPlayingInfo.realPlayingURL = realPlayingURL;
       }

       public static String getRealPlayingURL() { return realPlayingURL; }

       public static void setChannelName(String name) {
           channelName = name;
       }

       public static String getChannelName() {
           return channelName;
       }

       public static void setChannelProgram(String program) {
           channelProgram = program;
       }

       public static String getChannelProgram() { return channelProgram; }

       public static String getTimeNow() {
           // Builds a new formatter on each call, using the default locale and time zone. The
           // result has the form year-MMdd-HHmmss, with a 24-hour clock. For example, 14:07:09 on
           // the 5th of month 03 ends in -0305-140709.
           return new SimpleDateFormat("yyyy-MMdd-HHmmss").format(new Date());
       }

       public static String getRecordingPath() {
           // Only API level 29 exactly takes the app-specific directory; every other level, above
           // or below, uses the shared /Music/TWRadio/ path. On 29, the shared path is also kept
           // when the app context is null, or when getExternalFilesDir returns null, because
           // requireNonNull then throws and the catch swallows it. Each branch returns a path
           // ending in a slash.
           if (Build.VERSION.SDK_INT == 29){

               String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music/TWRadio/";
               try{
                   if (AnalyticsApplication.getAppContext() != null){
                       path = Objects.requireNonNull(AnalyticsApplication.getAppContext().getExternalFilesDir
                                       (Environment.DIRECTORY_MUSIC)).getAbsolutePath() + "/";
                   }
               }catch (Exception e){e.printStackTrace();}
               return path;
           }else{
               return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music/TWRadio/";
           }
       }

       public static void setSeekToProgress(int progress){
           // The progress step is multiplied by normalizeProgress before storing, so with the
           // default 50 a value of 40 gives 2000; the product is int arithmetic and widened only
           // after.
           seekToProgress = progress * normalizeProgress;
       }

       /**
        * Returns the scaled product, not the step that was passed in.
        */
       public static long getSeekToProgress(){
           return seekToProgress;
       }
   }
}
