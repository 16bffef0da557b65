/*
 * Builds the app's settings screen: each row either toggles a boolean preference, opens a chooser
 * dialog for a stored value, or launches an external screen for alarms, feedback, rating, sharing
 * or the battery-optimisation exemption. All values live in the private "settings"
 * SharedPreferences file, opened in onViewCreated. onViewCreated looks up the views, and
 * onActivityCreated first copies stored values into them with loadConfig and only then attaches
 * listeners. From then on, every checkbox change or dialog confirmation writes its key straight
 * back. The sleep timer also schedules or cancels a stop alarm aimed at RadioPlayerService.
 */
package com.nordedex.tw.radio.fragment;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.BuildConfig;
import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.activity.AlarmPlayMgmtActivity;
import com.nordedex.tw.radio.activity.AlarmPlaySettingsActivity;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.AlarmPlaySettingsDB;
import com.nordedex.tw.radio.db.RadioFavouriteDB;
import com.nordedex.tw.radio.info.PLDroidMediaBufferSizeInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.SweetAlertDialogUtils;

public class SettingsFragment extends Fragment {
    /**
     * Recipient used only to build the mailto URI in the feedback dialog.
     */
    private final String EMAIL_ADDRESS = "feedback@mail.example";
    /**
     * Set in onAttach and kept after that; the no-favourite popup and the mail-client lookup use
     * it instead of getContext().
     */
    private Context mContext = null;
    /**
     * Log tag passed as the first argument to every Logs call in this class.
     */
    private String CLASSNAME = getClass().getSimpleName();
    // share preference
    public static final String SETTINGS = "settings";
    /**
     * The keys below and their defaults are public, so code outside this class can use the same
     * strings and fallbacks. Each key is read in loadConfig with its paired default and written by
     * the matching listener.
     */
    public static final String TIME_OFF = "time_off";
    public static final boolean TIME_OFF_DEFAULT_VALUE = false;
    public static final String SELECT_TIME = "select_time";
    /**
     * A null selected time means no sleep time was ever confirmed. loadConfig then hides both the
     * time label and the time-off checkbox.
     */
    public static final String SELECT_TIME_DEFAULT_VALUE = null;
    public static final String AUTO_REPLAY = "auto_replay";
    public static final boolean AUTO_REPLAY_DEFAULT_VALUE = false;
    public static final String AUTO_CONNECT = "auto_connect";
    /**
     * Auto-connect falls back to true when the key is absent, so the box starts checked on a fresh
     * install, unlike auto-replay and headset detection.
     */
    public static final boolean AUTO_CONNECT_DEFAULT_VALUE = true;
    public static final String HEADSET_DETECT = "headset_detect";
    public static final boolean HEADSET_DETECT_DEFAULT_VALUE = false;
    public static final String EVENT_FINISH_AUTO_CONNECT = "event_finish_auto_connect";
    public static final boolean EVENT_FINISH_AUTO_CONNECT_DEFAULT_VALUE = true;
    public static final String FAVORITE_LAUNCH_FIRST = "favorite_launch_first";
    public static final boolean FAVORITE_LAUNCH_FIRST_DEFAULT_VALUE = false;
    /**
     * The key text differs from the constant's name. The stored value is the text picked in the
     * recording dialog, and "64K" is shown until something is picked.
     */
    public static final String RECORDING_SETTING = "recording_rate";
    public static final String RECORDING_RATE_DEFAULT_VALUE = "64K";
    public static final String BUFFER_SIZE = "buffer_size";
    /**
     * Levels 0, 1 and 2 are shown as low, medium and high. The default 1 therefore displays as
     * medium, and any value outside 0–2 also displays as medium.
     */
    public static final int BUFFER_SIZE_DEFAULT_VALUE = 1;
    public static final String IS_ENABLE_NOTIFY_PERMISSION = "is_enable_notify_permission";
    /**
     * These two keys are declared here but not read or written anywhere in this class.
     */
    public static final String REJECT_NOTIFY_PERMISSION_COUNT = "reject_notify_permission_count";
    // alarm manager id
    public static final int ALARM_MANAGER_ID_FOR_STOP_RADIO = 0;
    // UI
    private SharedPreferences settingsSharedPreferences = null;
    /**
     * All assigned in onViewCreated. They must not be used before that, so loadConfig and every
     * listener run only from onActivityCreated onward.
     */
    private View timeOffContainer, autoReplayContainer, autoConnectContainer, headsetDetectContainer,
            eventFinishAutoConnectContainer, favoriteLaunchFirstContainer, settingsRecordingContainer,
            settingsFeedbackContainer, settingsFiveStarContainer, settingsBufferSizeContainer,alarmPlayContainer,
            mPowerContainer,mPowerBgContainer,mShare;
    private CheckBox checkBoxTimeOff, checkBoxAutoReplay, checkBoxAutoConnect, checkBoxHeadsetDetect,
            checkBoxEventFinishAutoConnect, checkBoxFavoriteLaunchFirst;
    private TextView userSelectTimeOff, userSelectRecordingRate, userSelectBufferSizeLevel;

