/*
 * Runs the main course screen: it loads the units of the current course and the sessions, grammar
 * and vocabulary of the current unit, and shows the sessions as tabbed pages in a ViewPager. Two
 * sliding menus are built only on the first press of their buttons: the left one switches course,
 * opens other screens or shared apps, and the right one picks a unit. onCreate counts launches in
 * the "BCourse" preferences to time ads and the upgrade dialog, and starts a server check that
 * fills arrAppShare for the left menu. It then calls loadUnitOfCourse, which calls loadSession.
 * Shared state such as coure_type, unit_id, arrSession, grammar, vocabulary and the counters is
 * held in BaseActivity fields.
 */
package com.norbelor.course.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.norbelor.course.R;
import com.norbelor.course.activity.bbc_page.SessionPageAdapter;
import com.norbelor.course.models.AppObj;
import com.norbelor.course.models.Grammar;
import com.norbelor.course.models.MenuAdapter;
import com.norbelor.course.models.MenuObj;
import com.norbelor.course.models.Session;
import com.norbelor.course.models.Unit;
import com.norbelor.course.models.UnitAdapter;
import com.norbelor.course.models.Vocabulary;
import com.norbelor.course.server.asyntasks.AsyncTaskEntry;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.course.utils.AppConstants;
import com.norbelor.course.views.DialogDictionary;
import com.norbelor.course.views.DialogMessage;
import com.norbelor.course.views.DialogUpgrade;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Left menu, built on the first press of btnMenu and reused after that.
     */
    private SlidingMenu menu = null;
    /**
     * Right menu listing arrUnit, built on the first press of btnUnit.
     */
    private SlidingMenu unit_menu = null;
    /**
     * Units of the current course. It is cleared and refilled in place by loadUnitOfCourse, so the
     * unit adapter is handed this same list.
     */
    private ArrayList<Unit> arrUnit = null;
    private TextView title = null;

    private ViewPager viewPager = null;
    private SessionPageAdapter pageAdapter = null;
    private PagerSlidingTabStrip tabsStrip = null;
    /**
     * Adapter of the unit menu; stays null until initUnitMenu runs.
     */
    private UnitAdapter unitdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        IS_SHOW_RATING = true;
        // Counters for the ad triggers start fresh on each creation. Unit picks raise
        // numOpenDetail from 1.
        numOpenGame = 1;
        numOpenDetail =1;
        SharedPreferences setting = getSharedPreferences("BCourse", MODE_PRIVATE);
        // The launch count is read, raised by one and written back at once, so the first launch
        // sees numOpen 1.
        numOpen = setting.getInt("numOpen", 0);
        numOpen ++;
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("numOpen", numOpen);
        editor.commit();
        // Return ads are enabled only from the second launch on, and only on launches that are
        // multiples of 3 (3, 6, 9...).
        if (numOpen > 1) {
            if(numOpen % 3 == 0){
                StartAppSDK.enableReturnAds(true);
            }
        }
        // check update version
        checkUpdate();
        title = (TextView)findViewById(R.id.title);
        title.setTypeface(fontBold);
        title.setText("Unit "+unit_id);


        // show dialoge
        if(numOpen %9 ==0) {
            // The upgrade dialog appears on every ninth launch (9, 18...). On launch 9 the
            // return-ads condition above also holds.
            showUpgratePRO();
       }


        ImageButton btnUnit = (ImageButton)findViewById(R.id.btnUnit);
        btnUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press builds the menu. Later presses only redraw the adapter, because
                // arrUnit may have been refilled by a course change since then.
                if(unit_menu ==null){
                    initUnitMenu();
                }else{
                    unitdapter.notifyDataSetChanged();
                }
                // Both menus attach to the same activity, so each press sets its side again before
                // toggling.
                unit_menu.setMode(SlidingMenu.RIGHT);
                unit_menu.toggle();
            }
        });

        ImageButton btnMenu = (ImageButton)findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menu ==null){
                    initMenu();
                }else{
                    menudapter.notifyDataSetChanged();
                }
                menu.setMode(SlidingMenu.LEFT);
                menu.toggle();
            }
        });

        // Both lists must exist before loadUnitOfCourse runs at the end of onCreate, since it
        // clears and fills them.
        arrUnit = new ArrayList<>();
        arrSession = new ArrayList<>();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Keeps up to five pages on each side of the current one alive instead of rebuilding them
        // when swiping.
        viewPager.setOffscreenPageLimit(5);

        tabsStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabsStrip.setAllCaps(true);
        tabsStrip.setShouldExpand(true);
        tabsStrip.setDividerColorResource(R.color.color99);
        tabsStrip.setIndicatorColorResource(R.color.main_color);
        tabsStrip.setUnderlineColorResource(R.color.color99);
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The strip's first child is the layout that holds one TextView per tab. The
                // selected tab gets the main color and all other tabs get black.
                LinearLayout vg = (LinearLayout) tabsStrip.getChildAt(0);
                int nCount = vg.getChildCount();

                for(int k= 0;k<nCount;k++){
                    TextView tv = (TextView)vg.getChildAt(k);
                    if(k==position){
                        tv.setTextColor(getResources().getColor(R.color.main_color));
                    }else{
                        tv.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadUnitOfCourse(coure_type);
    }

    /**
     * Switches course: it stores the name under "coure_type" and reloads and decodes that course's
     * units, then reloads sessions. unit_id is kept as it is, so sessions are looked up for the
     * old unit number within the new course.
     */
    private void loadUnitOfCourse(String courseName){
        coure_type = courseName;
        SharedPreferences setting = getSharedPreferences("BCourse", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("coure_type", coure_type);
        editor.commit();

        arrUnit.clear();
        arrUnit.addAll(Unit.getUnitByCourse(coure_type));
        for(Unit u: arrUnit){
            u.decodeContent();
        }
        loadSession();
    }

    /**
     * Loads the sessions of unit_id within coure_type, decoding each one and loading its
     * thumbnail. Grammar and vocabulary are looked up by unit_id alone. The first call creates the
     * pager adapter; later calls ask the existing adapter to refresh.
     */
    private void loadSession(){
        arrSession.clear();
        arrSession.addAll(Session.getSessionByUnit(unit_id, coure_type));
        for(Session s: arrSession){
            s.decodeContent();
            s.loadThumb(MainActivity.this, coure_type);
        }

        //Grammar
        grammar = Grammar.getGrammarByUnitID(unit_id);
        grammar.decodeContent();

        //vocabulary
        vocabulary = Vocabulary.getVocabularyByUnitID(unit_id);
        vocabulary.decodeContent();

        //load pages view
        if(pageAdapter==null){
            pageAdapter = new SessionPageAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pageAdapter);
            // The tab views exist only after the strip is bound to the pager, so the coloring
            // below has to come after this call. Tab 0 starts highlighted because the pager opens
            // on the first page.
            tabsStrip.setViewPager(viewPager);

            LinearLayout vg = (LinearLayout) tabsStrip.getChildAt(0);
            int nCount = vg.getChildCount();

            for(int k=0;k<nCount;k++){
                TextView tv = (TextView)vg.getChildAt(k);
                if(k==0){
                    tv.setTextColor(getResources().getColor(R.color.main_color));
                }else{
                    tv.setTextColor(getResources().getColor(R.color.colorBlack));
                }

            }

        }else{
            pageAdapter.refreshPage();
        }
    }

    /**
     * Kept as a field so btnMenu can redraw the left menu on later presses.
     */
    MenuAdapter menudapter;
    /**
     * Item IDs: -1 separators, 1 to 3 courses, 4 the dictionary, 5 and 6 screens, 100 to 102 fixed actions, and 1000
     * plus the app id for shared apps.
     */
    private void initMenu(){
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setBehindOffset((int) getResources().getDimension(R.dimen.menu_offset));
        menu.setFadeDegree(0.5f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_slide);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
            }
        });

        menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });

        View menu_view = menu.getRootView();
        final ArrayList<MenuObj> arrItems = new ArrayList<>();
        // One icon decoded once and shared by the Dictionary, Reference Apps and Rate items.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic);
        arrItems.add(new MenuObj(1, "British Course 1", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
        arrItems.add(new MenuObj(2, "British Course 2", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
        arrItems.add(new MenuObj(3, "British Course 3", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
        arrItems.add(new MenuObj(-1, "-----", null));
        arrItems.add(new MenuObj(4, "Dictionary", bitmap));
        arrItems.add(new MenuObj(5, "Video Library", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_video)));
        arrItems.add(new MenuObj(6, "Radio Online", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_radio)));
        // Shared apps come from checkUpdate. The list is read only when the menu is first built,
        // so a reply that arrives later does not add rows.
        if(arrAppShare!=null && arrAppShare.size()>0){
            arrItems.add(new MenuObj(-1, "-----", null));
            for(AppObj a: arrAppShare){
                // checkUpdate gives each app its list index as appID. For example, the third app
                // gets ID 1002.
                arrItems.add(new MenuObj(1000+a.appID, a.appName, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_app)));
            }
        }
        arrItems.add(new MenuObj(-1, "-----", null));
        arrItems.add(new MenuObj(100, "Setting", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_setting)));
        arrItems.add(new MenuObj(101, "Reference Apps", bitmap));
        arrItems.add(new MenuObj(102, "Rate & Feedback", bitmap));
        ListView listview = (ListView)menu_view.findViewById(R.id.menu_list);
        menudapter = new MenuAdapter(this, R.layout.item_menu, arrItems, new MenuAdapter.MenuListener()  {
            @Override
            public void click_item(MenuObj item, int pos) {
                if(item.ID==-1){
                    return;
                }
                // Reverses the offset: ID 1002 gives index 2 in arrAppShare, which is the same app
                // because appID equals its list index.
                if(item.ID>=1000){
                    int i = item.ID-1000;
                    AppObj app = arrAppShare.get(i);
                    openApp(app.appLinkIcon, app.appLink);
                    return;
                }
                // Cases that break fall through to the toggle after the switch; the others toggle
                // and return themselves. As a result every item except separators and shared apps
                // closes the menu.
                switch (item.ID){
                    case 1:
                        loadUnitOfCourse("coure1");
                        break;
                    case 2:
                        loadUnitOfCourse("coure2");
                        break;
                    case 3:
                        loadUnitOfCourse("coure3");
                        break;
                    case 4:
                        // The dictionary dialog opens over this screen, and the menu closes behind
                        // it.
                        msgUtil.showDialogDictionary(MainActivity.this, new DialogDictionary.ProcessDialogDictionary() {
                            @Override
                            public void click_close() {

                            }
                        });
                        break;
                    // The intent field is inherited from BaseActivity and reused for each screen
                    // launch.
                    case 5: {
                        intent = new Intent(MainActivity.this, VideoListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                        break;
                    }
                    case 6: {
                        intent = new Intent(MainActivity.this, RadioActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                        break;
                    }
                    case 100:
                        intent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        menu.toggle();
                        return;
                    case 101:
                        intent = new Intent(MainActivity.this, MoreAppActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        menu.toggle();
                        return;
                    case 102:{
                        // Opens the app's own store listing from AppConstants.APP_LINK, passing an
                        // empty icon link.
                        openApp("", AppConstants.APP_LINK);
                        menu.toggle();
                        return;
                    }
                    default:
                        menu.toggle();
                        return;
                }
                menu.toggle();
            }
        });
        listview.setAdapter(menudapter);
        menudapter.notifyDataSetChanged();
    }

    /**
     * Builds the right-hand unit menu over arrUnit. A pick switches unit_id, reloads the sessions
     * and saves the choice under "unit_id" in the "BCourse" preferences.
     */
    private void initUnitMenu(){
        unit_menu = new SlidingMenu(this);
        unit_menu.setMode(SlidingMenu.RIGHT);
        unit_menu.setBehindOffset((int) getResources().getDimension(R.dimen.menu_offset));
        unit_menu.setFadeDegree(0.5f);
        unit_menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        unit_menu.setMenu(R.layout.menu_unit);
        unit_menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
            }
        });
        unit_menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });

        View menu_view = unit_menu.getRootView();
        ListView listview = (ListView)menu_view.findViewById(R.id.menu_list);
        unitdapter = new UnitAdapter(this, R.layout.item_unit, arrUnit, new UnitAdapter.UnitListener() {
            @Override
            public void click_item(Unit item, int pos) {
                // numOpenDetail starts at 1 in onCreate, so the countdown ad shows on the 4th,
                // 9th, 14th pick (counter 5, 10, 15), and never on the first launch.
                numOpenDetail++;
                if(numOpen > 1) {
                    if(numOpenDetail % 5 ==0){
                        showAdsCountDown(MainActivity.this);
                    }
                }

                unit_id = item.Id;
                // The title and the sessions must change before the menu closes, so the user sees
                // the new unit.
                title.setText("Unit "+unit_id);
                loadSession();

                SharedPreferences setting = getSharedPreferences("BCourse", MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt("unit_id", unit_id);
                editor.commit();
                unit_menu.toggle();

                // Redraws the unit rows after the chosen unit changes.
                unitdapter.notifyDataSetChanged();
            }
        });
        listview.setAdapter(unitdapter);
        unitdapter.notifyDataSetChanged();
    }


    /*              CHECK UPDATE                  */
    private void checkUpdate(){
        // The reply is "-1" when the server cannot be reached; otherwise it is JSON. Any
        // JSONException is caught and ignored. If an app entry is malformed, the loop stops and
        // keeps the apps read before it.
        AsyncTaskEntryDelegate updateDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int type) {
            }

            @Override
            public void onSuccess(int type, String response) {
                if(response.compareToIgnoreCase("-1")==0){
                    msgUtil.showToast(MainActivity.this, "Can not connect to server, please check internet on your device.");
                    return;
                }
                try{
                    JSONObject json = new JSONObject(response);
                    // Only a reply whose "type" is "1" is used. In "update", a trailing 1 sets
                    // IS_NEW and a leading 1 shows the update dialog. For example, "10" shows only
                    // the dialog, "01" only sets the flag, and "11" does both.
                    if("1".compareToIgnoreCase(json.getString("type"))==0){
                        String update = json.getString("update");
                        String linkUpdate = json.getString("linkUpdate");
                        if(update.endsWith("1")){
                            IS_NEW = true;
                        }
                        if(update.startsWith("1")){
                            showUpdate(linkUpdate);
                        }
                        JSONArray jarr = json.getJSONArray("apps");
                        // Replaces the previous list. The loop index becomes each app's appID,
                        // which the left menu relies on to map an item ID back to a position.
                        arrAppShare.clear();
                        for(int ii=0;ii<jarr.length();ii++){
                            JSONObject j = jarr.getJSONObject(ii);
                            String app_name = j.getString("app_name");
                            String app_link = j.getString("app_link");
                            String app_capt = j.getString("app_capt");
                            AppObj app = new AppObj(ii, app_name, app_link, app_capt);
                            arrAppShare.add(app);
                        }
                    }
                }catch (JSONException e){}
            }

            @Override
            public void onFailure(int type, String response) {
            }
        };
        AsyncTaskEntry asyncTask = new AsyncTaskEntry(updateDelegate);
        // Request type 1 comes back as type in the delegate; the URL carries the installed
        // version.
        asyncTask.executeGet(1, urlUtil.checkUpdate(version), "");
    }

    private void showUpdate(final String link){
        // Offers the update and opens the link from the server reply if the user accepts; Later
        // does nothing.
        msgUtil.showDialogMessage(this, "New version", "At the moment, we have new version on PlayStore, Would you like to upgrade now to use new features?", true, true, "Update", "Later", new DialogMessage.ProcessDialogMessage() {
            @Override
            public void click_Ok() {
                openApp("", link);
            }
            @Override
            public void click_Cancel() {
            }
        });
    }

    private void showUpgratePRO(){
        msgUtil.showDialogUpgrade(MainActivity.this, new DialogUpgrade.ProcessDialogUpgrade() {
            @Override
            public void click_upgrade() {
                String id = "com.norbelor.coursepro";
                // Opens the store page of the pro edition's package.
                openApp("", "https://play.google.com/store/apps/details?id="+id);
            }

            @Override
            public void click_close() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the screen state
        // survives pressing back.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
