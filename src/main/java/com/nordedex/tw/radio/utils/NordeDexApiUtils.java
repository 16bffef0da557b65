/*
 * Static helpers for a radio player app, grouped by the data they handle. Station lists arrive as
 * JSON text from an asset or a file, and are either split into the parallel arrays of a
 * RadioDataInfo or written row by row into RadioForSearchDB. Recordings in a folder are listed
 * with a formatted size, date and duration, and can be renamed or deleted. getTimeShiftSeconds
 * returns seconds from now, which is the unit startAlarmManager takes, and stopAlarmManager
 * cancels an alarm only when given the same cls, action and id that were used to start it. The
 * rest are UI helpers: bitmap scaling, a program list dialog filled from a background thread, one
 * shared toast, and a rating prompt.
 */
package com.nordedex.tw.radio.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.db.RadioForSearchDB;
import com.nordedex.tw.radio.info.AlarmPlaySettingsInfo;
import com.nordedex.tw.radio.info.RadioDataInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.info.RecordingMgmtInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NordeDexApiUtils {
    private static final String CLASSNAME = "NordeDexApiUtils";
    /**
     * Shared by every showToast call; it keeps the context and duration of the first call that
     * created it for as long as the class stays loaded.
     */
    private static Toast toast;

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. On an
     * IOException from opening or reading, it logs the error and returns null, so callers must
     * check for null before parsing.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Logs.e(CLASSNAME, "loadJSONFromAsset", e.toString());
            return null;
        }

        return json;
    }

    /**
     * Same steps as loadJSONFromAsset, but fileName is a filesystem path opened with
     * FileInputStream. A missing file raises FileNotFoundException, which is an IOException, so
     * the result is null.
     */
    public static String loadJSONFromFile(String fileName) {
        String json = null;
        try {
            InputStream is = new FileInputStream(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Logs.e(CLASSNAME, "loadJSONFromFile", e.toString());
            return null;
        }

        return json;
    }

    /**
     * Expects {"data": {listName: [{"group": ..., "radio_info": [{"name", "url", "id", "des"},
     * ...]}, ...]}}. group[i] names the i-th group, and element i of childList, playUrlList,
     * radioIdList and radioDes holds that group's arrays, where index j is the same station in all
     * four. Example: one group "A" with two stations gives group ["A"] and four lists that each
     * hold one two-element array.
     */
    public static RadioDataInfo getRadioData(String json, String listName) {
        RadioDataInfo rdi = new RadioDataInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray groupArray = jsonObject.getJSONObject("data").getJSONArray(listName);
            Logs.d(CLASSNAME, "getRadioData", groupArray.toString());
            String[] group = new String[groupArray.length()];
            List<String[]> childList = new ArrayList<>();
            List<String[]> playUrlList = new ArrayList<>();
            List<String[]> radioIdList = new ArrayList<>();
            List<String[]> radioDesList = new ArrayList<>();
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject list = groupArray.getJSONObject(i);
                Logs.d(CLASSNAME, "getRadioData", list.getString("group"));
                group[i] = list.getString("group");
                JSONArray radioInfo = list.getJSONArray("radio_info");
                String[] radioInfoArr = new String[radioInfo.length()];
                String[] playUrlArr = new String[radioInfo.length()];
                String[] radioIdArr = new String[radioInfo.length()];
                String[] radioDesArr = new String[radioInfo.length()];
                // Each station object is fetched again for every key. A station missing any of the
                // four keys throws JSONException and aborts the whole parse.
                for (int j = 0; j < radioInfo.length(); j++) {
                    radioInfoArr[j] = radioInfo.getJSONObject(j).getString("name");
                    playUrlArr[j] = radioInfo.getJSONObject(j).getString("url");
                    radioIdArr[j] = radioInfo.getJSONObject(j).getString("id");
                    radioDesArr[j] = radioInfo.getJSONObject(j).getString("des");
                }
                childList.add(radioInfoArr);
                playUrlList.add(playUrlArr);
                radioIdList.add(radioIdArr);
                radioDesList.add(radioDesArr);
            }
            // The setters run only after every group has parsed. On a JSONException none of them
            // is called, so the caller gets the RadioDataInfo as its constructor left it, never a
            // half-filled one.
            rdi.setGroupArray(group);
            rdi.setChildList(childList);
            rdi.setPlayUrlList(playUrlList);
            rdi.setRadioIdList(radioIdList);
            rdi.setRadioDes(radioDesList);
        } catch (JSONException e) {
            Logs.e(CLASSNAME, "getRadioData", e.toString());
        }
        return rdi;
    }

    /**
     * Unlike getRadioData, the group array is always read from the RadioDataInfo.GROUP_BY_NAME
     * key, and listName is only passed on to insert as its second argument. Every station here
     * also needs a "tag" key.
     */
    public static void insertOrUpdateDataToSearchDB(Context context, String json, String listName) {
        RadioForSearchDB db = new RadioForSearchDB(context);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray groupArray = jsonObject.getJSONObject("data").getJSONArray(RadioDataInfo.GROUP_BY_NAME);
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject list = groupArray.getJSONObject(i);
                JSONArray radioInfo = list.getJSONArray("radio_info");
                for (int j = 0; j < radioInfo.length(); j++) {
                    // Any exception stops the loops. Rows already inserted are left as they are,
                    // since this method does nothing to undo them.
                    db.insert(radioInfo.getJSONObject(j).getString("id"),
                            listName,
                            radioInfo.getJSONObject(j).getString("name"),
                            radioInfo.getJSONObject(j).getString("des"),
                            radioInfo.getJSONObject(j).getString("url"),
                            radioInfo.getJSONObject(j).getString("tag"));
                }
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "insertDataToDB", e.toString());
        } finally {
            // The database is closed in finally, so it is released whether the parse succeeds or
            // fails.
            db.close();
        }
    }

    /**
     * The files are sorted oldest-modified first and each mp3 adds one entry to every list, which
     * the getters hand out newest first. If the folder has no mp3, the lists stay empty.
     */
    public static RecordingMgmtInfo getRMI(Context context, String path) {
        RecordingMgmtInfo rmi = new RecordingMgmtInfo();
        File f = new File(path);
        Logs.d(CLASSNAME, "getFileNameAndPath", path);
        Logs.d(CLASSNAME, "getFileNameAndPath", String.valueOf(f.length()));

        try {
            // If path is not a readable directory, listFiles returns null and Arrays.sort throws
            // NullPointerException. The catch logs it and the still-empty RecordingMgmtInfo is
            // returned.
            File[] files = f.listFiles();
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
            for (int i = 0; i < files.length; i++) {
                // The pattern gives a two-digit year, a 24-hour clock and no seconds. It uses the
                // file's last-modified time, which is the same time the sort used.
                String date = new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(files[i].lastModified()));
                // The debug line reads the size and duration of every file, mp3 or not, so a file
                // the retriever cannot open is logged with "00:00".
                Logs.d(CLASSNAME, "getFileNameAndPath", "FileName: " + files[i].getName() + " FilePath: " + files[i].getPath() + " FileSize: " + fileSizeFormat(files[i].length()) + " FileCreateTime: " + date + " FileDuration: " + recordingDuration(context, files[i].getPath()));
                // contains("mp3") matches anywhere in the name, not just at the extension, and is
                // case-sensitive, so a name ending in ".MP3" is skipped.
                if (files[i].getName().contains("mp3")) {
                    String fileName = files[i].getName();
                    // Only the text before the first underscore is kept, so "news_1.mp3" becomes
                    // "news". A name without an underscore keeps its extension, as in "news.mp3".
                    if (fileName.contains("_")) {
                        String[] fileNameArr = fileName.split("_");
                        fileName = fileNameArr[0];
                    }
                    rmi.setFileName(fileName);
                    rmi.setFilePath(files[i].getPath());
                    rmi.setFileCreateTime(date);
                    rmi.setFileSize(fileSizeFormat(files[i].length()));
                    rmi.setFileDuration(recordingDuration(context, files[i].getPath()));
                }
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getRMI", e.toString());
        }

        return rmi;
    }

    /**
     * Units step by powers of 1024, and the "#.#" pattern keeps at most one decimal and drops a
     * trailing zero. For example, 500 gives "500 Byte", 1536 gives "1.5 KB" and 1048576 gives "1
     * MB". DecimalFormat rounds half-even by default, so 1500 / 1024 = 1.4648 shows as "1.5 KB".
     */
    private static String fileSizeFormat(long size) {
        DecimalFormat df = new DecimalFormat("#.#");
        String fileSize = "0 Byte";
        // Zero returns the preset label at once, without going through DecimalFormat.
        if (size == 0) {
            return fileSize;
        } else if (size < 1024L) {
            fileSize = df.format((double) size) + " Byte";
        } else if (size < 1048576L) {
            fileSize = df.format((double) size / 1024) + " KB";
        } else if (size < 1073741824L) {
            fileSize = df.format((double) size / 1048576) + " MB";
        } else if (size < 1099511627776L) {
            fileSize = df.format((double) size / 1073741824) + " GB";
        } else {
            // total file size over 1024 GB
            fileSize = df.format((double) size / 1099511627776L) + " TB";
        }
        return fileSize;
    }

    /**
     * On any failure, such as an unreadable file or a missing duration, this returns "00:00" so
     * the list can still show a value. The retriever is released either way.
     */
    private static String recordingDuration(Context context, String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context, Uri.parse(filePath));
            // The duration metadata is a string in milliseconds. If the file has none,
            // extractMetadata gives null, parseLong throws NumberFormatException, and the catch
            // returns its fallback.
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            final long duration = Long.parseLong(durationStr);
            return timeFormat(duration);
        } catch (Exception e) {
            Logs.e(CLASSNAME, "recordingDuration", e.toString());
            return "00:00";
        } finally {
            // release has its own try so that an error there is only logged. An exception thrown
            // from finally would otherwise replace the value the try or catch already returned.
            try {
                mmr.release();
            } catch (Exception e) {
                Logs.e(CLASSNAME, "recordingDuration", e.toString());
            }
        }
    }

    /**
     * duration is in milliseconds. Minutes are not folded into hours, and each part is padded to
     * at least two digits. Example: 125000 gives min "2" and second 125000 % 60000 / 1000 = "5",
     * so "02:05"; 3725000 gives "62:05".
     */
    public static String timeFormat(long duration) {
        String second = String.valueOf(duration % 60000 / 1000);
        String min = String.valueOf(duration / 60000);
        return (min.length() == 1 ? "0" + min : min) + (second.length() == 1 ? ":0" + second : ":" + second);
    }

    /**
     * Both names are resolved inside the recording directory from RadioPlayerInfo.UserPlayingInfo,
     * so callers pass bare file names. The result only reports whether an exception was thrown.
     * The boolean from renameTo is not read, and a missing directory also returns true.
     */
    public static boolean fileRename(String oldName, String newName) {
        boolean isRename = true;
        Logs.d(CLASSNAME, "fileRename", "old name: " + oldName + " new name: " + newName);
        try {
            File recordingDir = new File(RadioPlayerInfo.UserPlayingInfo.getRecordingPath());
            if (recordingDir.exists()) {
                File oldFile = new File(recordingDir, oldName);
                File newFile = new File(recordingDir, newName);
                if (recordingDir.exists())
                    oldFile.renameTo(newFile);
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "fileRename", e.toString());
            isRename = false;
        }
        return isRename;
    }

    /**
     * Takes a full path, unlike fileRename. A path that does not exist is left alone and the
     * method still returns true; the boolean from delete is not read.
     */
    public static boolean fileDelete(String fileName) {
        boolean isDelete = true;
        Logs.d(CLASSNAME, "fileDelete", "delete path: " + fileName);
        try {
            File file = new File(fileName);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "fileDelete", e.toString());
            isDelete = false;
        }
        return isDelete;
    }

    /**
     * Opens the search database for a single lookup and closes it afterwards. Any exception is
     * logged at debug level and null is returned.
     */
    public static String getRadioUrlFromId(Context context, String id) {
        String url = null;
        try {
            RadioForSearchDB db = new RadioForSearchDB(context);
            url = db.getRadioUrlFromId(id);
            db.close();
        }catch (Exception e){
            Logs.d(CLASSNAME, "getRadioUrlFromId", e.toString());
        }
        return url;
    }

    /**
     * The request code id together with cls and action identifies the PendingIntent. Scheduling
     * again with the same values replaces the earlier alarm instead of adding a second one, and
     * FLAG_UPDATE_CURRENT puts this id's extra into a PendingIntent that stopAlarmManager made.
     */
    public static void startAlarmManager(Context context, Class<?> cls, String action, int timeSeconds, int id) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, cls);
            intent.setAction(action);

            Logs.d(CLASSNAME, "startAlarmManager", "id: " + String.valueOf(id) + " timeShiftSeconds: " + String.valueOf(timeSeconds));
            // The id is used twice: as the request code that keys the PendingIntent, and as an
            // extra the target service receives when the alarm fires.
            intent.putExtra(AlarmPlaySettingsInfo.AlARM_PLAY_SETTING_ID, id);
            PendingIntent pendingIntent;
            // From API 31 a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
            // added there. Earlier versions use FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, so changing the
            // wall clock or time zone does not move the alarm, and the device is woken to deliver
            // it. timeSeconds * 1000 is int arithmetic; seven days is 604800 s, or 604,800,000 ms,
            // which fits in an int.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + timeSeconds * 1000,
                    pendingIntent
            );
        } catch (Exception e) {
            // Any exception is only logged, so the caller cannot tell whether the alarm was set.
            Logs.e(CLASSNAME, "startAlarmManager", e.toString());
        }
    }

    /**
     * cancel only matches if cls, action and id are the same as in startAlarmManager. The extra
     * and the flags are not part of that match, so the extra is not needed here.
     */
    public static void stopAlarmManager(Context context, Class<?> cls, String action, int id) {
        // There is no try here, unlike startAlarmManager, so an exception from the system service
        // reaches the caller.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent;
        // On API 31 and above only FLAG_MUTABLE is passed. Without FLAG_NO_CREATE, getService
        // creates a matching PendingIntent if none exists yet, and then cancels it.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Works at minute precision: the seconds of the current minute are ignored. For example, at
     * 06:00:40 with an alarm at 07:00 the result is 3600, so the alarm fires at 07:00:40.
     */
    public static int getTimeShiftSeconds(int alarmHour, int alarmMin) {
        int timeShiftSeconds = -1;
        try {
            Calendar c = Calendar.getInstance();
            int hour_now = c.get(Calendar.HOUR_OF_DAY);
            int min_now = c.get(Calendar.MINUTE);
            int timeSeconds = alarmHour * 3600 + alarmMin * 60;
            int timeSecondsNow = hour_now * 3600 + min_now * 60;
            Logs.e(CLASSNAME, "getTimeShiftSeconds", "timeSeconds: " + timeSeconds + " timeSecondsNow: " + timeSecondsNow);
            // Equal times give 0. Example: now 22:00 = 79200 and alarm 07:30 = 27000 give a
            // difference of 52200; now is later, so the result is 86400 - 52200 = 34200 s (9.5 h).
            // At 06:00 = 21600 the same alarm gives 5400 directly.
            timeShiftSeconds = Math.abs(timeSecondsNow - timeSeconds);
            // Find the next day.
            if (timeSecondsNow > timeSeconds)
                timeShiftSeconds = secondsDay - timeShiftSeconds;
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getTimeShiftSeconds", e.toString());
            timeShiftSeconds = -1;
        }
        return timeShiftSeconds;
    }

    /**
     * Each case walks the weekdays in order, starting from the nearest day ahead of today. If
     * today's time has passed, the first flagged day k days ahead gives k * secondsDay minus the
     * difference. If it has not passed, a set flag for today keeps the difference as it is, and
     * otherwise the first flagged day k days ahead gives k * secondsDay plus the difference. The
     * largest result, 604800, fits what startAlarmManager multiplies.
     */
    public static int getTimeShiftSeconds(AlarmPlaySettingsInfo ai) {
        int timeShiftSeconds = -1;
        try {
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_WEEK);
            int timeSecondsNow = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get((Calendar.MINUTE)) * 60;
            int timeSeconds = ai.hour * 3600 + ai.minute * 60;
            // The absolute difference is added to or subtracted from whole days in each case,
            // depending on which side of today's time the clock is.
            timeShiftSeconds = Math.abs(timeSecondsNow - timeSeconds);
            // An empty branch means the alarm rings later today.
            switch (day) {
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this case is
                // Monday and its checks start with Tuesday.
                case 2:
                    // Because the test is ">=", an alarm for the current minute goes to the next
                    // flagged day instead of returning 0.
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            // Seven days minus the difference lands on the same weekday next week.
                            // This else is reached when no later weekday is flagged, whether or
                            // not repeatMon is set, including when no flag is set at all.
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatMon) {
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            // With no flag at all this half gives -1, whereas the half where
                            // today's time has passed gives seven days.
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Tuesday: the same pattern moved one day, so Wednesday is checked first and
                // Monday last.
                case 3:
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatTue) {
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Wednesday. Example: now 20:00 = 72000 and alarm 07:00 = 25200 give a difference
                // of 46800. With only repeatFri set, the result is 2 * 86400 - 46800 = 126000 s,
                // or 35 h, which is Friday 07:00.
                case 4:
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatWed) {
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Thursday. Example: now 06:00 = 21600 and alarm 07:00 give a difference of 3600.
                // With only repeatSat set, the result is 2 * 86400 + 3600 = 176400 s, which is
                // Saturday 07:00.
                case 5:
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatThu) {
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Friday: Saturday is checked first and Thursday last.
                case 6:
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatFri) {
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Saturday: the next day is Sunday, which is DAY_OF_WEEK 1. Listing the days in
                // week order handles the wrap from 7 back to 1.
                case 7:
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatSat) {
                        } else if (ai.repeatSun) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Sunday is written last but has DAY_OF_WEEK 1; the order of cases does not matter
                // in a switch.
                case 1:
                    if (timeSecondsNow >= timeSeconds) {
                        if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay - timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 2 - timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 3 - timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 4 - timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 5 - timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 6 - timeShiftSeconds;
                        } else {
                            timeShiftSeconds = secondsDay * 7 - timeShiftSeconds;
                        }
                    } else {
                        if (ai.repeatSun) {
                        } else if (ai.repeatMon) {
                            timeShiftSeconds = secondsDay + timeShiftSeconds;
                        } else if (ai.repeatTue) {
                            timeShiftSeconds = secondsDay * 2 + timeShiftSeconds;
                        } else if (ai.repeatWed) {
                            timeShiftSeconds = secondsDay * 3 + timeShiftSeconds;
                        } else if (ai.repeatThu) {
                            timeShiftSeconds = secondsDay * 4 + timeShiftSeconds;
                        } else if (ai.repeatFri) {
                            timeShiftSeconds = secondsDay * 5 + timeShiftSeconds;
                        } else if (ai.repeatSat) {
                            timeShiftSeconds = secondsDay * 6 + timeShiftSeconds;
                        } else {
                            timeShiftSeconds = -1;
                        }
                    }
                    break;
                // Calendar.DAY_OF_WEEK only gives 1 to 7, all handled above, so this only covers
                // any other value.
                default:
                    timeShiftSeconds = -1;
                    break;
            }
        } catch (Exception e) {
            // A null ai throws at ai.hour, before the difference is assigned, so the method
            // returns its initial -1.
            Logs.e(CLASSNAME, "getTimeShiftSeconds", e.toString());
        }
        return timeShiftSeconds;
    }


    /**
     * Seconds in a day, 24 * 3600. As a static field it is set when the class loads, so both
     * getTimeShiftSeconds methods can read it even though it is declared after them.
     */
    private static int secondsDay = 86400;

    /**
     * targetHeight is in dp and is turned into pixels with the screen density; the width follows
     * the image's aspect ratio. Example: a 200x100 resource with targetHeight 48 at density 2
     * gives 96 px high and 200 * 96 / 100 = 192 px wide.
     */
    public static Bitmap scaleDownBitmap(int id, int targetHeight, Context context) {
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), id);
        int densityAdj = (int) (targetHeight * context.getResources().getDisplayMetrics().density);
        // The product photo.getWidth() * densityAdj is computed as an int before the cast to
        // double, and the division result is truncated to an int.
        return Bitmap.createScaledBitmap(photo, (int) ((double) (photo.getWidth() * densityAdj) / photo.getHeight()), densityAdj, true);
    }

    /**
     * Shows the dialog at once on the calling thread, fetches the list on the pool, and posts the
     * result back to the UI thread. Writing the text into the dialog is the last step and happens
     * only if the user has not closed it.
     */
    public static void showProgramListDialog(Context context, String playUrl) {
        Logs.d(CLASSNAME, "showProgramListDialog", "get program list");
        // A one-element array lets the anonymous listener change a value that the later UI
        // runnable reads. Both of them run on the main thread, so no other synchronisation is
        // used.
        final boolean[] cancelled = new boolean[1];
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, 11);
        sweetAlertDialog.setTitleText(context.getString(R.string.radio_list_fragment_program_list_sweet_dialog_title));
        sweetAlertDialog.setCancelText(context.getString(R.string.close));
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                cancelled[0] = true;
                sweetAlertDialog.cancel();
            }
        });
        sweetAlertDialog.show();
        // The HTTP call runs on the thread pool because Android throws
        // NetworkOnMainThreadException for network access on the main thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The channel id comes from getChannelID, so playUrl is expected to have the
                    // "hichannelID:" form.
                    String programListUrl = "https://hichannel.hinet.net/radio/getProgramList.do?channelId=" + getChannelID(playUrl);
                    Logs.d(CLASSNAME, "showProgramListDialog", "program list url: " + programListUrl);
                    HttpApiUtils httpApiUtils = new HttpApiUtils();
                    httpApiUtils.setUrl(programListUrl);
                    httpApiUtils.setDoOutput(false);
                    httpApiUtils.setTimeOut(10);
                    httpApiUtils.connect();
                    int resultCode = httpApiUtils.get();
                    String result = httpApiUtils.getResponseContent();
                    httpApiUtils.disconnect();
                    Log.d("DevTag", result);
                    String programList = "";
                    // On a non-200 status or a parse error, nothing is posted, and the dialog
                    // stays as it was shown until the user closes it.
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        try {
                            JSONArray jsonArray = new JSONObject(result).getJSONArray("list");
                            boolean onAir = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // onAir makes sure only the first entry with "on" set is coloured.
                                // Example: three entries with the second on air give "06:00-08:00
                                // A<br><font color='#00cafc'>08:00-10:00 B</font><br>10:00-12:00
                                // C".
                                if (jsonObject.getBoolean("on") && !onAir) {
                                    programList += "<font color='#00cafc'>";
                                }
                                programList += jsonObject.getString("start_time") + "-" + jsonObject.getString("end_time") + " " + jsonObject.getString("name");
                                if (jsonObject.getBoolean("on") && !onAir) {
                                    programList += "</font>";
                                    onAir = true;
                                }
                                // <br> goes between entries but not after the last one, so there
                                // is no trailing blank line.
                                if (i != jsonArray.length() - 1)
                                    programList += "<br>";
                            }
                            // Html.fromHtml with a flags argument needs API 24 or later.
                            Spanned finalProgramList = Html.fromHtml(programList, Html.FROM_HTML_MODE_LEGACY);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Skips the update if the user closed the dialog before
                                        // the response arrived.
                                        if (!cancelled[0])
                                            sweetAlertDialog.setProgramListAndHideProgress(finalProgramList);
                                    } catch (Exception e) {
                                        Logs.d(CLASSNAME, "showProgramListDialog", e.toString());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Also catches the ClassCastException thrown when context is not an
                            // Activity, which is needed for runOnUiThread.
                            Logs.d(CLASSNAME, "showProgramListDialog", e.toString());
                        }
                    }
                } catch (Exception e) {
                    Logs.e(CLASSNAME, "showProgramListDialog", e.toString());
                }
            }
        });
    }

    /**
     * Example: "hichannelID:123" gives "123". replace removes every "hichannelID:" in the string,
     * and a URL containing "hichannelID" without the colon comes back unchanged. Any other URL
     * gives null, and a null playUrl throws from contains, outside the try.
     */
    public static String getChannelID(String playUrl) {
        if (playUrl.contains("hichannelID")) {
            try {
                return playUrl.replace("hichannelID:", "");
            } catch (Exception e) {
                Logs.d(CLASSNAME, "getHichannelID", e.toString());
            }
        }
        return null;
    }

    public static void showToast(Context context, String txt, boolean short_toast) {
        try {
            // Only the first call creates the toast, so its duration sticks; later calls change
            // only the text, and short_toast is ignored from then on.
            if (toast == null) {
                toast = Toast.makeText(context, txt, short_toast ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            } else {
                toast.setText(txt);
            }
            toast.show();
        } catch (Exception e) {
            // Failures are printed, not rethrown, so a toast that cannot be shown never disturbs
            // the caller.
            e.printStackTrace();
        }
    }

    public static void goStoreToGiveFiveStar(Context context, int count) {
        // Any count that is a multiple of DISPLAY_AD_THR + 22 qualifies, including 0.
        boolean showDialog = count % (InterstitialAdUtils.DISPLAY_AD_THR + 22) == 0 ? true : false;
        final SharedPreferences sp = context.getSharedPreferences("nordedex", Context.MODE_PRIVATE);
        // The flag lives in the "nordedex" preferences. Once it is true the prompt never shows
        // again, and only the listener below sets it.
        boolean isBeenToStore = sp.getBoolean("been_to_store_dialog", false);
        Logs.d(CLASSNAME, "goStoreToGiveFiveStar", "showDialog: " + String.valueOf(showDialog) + " isBeenToStore: " +  String.valueOf(isBeenToStore));
        if (showDialog && !isBeenToStore) {
            SweetAlertDialogUtils.popup(context, SweetAlertDialogUtils.INFO, context.getString(R.string.settings_five_star), context.getString(R.string.dialog_five_star_description), context.getString(R.string.dialog_five_star_ok), context.getString(R.string.dialog_five_star_cancel), true, true, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The flag is written before the store is opened, and apply saves it in the
                    // background without blocking the click.
                    sp.edit().putBoolean("been_to_store_dialog", true).apply();
                    String package_name = context.getPackageName();
                    Logs.d(CLASSNAME, "settingsFiveStarContainer", "package name: " + package_name);
                    try {
                        // The market scheme is handled by an installed store app. If no activity
                        // can handle it, ActivityNotFoundException switches to the web page for
                        // the same package.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + package_name));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
                        context.startActivity(intent);
                    }
                    sweetAlertDialog.cancel();
                }
            });
        }
    }
}
