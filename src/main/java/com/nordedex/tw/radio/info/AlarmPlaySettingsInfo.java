/*
 * Mutable record of one alarm entry, held as public fields with no constructor or checks, so hour,
 * minute and volume take any int and strings start as null.
 */
package com.nordedex.tw.radio.info;

public class AlarmPlaySettingsInfo {
    /**
     * The key is a non-final static, so any code can reassign it.
     */
    public static String AlARM_PLAY_SETTING_ID = "alarm_play_setting_id";

    public int id;
    public String radioDes;
    public String radioName;
    public String radioID;
    public int hour;
    public int minute;

    public boolean repeatSun;
    public boolean repeatMon;
    public boolean repeatTue;
    public boolean repeatWed;
    public boolean repeatThu;
    public boolean repeatFri;
    public boolean repeatSat;

    public int longtimeMinute;
    public boolean enableRecording;
    public boolean notPlayEnableRecording;
    public int volume;
    public boolean enable;
}
