package com.nordedex.tw.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.nordedex.tw.radio.activity.LoadingActivity;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.RadioDBHelper;
import com.nordedex.tw.radio.info.ProgressBufferingInfo;
import com.nordedex.tw.radio.info.ProgressRecordingInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Starts the stub server for each test and points the app at it; helpers to wait and to read screens. */
public abstract class AppTest {
    protected StubServer server;
    protected Context context;
    /** The player service, made and bound the way the device would: see pumpService(). */
    protected static RadioPlayerService service;

    @Before
    public void startServer() throws Exception {
        resetAppState();
        server = new StubServer();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_name", server.host()).commit();
        service = Robolectric.buildService(RadioPlayerService.class).create().get();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, RadioPlayerService.class), service.onBind(null));
    }

    /** Runs LoadingActivity against the stub server; returns the intent it starts. */
    public static Intent load() {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(20, () -> shadowOf(loading.get()).peekNextStartedActivity() != null);
        return shadowOf(loading.get()).getNextStartedActivity();
    }

    /** Starts the app as a user does: loading screen, then the main screen. */
    public static TabHostActivity startApp() {
        return openTabHost(load());
    }

    /** The row of a station in the first list of the screen (the TW page), its group opened. */
    public static View stationRow(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.radio_list);
        if (!list.isGroupExpanded(group)) {
            int groupPosition = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list.performItemClick(list.getChildAt(groupPosition - list.getFirstVisiblePosition()), groupPosition, group);
        }
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        waitFor(5, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a station of the TW page, as stationRow finds it. */
    public static void tapStation(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.radio_list);
        View row = stationRow(activity, group, child);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row, position, child);
    }

    /** Taps a station and waits until the player bar says it plays. */
    public static void playAndWait(Activity activity, int group, int child) {
        tapStation(activity, group, child);
        waitFor(20, () -> playerState(activity).startsWith(activity.getString(R.string.radio_playing)));
    }

    /** The player bar's state text. */
    public static String playerState(Activity activity) {
        return ((TextView) activity.findViewById(R.id.state_des)).getText().toString();
    }

    /**
     * Opens TabHostActivity as LoadingActivity does. The framework's TabHost puts each tab's
     * indicator in its TabWidget through TabWidget.addView(View), which makes a tap on it select
     * its tab, selects the first tab when it is added, and marks the current tab's indicator
     * selected; Robolectric's does none of these, so they are done here and in tapTab.
     */
    public static TabHostActivity openTabHost(Intent intent) {
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class, intent).setup().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        while (tabHost.getChildCount() > 1) {
            View indicator = tabHost.getChildAt(1);
            tabHost.removeViewAt(1);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabHost.getTabWidget().addView(indicator);
        }
        tabHost.setCurrentTab(0);
        tabHost.getTabWidget().setCurrentTab(0);
        waitFor(5, () -> true);
        return activity;
    }

    /** Taps the tab whose indicator shows this title, as a user does. */
    public static void tapTab(Activity activity, int title) {
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (texts(tabs.getChildTabViewAt(i)).contains(activity.getString(title))) tabs.getChildTabViewAt(i).performClick();
        }
        tabs.setCurrentTab(tabHost.getCurrentTab());
        waitFor(5, () -> true);
    }

    /** Hands the intents started for the service to it, as the device would. */
    public static void pumpService() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (RadioPlayerService.class.getName().equals(started.getComponent().getClassName())) {
                service.onStartCommand(started, 0, 1);
            }
        }
    }

    /** The app keeps its database connection and player state in statics, which outlive a test. */
    private static void resetAppState() throws Exception {
        for (String name : new String[]{"radioDBHelper", "database"}) {
            Field field = RadioDBHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field counter = RadioDBHelper.class.getDeclaredField("openCounter");
        counter.setAccessible(true);
        counter.set(null, 0);
        RadioPlayerInfo.isPLAYING = false;
        RadioPlayerInfo.startPLAYING = true;
        RadioPlayerInfo.setPlayURLorID("");
        RadioPlayerInfo.UserPlayingInfo.isLocalPlay = false;
        RadioPlayerInfo.UserPlayingInfo.setChannelProgram("");
        ProgressBufferingInfo.setBuffering(false);
        ProgressRecordingInfo.setRecording(false);
        RadioPlayerService.stopMonitorRadio = true;
    }

    /**
     * The service's monitor thread sleeps 5 s between checks. Left alone it would wake in the next
     * test, after that test has cleared stopMonitorRadio, and restart the old player's station
     * there; so it is woken and ended here.
     */
    @After
    public void stopServer() throws InterruptedException {
        service.onDestroy();
        RadioPlayerService.stopMonitorRadio = true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("$MonitorRadioStatThread")) {
                thread.interrupt();
                thread.join();
            }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            pumpService();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Every text shown in the view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first view of a type in a view tree that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the button with this text in a view tree (a dialog's confirm, say). */
    public static void clickButton(View view, String text) {
        if (view instanceof android.widget.Button && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickButton(((ViewGroup) view).getChildAt(i), text);
        }
    }

    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
