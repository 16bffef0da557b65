/*
 * Checks that a playing stream is recorded into an MP3 file and that the resulting files can be
 * played, renamed and deleted from the recordings tab. Tests play a station and tap the record
 * button. They then wait on ProgressRecordingInfo.isRecording and on the service's private
 * radioRecord recorder, read by reflection, before looking at the files in the recording folder. A
 * finished file is inspected by running the ffmpeg executable that JavaCPP's Loader provides. The
 * list rows are checked against metadata and media info seeded into Robolectric's shadows, since
 * those shadows report only what is seeded. open() grants READ_MEDIA_AUDIO before the app starts,
 * so a record tap does not stop at a permission request.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.info.ProgressRecordingInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;

import org.bytedeco.javacpp.Loader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppTest {
    private TabHostActivity activity;
    private File folder;

    @Before
    public void open() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity = startApp();
        folder = new File(RadioPlayerInfo.UserPlayingInfo.getRecordingPath());
    }

    /**
     * listFiles gives null when the folder is missing or unreadable. This turns that into an empty
     * array, so the length checks work before any recording exists.
     */
    private File[] recordings() {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /** What ffmpeg reads back from a file: its duration line and audio stream line. */
    private static String probe(File file) throws Exception {
        // Loader.load returns the path of the bundled ffmpeg executable. Given only -i and no
        // output, ffmpeg prints the input's details and exits with an error. That is why stderr is
        // merged into the read stream and the exit code is ignored.
        Process p = new ProcessBuilder(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-hide_banner", "-i", file.getPath())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /**
     * Plays group 0, station 0 and taps record, then hands over to recordFor, which returns the
     * single file in the folder.
     */
    private File record(int seconds) throws Exception {
        playAndWait(activity, 0, 0);
        activity.findViewById(R.id.record_icon_state).performClick();
        return recordFor(seconds);
    }

    /** Waits for the recording that was asked for, lets it run, then stops it. */
    private File recordFor(int seconds) throws Exception {
        // Recording counts as started only once the flag is set and exactly one file exists, so
        // the folder must be empty at the start.
        waitFor(10, () -> ProgressRecordingInfo.isRecording && recordings().length == 1);
        // The expected name is the channel name, an underscore, then digit groups of four, four
        // and six, ending in .mp3.
        assertTrue(recordings()[0].getName().matches("測試新聞台_\\d{4}-\\d{4}-\\d{6}\\.mp3"));
        Thread.sleep(seconds * 1000L);
        activity.findViewById(R.id.record_icon_state).performClick();
        // Stopping counts as done only when the flag has cleared and the ffmpeg command has ended,
        // so the file is complete before anyone reads it.
        waitFor(15, () -> !ProgressRecordingInfo.isRecording && !recording());
        return recordings()[0];
    }

    /**
     * Reads the service's private radioRecord field by reflection. Any failure, such as a missing
     * field or a null recorder, is rethrown as a RuntimeException that fails the test.
     */
    private boolean recording() {
        try {
            java.lang.reflect.Field f = service.getClass().getDeclaredField("radioRecord");
            f.setAccessible(true);
            return ((com.nordedex.tw.radio.utils.RecordingApiV2Utils) f.get(service)).isFFmpegCommandRunning();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void recordsTheStreamIntoAnMp3AtTheChosenRate() throws Exception {
        // 128K is stored before recording starts, so the probe must report 128 kb/s.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("recording_rate", "128K").commit();
        File mp3 = record(4);
        String info = probe(mp3);
        assertTrue(info, info.contains("Audio: mp3"));
        assertTrue(info, info.contains("128 kb/s"));
        // Only two-digit seconds under one minute are parsed. A 4-second recording is accepted
        // anywhere from 2 to 8 seconds, which leaves room for start and stop delay.
        Matcher duration = Pattern.compile("Duration: 00:00:(\\d\\d)").matcher(info);
        assertTrue(info, duration.find());
        int seconds = Integer.parseInt(duration.group(1));
        assertTrue(info, seconds >= 2 && seconds <= 8);
    }

    @Test
    public void recordTapResumesWhenOnlyTheAudioReadPermissionIsGranted() throws Exception {
        // Denying READ_MEDIA_AUDIO makes the record tap ask for permissions instead of recording,
        // as the assertFalse below confirms.
        shadowOf((Application) context).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        playAndWait(activity, 0, 0);
        activity.findViewById(R.id.record_icon_state).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertFalse(ProgressRecordingInfo.isRecording);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The request's permissions are reported back with the first one denied and the second
        // granted. Recording must still start, which recordFor(1) checks.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        recordFor(1);
    }

    @Test
    public void recordButtonDoesNothingWhileNothingPlays() throws Exception {
        activity.findViewById(R.id.record_icon_state).performClick();
        // The sleep and a waitFor that is true at once leave time for anything the tap might have
        // started. After that, neither the flag nor any file may exist.
        Thread.sleep(500);
        waitFor(2, () -> true);
        assertFalse(ProgressRecordingInfo.isRecording);
        assertEquals(0, recordings().length);
    }

    /**
     * Switches to the recordings tab and waits for at least one row, so it only suits tests that
     * have already made a recording.
     */
    private RecyclerView openRecordings() {
        tapTab(activity, R.string.tab_host_record);
        waitFor(10, () -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view_for_recording_mgmt);
            return list != null && list.getChildCount() > 0;
        });
        return activity.findViewById(R.id.recycler_view_for_recording_mgmt);
    }

    @Test
    public void recordingsListShowsTheFileAndRenameAndDeleteActOnIt() throws Exception {
        File mp3 = record(2);
        activity.findViewById(R.id.player_icon_state).performClick();
        // Robolectric's metadata retriever answers only for seeded sources, so the duration is
        // seeded as 125000 ms. The row must show that as 02:05, since 125 s is 2 min 5 s.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(mp3.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        RecyclerView list = openRecordings();
        View row = list.getChildAt(0);
        assertEquals("測試新聞台", ((TextView) row.findViewById(R.id.recording_title)).getText().toString());
        assertEquals("02:05", ((TextView) row.findViewById(R.id.recording_duration)).getText().toString());
        // The description must be a date and time in two-digit groups followed by a size in KB.
        assertTrue(((TextView) row.findViewById(R.id.recording_des)).getText().toString().matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d [\\d.]+ KB"));

        // MediaPlayer also needs seeded info before tapping the row can play the file: a 125000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        row.performClick();
        waitFor(10, () -> RadioPlayerInfo.isPLAYING && ((TextView) activity.findViewById(R.id.mp3_duration)).getText().toString().equals("02:05"));
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.mp3_duration)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_mp3_seekbar).getVisibility());
        activity.findViewById(R.id.player_icon_state).performClick();
        waitFor(10, () -> !RadioPlayerInfo.isPLAYING);

        View menu = activity.findViewById(R.id.floating_menu_for_recording_mgmt);
        assertEquals(View.GONE, menu.getVisibility());
        // Checking a row's box reveals the floating menu, which stays gone while nothing is
        // checked.
        row.findViewById(R.id.recording_check_box).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.floating_btn_modify).performClick();
        // The rename dialog's EditText is found by walking its view tree with a filter that
        // accepts any EditText.
        EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, e -> true);
        // The name is typed with .mp3, but the row must show it without the extension. The file
        // must keep its digit suffix after the new base name.
        name.setText("晨間錄音.mp3");
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.ok));
        waitFor(5, () -> ((TextView) list.getChildAt(0).findViewById(R.id.recording_title)).getText().toString().equals("晨間錄音"));
        assertEquals(1, recordings().length);
        assertTrue(recordings()[0].getName().matches("晨間錄音_\\d{4}-\\d{4}-\\d{6}\\.mp3"));

        // The row stays checked after the rename, so Delete acts on this same file.
        assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.recording_check_box)).isChecked());
        activity.findViewById(R.id.floating_btn_delete).performClick();
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.ok));
        // Deletion must empty both the adapter and the folder.
        waitFor(5, () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, recordings().length);
    }
}
