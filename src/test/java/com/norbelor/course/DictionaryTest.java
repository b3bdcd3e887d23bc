/*
 * Robolectric tests of the dictionary dialog, reached by launching MainActivity and tapping the
 * left menu's "Dictionary" row. Tests type into the search field, follow links by calling the web
 * view client's shouldOverrideUrlLoading directly, and tap items in the More popup. They read
 * results from list adapters, the last HTML loaded into the web views, the shadow media player's
 * data source, the "BCourse" prefs and stored LMWordObj/LMTopicObj records. host.settle() follows
 * each step that loads from the server; steps that should be served from stored data are asserted
 * without it, which is how a test shows that a cache was used.
 */
package com.norbelor.course;

import static com.norbelor.course.HostRule.openMenu;
import static com.norbelor.course.HostRule.rowsAfterEmptyFilterAndNewData;
import static com.norbelor.course.HostRule.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.activity.MainActivity;
import com.norbelor.course.models.LMTopicObj;
import com.norbelor.course.models.LMTopicWordAdapter;
import com.norbelor.course.models.LMTopicWordObj;
import com.norbelor.course.models.LMWordAdapter;
import com.norbelor.course.models.LMWordObj;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The dictionary dialog, opened from the left menu's "Dictionary" item. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * Prefix of the word audio URLs; a word's clips are <code>_bre.mp3 and <code>_ame.mp3, such as
     * apple_bre.mp3.
     */
    private static final String MP3 = "http://audio-host.example/MobilePhL/Dictionary/LongmanDict/media/mp3/";

    @Rule public HostRule host = new HostRule();

    @Test
    public void searchAWordOpenItsPageHearItAndFollowALink() throws Exception {
        Dialog d = openDictionary();
        // Before any typing, the not-found view shows a prompt.
        assertEquals("Enter your word want to search.", text(d, R.id.dict_notfound));
        type(d, "app");
        ListView list = d.findViewById(R.id.dict_listview);
        // Each row title is the word, three spaces, then its part of speech in parentheses.
        assertEquals(Arrays.asList("apple   (noun)", "apply   (verb)"), rows(list));
        type(d, "zzz");
        // With no match the list is hidden and the message quotes the query.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No suggestions for \"zzz\"", text(d, R.id.dict_notfound));
        type(d, "app");
        row(list, 0).performClick();
        host.settle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.dict_layout_detail).getVisibility());
        assertTrue(page(d).contains("a round fruit"));
        d.findViewById(R.id.btnBre).performClick();
        // BrE and AmE each play their own clip under the MP3 prefix.
        assertEquals(DataSource.toDataSource(MP3 + "apple_bre.mp3"), playing());
        d.findViewById(R.id.btnAme).performClick();
        assertEquals(DataSource.toDataSource(MP3 + "apple_ame.mp3"), playing());
        followLink(d, "file:///dictionary/banana");
        host.settle();
        assertTrue(page(d).contains("a long curved fruit"));
        // After following the banana link, the BrE audio layout is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.layout_bre).getVisibility());
    }

    @Test
    public void audioThatCannotBeLoadedEndsItsLoading() throws Exception {
        Dialog d = openDictionary();
        followLink(d, "file:///dictionary/apple");
        host.settle();
        // addException makes setting that data source throw, so the tap must hide the loading
        // spinner and bring the button back.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MP3 + "apple_bre.mp3"), new IOException("unreachable"));
        d.findViewById(R.id.btnBre).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.bre_loading).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnBre).getVisibility());
    }

    @Test
    public void emptyFilterThenNewWordsListsEachWordOnce() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Two blank words are enough: a count of 2 rather than 4 shows that the new data replaced
        // the list after an empty filter instead of being added to it.
        List<LMWordObj> words = Arrays.asList(new LMWordObj(), new LMWordObj());
        LMWordAdapter w = new LMWordAdapter(c, R.layout.item_lmword, new ArrayList<>(words), null);
        assertEquals(2, rowsAfterEmptyFilterAndNewData(w, w::setListData, words));
        List<LMTopicWordObj> topicWords = Arrays.asList(new LMTopicWordObj(), new LMTopicWordObj());
        LMTopicWordAdapter t = new LMTopicWordAdapter(c, R.layout.item_lmword, new ArrayList<>(topicWords), null);
        assertEquals(2, rowsAfterEmptyFilterAndNewData(t, t::setListData, topicWords));
    }

    @Test
    public void wordPagesAreCachedAndListedAsRecentAndFavourite() throws Exception {
        Dialog d = openDictionary();
        followLink(d, "file:///dictionary/apple");
        host.settle();
        // A fetched page is stored on its word record, marked with isCompleted 1 and holding the
        // page content.
        LMWordObj apple = LMWordObj.getWordByCode("apple");
        assertEquals(1, apple.isCompleted);
        assertTrue(apple.content.contains("a round fruit"));
        View like = d.findViewById(R.id.btnLike);
        // Two taps toggle the mark on and off again, so it is stored as 0; a third tap stores 1.
        like.performClick();
        like.performClick();
        assertFalse(like.isSelected());
        assertEquals(0, LMWordObj.getWordByCode("apple").isLiked);
        like.performClick();
        assertTrue(like.isSelected());
        assertEquals(1, LMWordObj.getWordByCode("apple").isLiked);
        followLink(d, "file:///dictionary/banana");
        host.settle();
        // The like mark follows the shown word, so banana starts unmarked.
        assertFalse(like.isSelected());
        followLink(d, "file:///dictionary/nosuchword"); // the server has no such word: the page stays
        host.settle();
        assertTrue(page(d).contains("a long curved fruit"));
        followLink(d, "file:///dictionary/apple"); // cached: shown at once, with its favourite mark
        assertTrue(page(d).contains("a round fruit"));
        assertTrue(like.isSelected());

        // Closing the detail view and opening Recent lists both visited words; order is not
        // asserted, and the failed lookup of "nosuchword" adds no row.
        d.findViewById(R.id.dict_close).performClick();
        d.findViewById(R.id.model_dictionary_menu_btnRecent).performClick();
        ListView words = d.findViewById(R.id.dict_listview_word);
        assertEquals("Recent", text(d, R.id.dict_layout_word_title));
        List<String> recent = rows(words);
        assertEquals(2, recent.size());
        assertTrue(recent.contains("apple   (noun)") && recent.contains("banana   (noun)"));
        // Favourite lists only the word still liked.
        popupItem(d, R.id.menu_item_fav).performClick();
        assertEquals("Favourite", text(d, R.id.dict_layout_word_title));
        assertEquals(Arrays.asList("apple   (noun)"), rows(words));
    }

    @Test
    public void topicsThenATopicsWordsWhoseCachedAudioIsTheFreshOne() throws Exception {
        Dialog d = openDictionary();
        popupItem(d, R.id.menu_item_topic).performClick();
        host.settle();
        WebView topics = d.findViewById(R.id.dict_webview_topic);
        String html = shadowOf(topics).getLastLoadDataWithBaseURL().data;
        // The topic page links each topic twice: /topic/<code> and /show_all/<code>.
        assertTrue(html.contains("<a href=\"/topic/fruit\" style=\"font-size:1.2em;\">Fruit</a>"));
        assertTrue(html.contains("<a href=\"/show_all/actions\""));
        // Loading topics stores each topic record together with its word.
        assertEquals("apply", LMTopicObj.getTopicByCode("actions").word);

        // A show_all link opens the topic's word list.
        shadowOf(topics).getWebViewClient().shouldOverrideUrlLoading(topics, "file:///show_all/fruit");
        host.settle();
        ListView list = d.findViewById(R.id.dict_listview_wordoftopic);
        assertEquals("Fruit", text(d, R.id.dict_layout_wordoftopic_title));
        assertEquals(Arrays.asList("apple   (noun)", "banana   (noun)"), rows(list));
        row(list, 0).findViewById(R.id.btnAudio).performClick();
        DataSource fresh = playing();
        assertEquals(DataSource.toDataSource(MP3 + "apple_bre.mp3"), fresh);
        // Sixty-one seconds of looper time let the clip end, which returns the player to IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the word plays to its end
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(BaseActivity.mp3Service.player).getState());

        // Closing and reopening the list without settle means the rows can only come from stored
        // data.
        d.findViewById(R.id.dict_btnCloseWordOfTopic).performClick();
        shadowOf(topics).getWebViewClient().shouldOverrideUrlLoading(topics, "file:///show_all/fruit");
        assertEquals(Arrays.asList("apple   (noun)", "banana   (noun)"), rows(list)); // from LM_Topic_Word
        row(list, 0).findViewById(R.id.btnAudio).performClick();
        // The tap goes straight to PREPARING on the same data source, so the stored audio is the
        // one fetched before.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(BaseActivity.mp3Service.player).getState());
        assertEquals(fresh, playing());

        // A row tap opens that word's page, and a /topic/ link opens the page of the topic's word
        // (apply for "actions").
        row(list, 1).performClick();
        host.settle();
        assertTrue(page(d).contains("a long curved fruit"));
        shadowOf(topics).getWebViewClient().shouldOverrideUrlLoading(topics, "file:///topic/actions");
        host.settle();
        assertTrue(page(d).contains("to ask for something in writing"));
    }

    @Test
    public void thousandWordListsAreFetchedOnceThenReadFromTheCache() throws Exception {
        Dialog d = openDictionary();
        // The spoken list is not marked before it is cached; after one fetch, each list's flag is
        // set in the prefs.
        assertFalse(popupItem(d, R.id.menu_item_spoken).isSelected());
        popupItem(d, R.id.menu_item_spoken).performClick();
        host.settle();
        ListView words = d.findViewById(R.id.dict_listview_word);
        assertEquals("Top 1000 Spoken Words", text(d, R.id.dict_layout_word_title));
        assertEquals(Arrays.asList("apple   (noun)", "apply   (verb)"), rows(words));
        popupItem(d, R.id.menu_item_writen).performClick();
        host.settle();
        assertEquals(Arrays.asList("apple   (noun)", "banana   (noun)"), rows(words));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BCourse", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isCache1000Spoken", false) && prefs.getBoolean("isCache1000Written", false));

        Dialog again = openDictionary(); // a new launch: flags from the prefs, words from LM_Word
        // A new launch reads the flag from the prefs, and the list is shown without settle because
        // the words are already stored.
        assertTrue(popupItem(again, R.id.menu_item_spoken).isSelected());
        popupItem(again, R.id.menu_item_spoken).performClick();
        ListView cached = again.findViewById(R.id.dict_listview_word);
        assertEquals(Arrays.asList("apple   (noun)", "apply   (verb)"), rows(cached));
        popupItem(again, R.id.menu_item_writen).performClick();
        assertEquals(Arrays.asList("apple   (noun)", "banana   (noun)"), rows(cached));
        row(cached, 1).performClick(); // the cached word carries its page
        assertTrue(page(again).contains("a long curved fruit"));
    }

    @Test
    public void fontSizePopupSizesThePageNoSmallerThanItsFloorAndKeepsTheSize() throws Exception {
        Dialog d = openDictionary();
        followLink(d, "file:///dictionary/apple");
        host.settle();
        d.findViewById(R.id.btnAa).performClick();
        // The font-size popup holds a seek bar that is tied to the page's default font size.
        SeekBar bar = latestPopup().getContentView().findViewById(R.id.size_seekbar);
        WebView web = d.findViewById(R.id.dict_webview);
        int start = web.getSettings().getDefaultFontSize();
        // Progress starts at the current size and the maximum is double it; a start of 16 gives a
        // range up to 32.
        assertEquals(start, bar.getProgress());
        assertEquals(start * 2, bar.getMax());
        // Progress 2 is under the floor, so the size becomes half the start, for example 16 / 2 =
        // 8.
        bar.setProgress(2);
        assertEquals(start / 2, web.getSettings().getDefaultFontSize());
        bar.setProgress(start + 5);
        assertEquals(start + 5, web.getSettings().getDefaultFontSize());

        // A new dialog opens the page at the size chosen before.
        Dialog again = openDictionary();
        followLink(again, "file:///dictionary/apple");
        assertEquals(start + 5, ((WebView) again.findViewById(R.id.dict_webview)).getSettings().getDefaultFontSize());
    }

    @Test
    public void cancelledWordLoadsAreToldAndLaterLoadsStillRun() throws Exception {
        Dialog d = openDictionary();
        // Exactly MAX_CONNECTIONS loads are cancelled; the apple load that follows must still run,
        // so cancelled loads can't leave that limit used up.
        for (int i = 0; i < AsyncTaskEntryManager.MAX_CONNECTIONS; i++) {
            followLink(d, "file:///dictionary/banana");
            ShadowDialog.getLatestDialog().cancel(); // Back on its loading dialog
            // Idling runs the cancel callbacks so that the "Request cancel" toast has been shown.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Request cancel", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        }
        followLink(d, "file:///dictionary/apple");
        host.settle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.dict_layout_detail).getVisibility());
        assertTrue(page(d).contains("a round fruit"));
    }

    private Dialog openDictionary() {
        // Each call launches a new MainActivity; prefs and stored records remain within the test,
        // which lets later launches see earlier caching.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        tapMenu(openMenu(main, R.id.btnMenu), "Dictionary");
        host.settle();
        // The dictionary is the most recent dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the search field, then waits for the app's typing pause and its search. */
    private void type(Dialog d, String text) throws Exception {
        ((EditText) d.findViewById(R.id.dict_edtSearch)).setText(text);
        // Polls up to 200 times 25 ms, about 5 s, idling the main looper each round, until the
        // search task reaches host.executor; settle then runs it.
        for (int i = 0; i < 200 && !host.executor.hasQueuedTasks(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.settle();
    }

    private static void followLink(Dialog d, String url) {
        WebView web = d.findViewById(R.id.dict_webview);
        // Calling the client directly starts the app's own handling of that URL without loading
        // anything real.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static View popupItem(Dialog d, int id) {
        // Each call opens the More popup again and takes the item from the newest popup window.
        d.findViewById(R.id.model_dictionary_menu_btnMore).performClick();
        return latestPopup().getContentView().findViewById(id);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String page(Dialog d) {
        return shadowOf((WebView) d.findViewById(R.id.dict_webview)).getLastLoadDataWithBaseURL().data;
    }

    private static DataSource playing() {
        // Reads the data source of the shared player held by BaseActivity.mp3Service.
        return shadowOf(BaseActivity.mp3Service.player).getDataSource();
    }

    private static View row(ListView list, int pos) {
        // Builds a fresh row view with no convertView, so rows can be read even when the list has
        // not laid them out.
        return list.getAdapter().getView(pos, null, list);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // A hidden list yields no rows; otherwise every adapter item is counted, not only the
        // attached children.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            out.add(text(row(list, i), R.id.word_title));
        }
        return out;
    }

    private static String text(Object parent, int id) {
        // text accepts either a Dialog or a View as the parent to search.
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