    /**
     * Request code for the battery-optimisation system screen. onActivityResult compares against
     * it to know when to recheck the exemption.
     */
    private static final int REQUEST_IGNORE_BATTERY_CODE = 101;

    /**
     * Takes no arguments and puts none into the fragment, so all state comes from
     * SharedPreferences at view time.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes the tab title through a static view held by TabHostActivity, so that activity
        // must have created its toolbar before this fragment's view exists.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_settings));
        // Opened here, before onActivityCreated, because loadConfig and all listeners read and
        // write through this field.
        settingsSharedPreferences = getActivity().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        timeOffContainer = view.findViewById(R.id.settings_time_off_container);
        alarmPlayContainer = view.findViewById(R.id.settings_alarm_play_container);
        checkBoxTimeOff = view.findViewById(R.id.check_box_time_off);
        userSelectTimeOff = view.findViewById(R.id.settings_time_off_user_select);
        checkBoxAutoReplay = view.findViewById(R.id.check_box_auto_replay);
        autoReplayContainer = view.findViewById(R.id.settings_auto_replay_container);
        checkBoxAutoConnect = view.findViewById(R.id.check_box_auto_connect);
        autoConnectContainer = view.findViewById(R.id.settings_auto_connect_container);
        checkBoxHeadsetDetect = view.findViewById(R.id.check_box_headset_detect);
        headsetDetectContainer = view.findViewById(R.id.settings_headset_detect_container);
        checkBoxEventFinishAutoConnect = view.findViewById(R.id.check_box_event_finish_auto_connect);
        eventFinishAutoConnectContainer = view.findViewById(R.id.event_finish_auto_connect_container);
        checkBoxFavoriteLaunchFirst = view.findViewById(R.id.check_box_favorite_first_launch);
        favoriteLaunchFirstContainer = view.findViewById(R.id.settings_favorite_first_launch_container);
        settingsRecordingContainer = view.findViewById(R.id.settings_recording_container);
        userSelectRecordingRate = view.findViewById(R.id.settings_recording_rate_user_select);
        settingsFeedbackContainer = view.findViewById(R.id.settings_feedback_container);
        settingsFiveStarContainer = view.findViewById(R.id.settings_five_star_container);
        settingsBufferSizeContainer = view.findViewById(R.id.settings_buffer_size_container);
        userSelectBufferSizeLevel = view.findViewById(R.id.settings_buffer_size_select);
        mPowerContainer = view.findViewById(R.id.settings_power_opt_container);
        mPowerBgContainer = view.findViewById(R.id.settings_power_bg_container);
        // Only view lookups happen here. Values and listeners are applied later in
        // onActivityCreated.
        mShare = view.findViewById(R.id.settings_share_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before any listener is attached. Its setChecked calls therefore do not trigger the
        // write-back listeners, and do not reschedule or cancel the stop alarm.
        loadConfig();
        // Tapping the time-off row opens a time picker when exact alarms are allowed. Otherwise,
        // on API 31+, it sends the user to the system page for granting exact-alarm scheduling.
        timeOffContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d(CLASSNAME, "onActivityCreated", "time off container");

                // exact alarms need the user's permission on API 31+
                boolean hasPermission = true;
                // Below API 31 the permission flag stays true, so the picker is always shown on
                // older systems.
                if (Build.VERSION.SDK_INT >= 31){
                    AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
                     hasPermission =  alarmManager.canScheduleExactAlarms();

                }
                if (hasPermission){
                    // A SweetAlertDialog built with type 7. Its confirm listener reads the chosen
                    // hour and minute back from the dialog.
                    new SweetAlertDialog(getActivity(), 7).
                            setTitleText(getString(R.string.settings_time_off_sweet_alert_title)).
                            setConfirmText(getString(R.string.ok)).
                            setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    try {
                                        int hour = sweetAlertDialog.getHour();
                                        int minute = sweetAlertDialog.getMinute();
                                        // The delay comes from NordeDexApiUtils using the picked
                                        // hour and minute. That value, not the clock text, is what
                                        // startAlarmManager receives.
                                        int timeShiftSeconds = NordeDexApiUtils.getTimeShiftSeconds(hour, minute);
                                        // Zero-pads both parts into HH:mm. For example, hour 7 and
                                        // minute 5 become "07:05", and hour 13 and minute 30
                                        // become "13:30". The checkbox listener splits this saved
                                        // form on ":".
                                        String hourText = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
                                        hourText += ":";
                                        hourText += minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
                                        Logs.d(CLASSNAME, "onActivityCreated", "select time: " + hourText + " timeShiftSeconds: "
                                                + String.valueOf(timeShiftSeconds));
                                        startAlarmManager(timeShiftSeconds);
                                        userSelectTimeOff.setVisibility(View.VISIBLE);
                                        userSelectTimeOff.setText(hourText);
                                        // Saved before the box is checked: its listener schedules
                                        // the stop alarm from the saved time.
                                        settingsSharedPreferences.edit().putString(SELECT_TIME, hourText).apply();
                                        // The checkbox may have been hidden by loadConfig because
                                        // no time was stored. It becomes visible once a time has
                                        // been confirmed.
                                        checkBoxTimeOff.setVisibility(View.VISIBLE);
                                        checkBoxTimeOff.setChecked(true);
                                        settingsSharedPreferences.edit().putBoolean(TIME_OFF, true).apply();
                                    } catch (Exception e) {
                                        Logs.e(CLASSNAME, "onActivityCreated." + "timeOff", e.toString());
                                    }
                                    // Runs whether or not the block above threw, so the dialog
                                    // always closes on confirm.
                                    sweetAlertDialog.cancel();
                                }
                            }).
                            setCancelText(getString(R.string.cancel)).
                            setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            }).
                            show();
                }else if(Build.VERSION.SDK_INT >= 31){
                    try {
                        // Builds a package: URI from this app's package name so the system page
                        // opens for this app only.
                        Uri mAlarmUri = Uri.parse("package:" + getContext().getApplicationInfo().packageName);
                        Intent mAlarmIntent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", mAlarmUri);
                        startActivity(mAlarmIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Saves the on/off state first. Turning it on re-schedules the stop alarm from the saved
        // clock text, and turning it off cancels that alarm. The label colour follows the state
        // either way.
        checkBoxTimeOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    settingsSharedPreferences.edit().putBoolean(TIME_OFF, isChecked).apply();
                    if (isChecked) {
                        userSelectTimeOff.setTextColor(ContextCompat.getColor(getContext(), R.color.C13));
                        // When no time is stored, checking the box only saves the flag and
                        // recolours the label; no alarm is scheduled.
                        String selectTime = settingsSharedPreferences.getString(SELECT_TIME, SELECT_TIME_DEFAULT_VALUE);
                        if (selectTime != null) {
                            // Parses the "HH:mm" form saved above. For example, "07:05" gives hour
                            // 7 and minute 5. A string without ":" would throw here, and the catch
                            // below only logs it.
                            int hour = Integer.valueOf(selectTime.split(":")[0]);
                            int minute = Integer.valueOf(selectTime.split(":")[1]);
                            int timeShiftSeconds = NordeDexApiUtils.getTimeShiftSeconds(hour, minute);
                            Logs.d(CLASSNAME, "onCheckedChanged", "hour: " + hour + " minute: " + minute +
                                    " timeShiftSeconds: " + timeShiftSeconds);
                            startAlarmManager(timeShiftSeconds);
                        }
                    } else {
                        userSelectTimeOff.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkerGray));
                        stopAlarmManager();
                    }
                }catch (Exception e){
                    Logs.d(CLASSNAME, "checkBoxTimeOff", e.toString());
                }
            }
        });

        // Opens the alarm-play screens under the same exact-alarm permission check as the time-off
        // row. Without permission on API 31+, it opens the system grant page instead.
        alarmPlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exact alarms need the user's permission on API 31+
                boolean hasPermission = true;
                if (Build.VERSION.SDK_INT >= 31){
                    AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
                    hasPermission =  alarmManager.canScheduleExactAlarms();
                }
                if (hasPermission){
                    Intent intent = new Intent();
                    RadioFavouriteDB radioFavouriteDB = new RadioFavouriteDB(getContext());
                    // Alarms need at least one favourite. With none, an error popup is shown and
                    // no activity starts.
                    if (radioFavouriteDB.getCount() != 0){
                        AlarmPlaySettingsDB alarmPlaySettingsDB = new AlarmPlaySettingsDB(getContext());
                        // With no alarm entries yet, it goes straight to the settings screen with
                        // item id -1. Otherwise it goes to the management screen that lists
                        // existing entries.
                        if (alarmPlaySettingsDB.getAlarmPlaySettings().size() == 0){
                            Bundle bundle = new Bundle();
                            bundle.putInt(AlarmPlayMgmtActivity.ALARM_PLAY_ITEM_ID, -1);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AlarmPlaySettingsActivity.class);
                        }else {
                            intent.setClass(getActivity(), AlarmPlayMgmtActivity.class);
                        }
                        // The alarm-settings database is closed before startActivity. The
                        // favourites database is closed after the branch, so both paths close it.
                        alarmPlaySettingsDB.close();
                        startActivity(intent);
                    }else {
                        SweetAlertDialogUtils.popup(mContext, SweetAlertDialog.ERROR_TYPE,
                                getString(R.string.settings_alarm_no_favorite_data_dialog_title),
                                getString(R.string.settings_alarm_no_favorite_data_dialog_msg),
                                false, true, new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                });
                    }
                    radioFavouriteDB.close();
                }else if(Build.VERSION.SDK_INT >= 31){
                    try {
                        Uri mAlarmUri = Uri.parse("package:" + getContext().getApplicationInfo().packageName);
                        Intent mAlarmIntent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", mAlarmUri);
                        startActivity(mAlarmIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        // Each row below forwards a tap to its checkbox's toggle. The checkbox listener then
        // persists the new state, so a tap on the row and a tap on the box behave the same.
        autoReplayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxAutoReplay.toggle();
            }
        });
        // Each of these listeners writes the checkbox state straight to its key with apply, with
        // no other side effect.
        checkBoxAutoReplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsSharedPreferences.edit().putBoolean(AUTO_REPLAY, isChecked).apply();
            }
        });
        autoConnectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxAutoConnect.toggle();
            }
        });
        checkBoxAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsSharedPreferences.edit().putBoolean(AUTO_CONNECT, isChecked).apply();
            }
        });
        headsetDetectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxHeadsetDetect.toggle();
            }
        });
        checkBoxHeadsetDetect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsSharedPreferences.edit().putBoolean(HEADSET_DETECT, isChecked).apply();
            }
        });
        eventFinishAutoConnectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxEventFinishAutoConnect.toggle();
            }
        });
        checkBoxEventFinishAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsSharedPreferences.edit().putBoolean(EVENT_FINISH_AUTO_CONNECT, isChecked).apply();
            }
        });
        favoriteLaunchFirstContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxFavoriteLaunchFirst.toggle();
            }
        });
        checkBoxFavoriteLaunchFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsSharedPreferences.edit().putBoolean(FAVORITE_LAUNCH_FIRST, isChecked).apply();
            }
        });
        // Opens a recording-rate chooser preselected with the stored value, or "64K" when unset.
        // It saves whatever text the dialog reports as selected.
        settingsRecordingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recordingRate = settingsSharedPreferences.getString(RECORDING_SETTING, RECORDING_RATE_DEFAULT_VALUE);
                Logs.d(CLASSNAME, "settingsRecordingContainer", "recording from shared preferences: " + recordingRate);
                // Dialog type 8 exposes setRecordingRate to preselect an option and
                // getGroupSelectText to read the user's choice.
                new SweetAlertDialog(getActivity(), 8).
                        setTitleText(getString(R.string.settings_recording_sweet_alert_title)).
                        setConfirmText(getString(R.string.ok)).
                        setRecordingRate(recordingRate).
                        setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    String recordingFromUser = sweetAlertDialog.getGroupSelectText();
                                    Logs.d(CLASSNAME, "settingsRecordingContainer", "recording rate from user: " + recordingFromUser);
                                    // Saves the chosen text and updates the row label in the same
                                    // step, so the screen matches what loadConfig will show next
                                    // time.
                                    settingsSharedPreferences.edit().putString(RECORDING_SETTING, recordingFromUser).apply();
                                    userSelectRecordingRate.setText(recordingFromUser);
                                } catch (Exception e) {
                                    Logs.e(CLASSNAME, "onActivityCreated." + "recordingRate", e.toString());
                                }
                                sweetAlertDialog.cancel();
                            }
                        }).
                        setCancelText(getString(R.string.cancel)).
                        setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        }).
                        show();
            }
        });
        // Asks the user to confirm, then opens a mail client with a prefilled subject. If no mail
        // client exists, or building the intent fails, it shows an error dialog.
        settingsFeedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.d(CLASSNAME, "settingsFeedbackContainer", "feedback");
                new SweetAlertDialog(getActivity(), SweetAlertDialogUtils.INFO).
                        setTitleText(getString(R.string.settings_feedback_sweet_alert_title)).
                        setContentText(getString(R.string.settings_feedback_sweet_alert_message)).
                        setConfirmText(getString(R.string.ok)).
                        setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    // The version text placed in the subject is the build's
                                    // version name. The fallback and its catch are never reached
                                    // by that plain assignment.
                                    String appVersion = "0.0.0";
                                    try {
                                        appVersion = BuildConfig.VERSION_NAME;
                                    } catch (Exception e) {
                                        Logs.d(CLASSNAME, "settingsFeedbackContainer", "Failed get version");
                                    }
                                    // The subject is formatted with the version and then
                                    // URI-encoded, so spaces and symbols survive inside the mailto
                                    // query string.
                                    String mail_title = Uri.encode(String.format(getString(R.string.settings_mail_title), appVersion));
                                    String mail_content = Uri.encode("");
                                    String uriText = "mailto:" + EMAIL_ADDRESS + "?subject=" + mail_title + "&body=" + mail_content;

                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse(uriText));

                                    // Checks that at least one activity can take ACTION_SENDTO for
                                    // this URI before starting it, so a missing mail app leads to
                                    // the error dialog rather than a crash.
                                    if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() != 0) {
                                        startActivity(intent);
                                    } else {
                                        showEmailNotFoundDialog();
                                    }
                                } catch (Exception e) {
                                    Logs.e(CLASSNAME, "onActivityCreated." + "feedback", e.toString());
                                    showEmailNotFoundDialog();
                                }
                                sweetAlertDialog.cancel();
                            }
                        }).
                        setCancelText(getString(R.string.cancel)).
                        setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        }).
                        show();
            }
        });
        // Tries the Play Store app's market: scheme first. If no activity handles that scheme,
        // ActivityNotFoundException falls back to the store's web page for the same package.
        settingsFiveStarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getContext().getPackageName();
                Logs.d(CLASSNAME, "settingsFiveStarContainer", "package name: " + packageName);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                }catch (ActivityNotFoundException anfe) {
                    // This fallback start is outside any try, so a device with no browser would
                    // let this exception propagate.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        });

        settingsBufferSizeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dialog type 12 is preselected with the stored level, or 1 when unset. The
                // confirm listener reads the chosen level back with getBufferSizeLevel.
                new SweetAlertDialog(getActivity(), 12).
                        setTitleText(getString(R.string.settings_buffer_size)).
                        setConfirmText(getString(R.string.ok)).
                        setBufferSizeLevel(settingsSharedPreferences.getInt(BUFFER_SIZE, BUFFER_SIZE_DEFAULT_VALUE)).
                        setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    int bufferSizeLevel = sweetAlertDialog.getBufferSizeLevel();
                                    Logs.d(CLASSNAME, "settingsBufferSizeContainer",
                                            "buffer size from user: " + bufferSizeLevel);
                                    settingsSharedPreferences.edit().putInt(BUFFER_SIZE, bufferSizeLevel).apply();
                                    String bufferSizeLevelText;
                                    // Same level-to-text mapping as in loadConfig. For example, a
                                    // stored 0 shows the low text, and 5 falls to default and
                                    // shows medium. Both switches must be changed together.
                                    switch (bufferSizeLevel) {
                                        case PLDroidMediaBufferSizeInfo.HIGH:
                                            bufferSizeLevelText = getString(R.string.settings_buffer_size_high);
                                            break;
                                        case PLDroidMediaBufferSizeInfo.MEDIUM:
                                            bufferSizeLevelText = getString(R.string.settings_buffer_size_medium);
                                            break;
                                        case PLDroidMediaBufferSizeInfo.LOW:
                                            bufferSizeLevelText = getString(R.string.settings_buffer_size_low);
                                            break;
                                        default:
                                            bufferSizeLevelText = getString(R.string.settings_buffer_size_medium);
                                            break;
                                    }
                                    userSelectBufferSizeLevel.setText(bufferSizeLevelText);
                                } catch (Exception e) {
                                    Logs.e(CLASSNAME, "onActivityCreated." + "bufferSizeLevel", e.toString());
                                }
                                sweetAlertDialog.cancel();
                            }
                        }).
                        setCancelText(getString(R.string.cancel)).
                        setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        }).
                        show();
            }
        });
        // Requests exemption from battery optimisation. The row is hidden once the exemption is
        // held; see loadConfig and onActivityResult.
        mPowerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ignoreBatteryOption();
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts with the plain share text, so a failure formatting the v2 text with the
                // store link still leaves something to share.
                String shareContent = getString(R.string.setting_share_content);
                try {
                    shareContent = getString(R.string.setting_share_content_v2, "http://play.google.com/store/apps/details?id="+getContext().getPackageName());
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.setting_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT,shareContent );

                    // Sets NEW_TASK on the inner share intent, while the chooser wrapping it is
                    // what actually gets started.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.setting_share)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Copies every stored setting into the views, using the declared defaults when a key is
     * absent. It also hides the battery rows when the exemption is already held. It must run after
     * onViewCreated has assigned the views.
     */
    private void loadConfig() {
        String selectTime = settingsSharedPreferences.getString(SELECT_TIME, SELECT_TIME_DEFAULT_VALUE);
        if (selectTime == null) {
            userSelectTimeOff.setVisibility(View.GONE);
            checkBoxTimeOff.setVisibility(View.GONE);
        } else {
            // Only reached when a time was saved. The checkbox state and label colour then follow
            // the on/off flag: colour C13 when on, dark grey when off.
            boolean timeOffOption = settingsSharedPreferences.getBoolean(TIME_OFF, TIME_OFF_DEFAULT_VALUE);
            userSelectTimeOff.setTextColor(ContextCompat.getColor(getContext(),
                    timeOffOption ? R.color.C13 : R.color.colorDarkerGray));
            checkBoxTimeOff.setChecked(timeOffOption);
            userSelectTimeOff.setText(selectTime);
        }
        checkBoxAutoReplay.setChecked(settingsSharedPreferences.getBoolean(AUTO_REPLAY, AUTO_REPLAY_DEFAULT_VALUE));
        checkBoxAutoConnect.setChecked(settingsSharedPreferences.getBoolean(AUTO_CONNECT, AUTO_CONNECT_DEFAULT_VALUE));
        checkBoxHeadsetDetect.setChecked(settingsSharedPreferences.getBoolean(HEADSET_DETECT, HEADSET_DETECT_DEFAULT_VALUE));
        checkBoxEventFinishAutoConnect.setChecked(settingsSharedPreferences.getBoolean(EVENT_FINISH_AUTO_CONNECT,
                EVENT_FINISH_AUTO_CONNECT_DEFAULT_VALUE));
        checkBoxFavoriteLaunchFirst.setChecked(settingsSharedPreferences.getBoolean(FAVORITE_LAUNCH_FIRST,
                FAVORITE_LAUNCH_FIRST_DEFAULT_VALUE));
        userSelectRecordingRate.setText(settingsSharedPreferences.getString(
                RECORDING_SETTING, RECORDING_RATE_DEFAULT_VALUE));
        int bufferSizeLevel = settingsSharedPreferences.getInt(BUFFER_SIZE, BUFFER_SIZE_DEFAULT_VALUE);
        String bufferSizeLevelText;
        switch (bufferSizeLevel) {
            case PLDroidMediaBufferSizeInfo.HIGH:
                bufferSizeLevelText = getString(R.string.settings_buffer_size_high);
                break;
            case PLDroidMediaBufferSizeInfo.MEDIUM:
                bufferSizeLevelText = getString(R.string.settings_buffer_size_medium);
                break;
            case PLDroidMediaBufferSizeInfo.LOW:
                bufferSizeLevelText = getString(R.string.settings_buffer_size_low);
                break;
            default:
                bufferSizeLevelText = getString(R.string.settings_buffer_size_medium);
                break;
        }
        userSelectBufferSizeLevel.setText(bufferSizeLevelText);
        // isBatteryOption is called once per row here, so each row's visibility is decided by its
        // own query of PowerManager.
        mPowerContainer.setVisibility(isBatteryOption()?View.GONE:View.VISIBLE);
        mPowerBgContainer.setVisibility(isBatteryOption()?View.GONE:View.VISIBLE);
    }

