/*
 * Drives the search and image screens through the signed-in app: home search with its keyword
 * history, the compound result screen and its tabs, people and group search with hot tags, typed
 * hints and history, and the image and avatar viewers. Most tests reach a screen by tapping from a
 * main or home tab with tap, which checks which screen the tap started and opens it with that same
 * Intent. The extras asserted are therefore exactly what the next screen receives. Keyword history
 * is checked both on screen and through KeywordRStore for ME. picture writes small files on
 * external storage for the viewers to load.
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.quadavik.db.KeywordRStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** People and group search with hot tags, hints and history, home search with history, compound search results, image viewer, avatar viewer. */
public class SearchAndImagesTest extends PeopleTestCase {

    @Test
    public void homeSearchKeepsHistory() throws Exception {
        // homeTab answers the sub-tab's screen; its parent is the home TabView3Activity, whose
        // navigation bar holds the search button.
        TabView3Activity home = (TabView3Activity) homeTab(R.id.tab3).getParent();
        IndexSearchAllActivity a = tap(home, home.getNavigationBarHelper().rightImageButton, IndexSearchAllActivity.class);
        // With the input still empty, the tap only shows a toast and stores nothing, so the
        // history later holds a single word.
        a.findViewById(R.id.button_search).performClick();
        assertEquals(a.getString(R.string.tips_input_search_can_not_be_empty), toast());
        ((EditText) a.findViewById(R.id.input)).setText(" 面料 ");
        // The surrounding spaces are trimmed: both the started extra and the stored history hold
        // the bare word.
        a.findViewById(R.id.button_search).performClick();
        Intent next = started(a);
        assertEquals(CompoundSDRAndProductSearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("面料", next.getStringExtra("extra_keyword"));
        // The home search asks the result screen for a people tab as well, which
        // compoundSearchTabs relies on.
        assertTrue(next.getBooleanExtra("extra_addPeopleTab", false));
        assertEquals("[面料]", KeywordRStore.getRecentKeywords(ME, 3, 10).toString());

        // The screen is opened again so that its history list is built from what the first search
        // stored.
        a = tap(home, home.getNavigationBarHelper().rightImageButton, IndexSearchAllActivity.class);
        ListView history = (ListView) a.findViewById(R.id.listview);
        // One stored keyword gives two adapter rows: the word at position 0 and a trailing row at
        // position 1 whose click clears the history.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("面料", ((KeywordRStoreAdapterBean) history.getAdapter().getItem(0)).mWord);
        history.performItemClick(null, 0, 0);
        assertEquals("面料", started(a).getStringExtra("extra_keyword"));
        // The trailing row is built through getView and clicked directly, and the history empties
        // with no confirmation dialog.
        history.getAdapter().getView(1, null, history).performClick();
        assertTrue(KeywordRStore.getRecentKeywords(ME, 3, 10).isEmpty());
    }

    @Test
    public void compoundSearchTabs() throws Exception {
        TabView3Activity home = (TabView3Activity) homeTab(R.id.tab4).getParent();
        IndexSearchAllActivity search = tap(home, home.getNavigationBarHelper().rightImageButton, IndexSearchAllActivity.class);
        ((EditText) search.findViewById(R.id.input)).setText("示例");
        // The result screen opens on its people tab, listing every seeded contact matching the
        // first keyword.
        CompoundSDRAndProductSearchResultActivity g = tap(search, search.findViewById(R.id.button_search), CompoundSDRAndProductSearchResultActivity.class);
        AbstractListActivity people = (AbstractListActivity) g.getCurrentActivity();
        assertEquals(SearchPeopleInnerListActivity.class, people.getClass());
        assertEquals("李娜|王强|赵敏|", names(people.getListAdapter()));
        ((EditText) g.findViewById(R.id.input)).setText("面料");
        // A new search from the result screen reloads the current tab in place, and the second
        // keyword matches no people.
        g.findViewById(R.id.button_search).performClick();
        idle();
        assertEquals("", names(people.getListAdapter()));
        g.findViewById(R.id.tab2).performClick();
        idle();
        assertEquals("赵敏|", names(((AbstractListActivity) g.getCurrentActivity()).getListAdapter()));
        g.findViewById(R.id.tab3).performClick();
        idle();
        assertEquals("钱进|", names(((AbstractListActivity) g.getCurrentActivity()).getListAdapter()));
        // The product row is inserted before tab4 is tapped, so the list loaded on that tap
        // includes it.
        server.table("products").put(new JSONObject().put("id", 1).put("name", "春季面料").put("price", 12));
        g.findViewById(R.id.tab4).performClick();
        idle();
        assertEquals("春季面料|", names(((AbstractListActivity) g.getCurrentActivity()).getListAdapter()));
        ((EditText) g.findViewById(R.id.input)).setText(" ");
        g.findViewById(R.id.button_search).performClick();
        assertEquals(g.getString(R.string.tips_input_search_can_not_be_empty), toast());
    }

    @Test
    public void searchPeopleWithTagsHintsAndHistory() throws Exception {
        MyFriendListActivity contacts = (MyFriendListActivity) mainTab(2);
        View search = contacts.getNavigationBarHelper().rightButton;
        // The contacts screen is hosted in a tab, so its parent is passed and started falls back
        // to the application's started intents.
        AdvancedPeopleOrGroupOrProductSearchActivity a = tap(contacts.getParent(), search, AdvancedPeopleOrGroupOrProductSearchActivity.class);
        // The first child of tags_layout holds the hot-tag views; two tags are shown.
        ViewGroup tags = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tags_layout)).getChildAt(0);
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).findViewById(R.id.text).performClick();
        Intent next = started(a);
        // A tag tap searches by tag id and not by keyword; the list opened with that Intent shows
        // only the tagged person.
        assertEquals(7, next.getIntExtra("extra_keywordTagId", 0));
        assertEquals("钱进|", names(open(AdvancedPeopleSearchUserListActivity.class, next).getListAdapter()));
        AutoCompleteTextView input = (AutoCompleteTextView) a.findViewById(R.id.input);
        input.setText("示例");
        // idle lets the hint request finish so the auto-complete adapter is filled before its
        // first item is read.
        idle();
        assertEquals("示例贸易有限公司", input.getAdapter().getItem(0));
        a.findViewById(R.id.button_search).performClick();
        next = started(a);
        // A typed search carries no tag id, so the list is matched by keyword alone.
        assertFalse(next.hasExtra("extra_keywordTagId"));
        assertEquals("李娜|王强|赵敏|", names(open(AdvancedPeopleSearchUserListActivity.class, next).getListAdapter()));

        a = tap(contacts.getParent(), search, AdvancedPeopleOrGroupOrProductSearchActivity.class);
        ListView history = (ListView) a.findViewById(R.id.peoplestore_listview);
        // Two rows come before the word just searched at position 2 in the history list.
        assertEquals("示例", ((KeywordRStoreAdapterBean) history.getItemAtPosition(2)).mWord);
        // Position 3 holds an older stored keyword, and tapping it starts a search for that word.
        history.performItemClick(null, 3, -1);
        assertEquals("面料商", started(a).getStringExtra("extra_keyword"));
        // Position 4 is the clear row; unlike home search it asks for confirmation, and only the
        // positive button empties the stored history.
        history.getAdapter().getView(4, null, history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(KeywordRStore.getRecentKeywords(ME, 2, 10).isEmpty());
        // With the input empty, the search button closes this screen instead of showing a toast.
        a.findViewById(R.id.button_search).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchGroups() throws Exception {
        // The groups cell opens the same search screen, whose results go to the groups list.
        AdvancedPeopleOrGroupOrProductSearchActivity a = contactsCell(R.id.cell_search_groups, AdvancedPeopleOrGroupOrProductSearchActivity.class);
        ((EditText) a.findViewById(R.id.input)).setText("5");
        a.findViewById(R.id.button_search).performClick();
        assertEquals("面料采购群|", names(open(GroupsSearchListActivity.class, started(a)).getListAdapter()));
    }

    /**
     * Creates any missing directories, writes four fixed bytes to the named file under external
     * storage and answers its path.
     */
    static String picture(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        return f.getPath();
    }

    @Test
    public void imageViewer() throws Exception {
        String a = picture("a.png"), b = picture("b.png");
        // The viewer is given the whole array plus the selected path, which is the second entry.
        LookImageActivity s = open(LookImageActivity.class, new Intent().putExtra("extra_imageUrl", b)
                .putStringArrayListExtra("extra_imageUrlArray", new ArrayList<String>(Arrays.asList(a, b))));
        assertEquals(s.getString(R.string.text_look_image), s.getNavigationBarHelper().titleView.getText().toString());
        // The pager position modulo 4 equals the selected image's index 1, so a position such as 5
        // (4 + 1) also passes.
        assertEquals(1, ((android.support.v4.view.ViewPager) s.findViewById(R.id.viewPager)).getCurrentItem() % 4);
        // The right text button saves the image on show; the toast names the target folder and a
        // file name starting with the source's base name.
        s.getNavigationBarHelper().rightTextButton.performClick();
        assertTrue(toast().startsWith("已保存至手机sd卡 /上上车图片/b_"));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "上上车图片").list().length);
        // An Intent without image extras makes the viewer finish at once.
        assertTrue(open(LookImageActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void avatarViewer() throws Exception {
        // The user's avatar on the server is set to a local file before the profile loads, so the
        // viewer can load it.
        server.find("users", "uid", LINA).put("avatar", picture("lina.png"));
        UserProfileActivity lina = linaProfile();
        ViewUserIconActivity s = tap(lina, lina.findViewById(R.id.profile_avatar), ViewUserIconActivity.class);
        assertEquals("李娜", s.getNavigationBarHelper().titleText.getText().toString());
        // The loading bar is gone once the avatar has been shown.
        assertEquals(View.GONE, s.findViewById(R.id.loading_bar).getVisibility());
        // An Intent carrying only extra_userId makes the viewer finish at once.
        assertTrue(open(ViewUserIconActivity.class, new Intent().putExtra("extra_userId", LINA)).isFinishing());
    }
}
