/*
 * Checks the main screen's browsing features against the stub server on a 411 by 1400 dp screen:
 * the sort menu that regroups the TW list, the legend dialog, opening and closing list groups,
 * favourites and search. Each test drives the views through the AppTest helpers, which run the
 * main looper until a condition holds. It then checks the views, the stored preferences or the
 * app's databases. Every test starts from a newly loaded app.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.RadioFavouriteDB;
import com.nordedex.tw.radio.db.RadioListenRecordDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class BrowseTest extends AppTest {
    /**
     * The main screen, opened again before each test; JUnit 4 runs the inherited startServer
     * before open(), so the stub server and the reset state are in place before the app loads.
     */
    private TabHostActivity activity;

    @Before
    public void open() {
        activity = startApp();
    }

    /**
     * Reads the titles from the adapter rather than from the rows, so collapsed groups and groups
     * off the screen count too; the cast holds only while the adapter's groups are strings.
     */
    private List<String> groupTitles() {
        ExpandableListView list = activity.findViewById(R.id.radio_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add((String) list.getExpandableListAdapter().getGroup(i));
        }
        return titles;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not every item of its
     * adapter; a row with no view of textId ends in a NullPointerException.
     */
    private List<String> rowTexts(int recyclerId, int textId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            out.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * The list starts grouped by type, in three groups. One tap of the sort action regroups it by
     * region into two groups, stores the choice and leaves the pager on page 1. A second tap
     * brings the type groups back.
     */
    @Test
    public void sortActionRegroupsTheTwListByNameAndBack() {
        assertEquals(List.of("新聞", "音樂", "綜合"), groupTitles());
        shadowOf(activity).clickMenuItem(R.id.action_sort_radio_list);
        waitFor(5, () -> groupTitles().equals(List.of("北部電台", "中南部電台")));
        // The default given here is true, so the assertion passes only if the app wrote false
        // itself.
        assertFalse(context.getSharedPreferences("menu", Context.MODE_PRIVATE).getBoolean("sort_by_type", true));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.action_sort_radio_list);
        waitFor(5, () -> groupTitles().equals(List.of("新聞", "音樂", "綜合")));
        // the pages go with the main fragment that each reload replaces
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    /**
     * dialogTexts reads the latest dialog only while it is showing; containsAll lets the dialog
     * hold other texts in any order, and the failure message prints what it did hold.
     */
    @Test
    public void legendShowsTheIconsAndTheirTexts() {
        shadowOf(activity).clickMenuItem(R.id.action_radio_questions);
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of(
                context.getString(R.string.radio_main_fragment_questions_dialog_title),
                context.getString(R.string.radio_main_fragment_questions_dialog_favourite_description),
                context.getString(R.string.radio_main_fragment_questions_dialog_start_recording_description),
                context.getString(R.string.radio_main_fragment_questions_dialog_stop_recording_description),
                context.getString(R.string.radio_main_fragment_questions_dialog_not_recording_description),
                context.getString(R.string.radio_main_fragment_questions_dialog_long_click_description))));
    }

    /**
     * stationRow opens a group only when it is closed, so opening group 1 after group 0 checks
     * that the list keeps one group open at a time. The last click lands on group 1's header while
     * it is open, and that closes it.
     */
    @Test
    public void groupHeaderExpandsClosesTheOtherAndClosesAgain() {
        ExpandableListView list = activity.findViewById(R.id.radio_list);
        stationRow(activity, 0, 0);
        stationRow(activity, 1, 0);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 1);
        assertFalse(list.isGroupExpanded(1));
    }

    /**
     * A favourite goes through four steps. Marking it in the TW list stores tw001 and swaps in the
     * checked icon. Page 0 then lists it and hides the radio_background placeholder. Tapping that
     * row plays the station. Its btn_fav removes the favourite, which empties the list and shows
     * the placeholder again.
     */
    @Test
    public void favouriteAddedInTheListShowsOnTheFavouritesPageAndIsRemovedThere() {
        View favourite = stationRow(activity, 0, 0).findViewById(R.id.favourite);
        favourite.performClick();
        RadioFavouriteDB db = new RadioFavouriteDB(context);
        assertTrue(db.isMyFavourite("tw001"));
        // getCreatedFromResId gives the resource a Robolectric drawable was loaded from, so the
        // checked icon is identified by its resource id and not by its pixels.
        assertEquals(R.drawable.icon_favourite_check, shadowOf(favourite.getBackground()).getCreatedFromResId());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        // The page switch and the favourites load run on the main looper, so the rows are read
        // inside waitFor until they match.
        waitFor(5, () -> rowTexts(R.id.recycler_view_for_favourite_fg, R.id.fav_title).equals(List.of("測試新聞台")));
        assertEquals(View.GONE, activity.findViewById(R.id.radio_background).getVisibility());
        ((RecyclerView) activity.findViewById(R.id.recycler_view_for_favourite_fg)).getChildAt(0).performClick();
        // Starting playback takes a stream request to the stub server, hence the longer 20 second
        // limit used elsewhere for playing.
        waitFor(20, () -> playerState(activity).startsWith(context.getString(R.string.radio_playing)));

        RecyclerView recycler = activity.findViewById(R.id.recycler_view_for_favourite_fg);
        recycler.getChildAt(0).findViewById(R.id.btn_fav).performClick();
        // The database and placeholder checks follow only once the adapter holds no items, so they
        // never see the state from before the removal.
        waitFor(5, () -> recycler.getAdapter().getItemCount() == 0);
        assertFalse(db.isMyFavourite("tw001"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_background).getVisibility());
    }

    /**
     * Switches to the search tab through its indicator, as a user would. It waits until
     * icon_search is in the view tree and checks that the toolbar title follows the tab.
     */
    private void openSearch() {
        tapTab(activity, R.string.tab_host_search);
        waitFor(5, () -> activity.findViewById(R.id.icon_search) != null);
        assertEquals(context.getString(R.string.tab_host_search), TabHostActivity.toolBartitle.getText().toString());
    }

    /**
     * Among the stub stations, typing 新聞 matches only 測試新聞台. The description above the results
     * switches to the search-result text, and tapping the one result plays it and shows its name
     * in the player bar.
     */
    @Test
    public void searchByPartOfANameListsTheMatches() {
        openSearch();
        ((TextView) activity.findViewById(R.id.icon_search)).setText("新聞");
        waitFor(5, () -> rowTexts(R.id.recycler_view_for_search_fg, R.id.radio_title).equals(List.of("測試新聞台")));
        assertEquals(context.getString(R.string.radio_search_result_description),
                ((TextView) activity.findViewById(R.id.record_des)).getText().toString());
        ((RecyclerView) activity.findViewById(R.id.recycler_view_for_search_fg)).getChildAt(0).performClick();
        waitFor(20, () -> playerState(activity).startsWith(context.getString(R.string.radio_playing)));
        assertEquals("測試新聞台", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
    }

    /**
     * Builds a listening history of 12 stations, id1 to id12, then plays id5 again. Cleared search
     * text shows the history newest first, limited to ten entries.
     */
    @Test
    public void emptySearchShowsTheNewestTenStationsPlayed() {
        RadioListenRecordDB history = new RadioListenRecordDB(context);
        for (int i = 1; i <= 12; i++) {
            history.insert("id" + i, "電台" + i, "");
        }
        // The repeat moves 電台5 to the front without a second entry, so the ten shown are 5, then
        // 12 down to 6, then 4 and 3; 電台2 and 電台1 fall outside the ten.
        history.insert("id5", "電台5", "");
        openSearch();
        ((TextView) activity.findViewById(R.id.icon_search)).setText("x");
        ((TextView) activity.findViewById(R.id.icon_search)).setText("");
        // The text is set to x and then cleared, so the empty text is reached by a change in the
        // field; the rows are read only once ten are laid out.
        waitFor(5, () -> rowTexts(R.id.recycler_view_for_search_fg, R.id.radio_title).size() == 10);
        assertEquals(List.of("電台5", "電台12", "電台11", "電台10", "電台9", "電台8", "電台7", "電台6", "電台4", "電台3"),
                rowTexts(R.id.recycler_view_for_search_fg, R.id.radio_title));
        // With empty text the description switches from the search-result text to the
        // listening-record text.
        assertEquals(context.getString(R.string.radio_search_listen_record_description),
                ((TextView) activity.findViewById(R.id.record_des)).getText().toString());
    }
}