    /**
     * Error dialog shown when no mail client can take the feedback intent, or when building it
     * throws.
     */
    private void showEmailNotFoundDialog() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).
                setTitleText(getString(R.string.settings_feedback_sweet_alert_error_title)).
                setContentText(getString(R.string.settings_feedback_sweet_alert_error_message)).
                setConfirmText(getString(R.string.ok)).
                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                }).
                show();
    }

    /**
     * Hands scheduling to NordeDexApiUtils with RadioPlayerService as the target, a fixed action
     * string, the delay in seconds and the shared alarm id.
     */
    private void startAlarmManager(int timeShiftSeconds) {
        NordeDexApiUtils.startAlarmManager(getContext(), RadioPlayerService.class, "nordedex.radio.action.settings.stop.play",
                timeShiftSeconds, ALARM_MANAGER_ID_FOR_STOP_RADIO);
    }

    /**
     * Passes the same service class, action string and id as startAlarmManager, so both calls
     * address the same alarm.
     */
    private void stopAlarmManager() {
        NordeDexApiUtils.stopAlarmManager(getContext(), RadioPlayerService.class, "nordedex.radio.action.settings.stop.play",
                ALARM_MANAGER_ID_FOR_STOP_RADIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code is ignored. Whether the user allowed or declined, the exemption is
        // queried again and the battery rows are shown or hidden to match.
        if(requestCode == REQUEST_IGNORE_BATTERY_CODE){
            mPowerContainer.setVisibility(isBatteryOption()?View.GONE:View.VISIBLE);
            mPowerBgContainer.setVisibility(isBatteryOption()?View.GONE:View.VISIBLE);
        }
    }
    /**
     * True when the app is exempt from battery optimisation. It also returns true when the
     * fragment has no activity, so the battery rows stay hidden while detached.
     */
    private boolean isBatteryOption() {
        boolean result = true;
        if (getActivity() != null) {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            result = pm.isIgnoringBatteryOptimizations(packageName);
            return result;
        }
        return result;
    }

    /**
     * Does nothing when detached, not added or already exempt. Otherwise it asks the system to
     * exempt this package, and onActivityResult receives the outcome under
     * REQUEST_IGNORE_BATTERY_CODE.
     */
    private void ignoreBatteryOption() {
        try {
            if (getActivity() == null) {
                return;
            }
            // getActivity alone is not enough here: startActivityForResult needs the fragment to
            // be added to its host.
            if (!isAdded()) {
                return;
            }
            Intent intent = new Intent();
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return;
            }
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            // Any failure to start the system screen is caught below and only printed, leaving the
            // row visible.
            startActivityForResult(intent, REQUEST_IGNORE_BATTERY_CODE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
