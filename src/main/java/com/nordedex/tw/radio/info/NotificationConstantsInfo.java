/*
 * Holds notification-related helpers and constants. One static method decodes a drawable resource
 * into a Bitmap, and three nested classes group the intent action strings, the integer status
 * codes and the notification id. Only the decoder does work; everything else is a plain value.
 */
package com.nordedex.tw.radio.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NotificationConstantsInfo {

    /**
     * Returns null instead of throwing when decoding fails. Both Error, such as an out-of-memory
     * error on a large image, and Exception are caught and ignored. Callers must handle a null
     * result, which decodeResource can also return by itself.
     */
    public static Bitmap getDefaultAlbumArt(Context context,int icon) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(),
                    icon, options);
        } catch (Error | Exception ignored) {
        }

        return bm;
    }


    public static class ACTION {
        public static final String MAIN_ACTION = "nordedex.radio.action.main";
        public static final String INIT_ACTION = "nordedex.radio.action.init";
        public static final String PLAY_ACTION = "nordedex.radio.action.play";
        public static final String STOP_FOREGROUND_ACTION = "nordedex.radio.action.stop_foreground";
        public static final String GET_EXTERNAL_PERMISSION = "nordedex.radio.action.get.external.permission";
        public static final String RECORDING_ACTION= "nordedex.radio.action.recording";
    }

    public static class STATUS {
        /**
         * At 100, this stays apart from the play and recording codes 0 to 5, so a single switch
         * can tell them apart.
         */
        public static final int RADIO_UPDATE_PLAY_STATE = 100;
        public static final int RADIO_PLAY = 0;
        public static final int RADIO_STOP = 1;
        public static final int RADIO_START_RECORDING = 2;
        public static final int RADIO_STOP_RECORDING = 3;
        public static final int RADIO_CANNOT_RECORDING = 4;
        public static final int RADIO_NETWORK_DISCONNECT = 5;
    }

    public static class NOTIFICATION_ID {
        /**
         * Not final, so its value can be changed at run time.
         */
        public static int FOREGROUND_SERVICE = 1;
    }
}
