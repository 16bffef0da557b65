/*
 * Maps each received broadcast to at most one service action string. When one is chosen, it starts
 * RadioPlayerService with that action. Actions that match no branch, and states that call for
 * nothing, start no service. The static stoppedByRinging flag is shared by every Receiver
 * instance, so a resume at idle depends on an earlier ringing broadcast.
 */
package com.nordedex.tw.radio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.Logs;

/**
 * Turns system broadcasts (headset, Bluetooth, network, phone, alarm clock) into the actions of
 * RadioPlayerService.
 */
public class Receiver extends BroadcastReceiver {
    private final String CLASSNAME = getClass().getSimpleName();
    /** Set when a ringing phone stopped playback, so that only that stop is resumed at idle. */
    private static boolean stoppedByRinging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String serviceAction = null;
        Logs.d(CLASSNAME, "onReceive", "action: " + action);
        if ("android.intent.action.HEADSET_PLUG".equals(action)) {
            // The sticky broadcast that comes with the registration tells the current state only.
            if (RadioPlayerService.FIRST_REGISTER_HEADSET_PLUG) {
                RadioPlayerService.FIRST_REGISTER_HEADSET_PLUG = false;
                if (isInitialStickyBroadcast()) return;
            }
            // A state of 0 means unplugged; plugging in (1) or a missing extra (-1) chooses no
            // action.
            if (intent.getIntExtra("state", -1) == 0) {
                serviceAction = RadioPlayerService.STOP_PLAY_FROM_HEADSET_DETECT_RECEIVER;
            }
        } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
            // Any Bluetooth disconnect stops playback; the device is not checked.
            serviceAction = RadioPlayerService.STOP_PLAY_FROM_HEADSET_DETECT_RECEIVER;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Every connectivity change, whether a network came or went, is passed on; the service
            // decides what to do.
            serviceAction = RadioPlayerService.START_PLAT_WHEN_NETWORK_CHANGE;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Ringing stops playback and sets the flag only while something plays. An idle after a
            // ring that found nothing playing therefore starts nothing.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && RadioPlayerInfo.isPLAYING) {
                stoppedByRinging = true;
                serviceAction = RadioPlayerService.STOP_PLAY_FROM_PHONE_RINGING_RECEIVER;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && stoppedByRinging) {
                stoppedByRinging = false;
                serviceAction = RadioPlayerService.START_PLAY_FROM_PHONE_IDLE_RECEIVER;
            }
        } else if (RadioPlayerService.ALARM_ALERT_ACTION.equals(action)) {
            serviceAction = RadioPlayerService.STOP_PLAY_FROM_ALARM_CLOCK_RECEIVER;
        } else if (RadioPlayerService.ALARM_DONE_ACTION.equals(action)) {
            serviceAction = RadioPlayerService.START_PLAY_FROM_ALARM_CLOCK_RECEIVER;
        }

        if (serviceAction != null) {
            // startService can throw, for example when the app may not start a service from the
            // background; the failure is logged and the broadcast is dropped.
            try {
                Intent serviceIntent = new Intent(context, RadioPlayerService.class);
                serviceIntent.setAction(serviceAction);
                context.startService(serviceIntent);
            } catch (Exception e) {
                Logs.e(CLASSNAME, "onReceive", e.toString());
            }
        }
    }
}
