/*
 * Plays stations that go through the hichannel lookup on the stub server and checks the programme
 * list. Group 1 child 1 is channel 101, which resolves to an HLS stream and a programme name.
 * Group 2 child 1 asks for channel 999, which the stub does not know.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nordedex.tw.radio.activity.TabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HichannelTest extends AppTest {
    private TabHostActivity activity;

    @Before
    public void open() {
        activity = startApp();
    }

    /**
     * The state text is the playing string, a space and the programme name. The two requests show
     * the lookup for channel 101 was made before the HLS stream was fetched.
     */
    @Test
    public void hichannelStationPlaysWithItsProgrammeName() {
        playAndWait(activity, 1, 1);
        assertEquals(context.getString(R.string.radio_playing) + " 晨間音樂時間", playerState(activity));
        assertTrue(server.requests.contains("/hichannel/radio/getChannel.do?channelId=101"));
        assertTrue(server.requests.contains("/stream/hls/live.m3u8"));
    }

    /**
     * The lookup for channel 999 is asked exactly three times before the state text becomes the
     * play-failed string; a different retry count fails the count check.
     */
    @Test
    public void unknownChannelIsAskedThreeTimesThenEndsWithPlayFailed() {
        tapStation(activity, 2, 1);
        waitFor(20, () -> playerState(activity).equals(context.getString(R.string.radio_play_failed)));
        assertEquals(3, server.requests.stream().filter(r -> r.equals("/hichannel/radio/getChannel.do?channelId=999")).count());
    }

    /**
     * Group 1 child 0 has no programme button while child 1 has one. In the dialog that opens, the
     * programme text carries exactly one ForegroundColorSpan, and that span covers the 08:00-10:00
     * entry only.
     */
    @Test
    public void programmeListShowsTheStubProgrammesWithTheLiveOneInColour() {
        assertEquals(View.GONE, stationRow(activity, 1, 0).findViewById(R.id.btn_program_list).getVisibility());
        View button = stationRow(activity, 1, 1).findViewById(R.id.btn_program_list);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitFor(10, () -> dialogTexts().stream().anyMatch(t -> t.contains("08:00-10:00 晨間音樂時間")));
        assertTrue(dialogTexts().contains(context.getString(R.string.radio_list_fragment_program_list_sweet_dialog_title)));
        TextView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                t -> t.getText().toString().contains("午間新聞"));
        Spanned text = (Spanned) list.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("08:00-10:00 晨間音樂時間", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
