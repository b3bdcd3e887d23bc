/*
 * Shows the radio channels for the selected country in a list, with a right-hand sliding menu of
 * countries to switch between. onCreate wires the buttons, attaches radioListener to the inherited
 * radioService and starts two POST requests. parserData handles their responses: it fills
 * arrChannel or arrCountry, builds or refreshes the adapters and queues an icon download for each
 * item without a bitmap. Tapping a channel runs callPlayAudio, which keeps the chosen row in
 * indexObjSelect, saves the ids to shared preferences and drives the service. Service callbacks
 * and icon downloads redraw single rows through updateOnlyCell.
 */
package com.norbelor.course.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.norbelor.course.R;
import com.norbelor.course.models.CountryAdapter;
import com.norbelor.course.models.CountryObj;
import com.norbelor.course.models.RadioAdapter;
import com.norbelor.course.models.RadioObj;
import com.norbelor.course.models.RadioService;
import com.norbelor.course.server.ParserJsonData;
import com.norbelor.course.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.course.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.course.server.asyntasks.AsyncTaskEntry;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.course.utils.AppConstants;
import com.norbelor.course.utils.CircleImage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RadioActivity extends BaseActivity {

    private TextView title = null;
    private RadioAdapter adapter = null;
    private ListView mListview = null;

    private SlidingMenu menu = null;
    private CountryAdapter menudapter;
    private ArrayList<CountryObj> arrCountry;

    /**
     * Backing list of the channel adapter; parserData clears and refills this same instance
     * instead of replacing it, so the adapter created in setListview keeps seeing current data.
     */
    private ArrayList<RadioObj> arrChannel;

    /**
     * Position in arrChannel of the station last chosen, or -1 when none; callPlayAudio compares a
     * tapped index against it to decide between switching station and toggling pause.
     */
    private int indexObjSelect = -1;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        //----Title
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(fontBold);
        title.setText(countryName_selected);
        //----btn back
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				// Any exception from the service is swallowed so that finish below still runs.
				try {
					if(radioService != null){
						if(radioService.isPlaying()){
							callPlayAudio(null, indexObjSelect);
							radioService.playUrlAudio("");
						}

						// cancelPlayer is reached whether or not the service reported playing, so
						// the player is cancelled on every exit through this button.
						radioService.cancelPlayer();
					}
				}catch (Exception e){}

                finish();
                //---animation
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });
        //----btn choose country
        ImageButton btnCountry = (ImageButton) findViewById(R.id.btnCountry);
        btnCountry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // menu stays null until the country response has been parsed and initMenu has run,
                // so until then this button does nothing.
                if (menu != null)
                {
                    menu.setMode(SlidingMenu.RIGHT);
                    menu.toggle();
                }
            }
        });

        // The service reports loading state to the rows through this listener; onDestroy detaches
        // it again.
        if(radioService != null){
			radioService.listener = radioListener;
		}

        indexObjSelect = -1;
        mListview = (ListView) findViewById(R.id.listview);

        // Both requests run asynchronously: request 1 builds the country menu and request 0 fills
        // the channel list.
        connectServer(1);//radio country
        connectServer(0);//radio audio list
    }

    /**
     * Creates the adapter only once, over arrChannel; later calls just notify it, which works
     * because arrChannel is refilled in place. Scrolling to position 0 makes a newly loaded list
     * start at its first station.
     */
    private void setListview(){
        if(adapter == null){
            adapter = new RadioAdapter(this, R.layout.item_radio, arrChannel, new RadioAdapter.RadioListener() {
				@Override
				public void click_item(RadioObj obj, int idx) {
					callPlayAudio(obj, idx);
				}

				@Override
				public void click_mute(RadioObj obj, int idx) {
					// Mute flips isMute and sets the player volume on both channels to 0 or 1;
					// only the tapped row is then redrawn.
					isMute = !isMute;

					if(!isMute){
						radioService.player.setVolume(1f, 1f);
					}else{
						radioService.player.setVolume(0f, 0f);
					}

					updateOnlyCell(idx);
				}
			});
        }

        if(mListview.getAdapter() == null){
            mListview.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        mListview.smoothScrollToPosition(0);
    }

    /**
     * Redraws one row without refreshing the whole list. It turns the data index into an index
     * among the visible children and asks the adapter to rebind that existing view; with rows 5
     * onward on screen, idx 7 maps to child 2. For a row off screen, getChildAt returns null.
     */
    private void updateOnlyCell(int idx) {
        // Rejects -1 (no selection) and indexes past the end of a list that was refilled with
        // fewer stations.
        if (idx < 0 || idx >= arrChannel.size()) {
            return;
        }

        int wantedPosition = idx;

        // get first visible list item position
        int firstPosition = mListview.getFirstVisiblePosition();

        // position of the wanted item among the visible children
        int wantedChild = wantedPosition - firstPosition;

        // get view of child item by referencing its position from the top of visible list
        View v = mListview.getChildAt(wantedChild);

        // call to adapter
        mListview.getAdapter().getView(wantedPosition, v, mListview);
    }

    /**
     * Ignores a null station. Tapping a new row sets the old row's statusPlay to 0, sets the new
     * one to 1, saves its ID under radio_id and starts its link. Tapping the current row again
     * pauses it (status 3) if the service reports playing, or resumes it (status 2) if not.
     */
    private void callPlayAudio(RadioObj obj, int idx) {
        if(obj == null) return;

        // Any exception, such as an index outside a refilled arrChannel, is swallowed, leaving the
        // row states as far as they had been updated.
        try {
            if (indexObjSelect != idx) {// a different station

                // indexObjSelect is -1 before the first choice, so there is no previous row to
                // reset.
                if (indexObjSelect >= 0) {

                    arrChannel.get(indexObjSelect).statusPlay = 0;
                    radio_id_selected = -1;

                    updateOnlyCell(indexObjSelect);
                }
                indexObjSelect = idx;

                RadioObj objSelect = arrChannel.get(indexObjSelect);
                objSelect.statusPlay = 1;

                // radio_id_selected is also what parserData matches rows against to restart the
                // station after the channel list is loaded again.
                radio_id_selected = objSelect.ID;
                SharedPreferences.Editor editor = getSharedPreferences("BCourse", MODE_PRIVATE).edit();
                editor.putInt("radio_id", radio_id_selected);
                editor.commit();

                updateOnlyCell(indexObjSelect);

                String link = objSelect.link;
                radioService.playUrlAudio(link);
            } else{
                RadioObj objSelect = arrChannel.get(indexObjSelect);
                if(radioService.isPlaying()){
                    objSelect.statusPlay = 3;
                    radioService.pausePlayer();
                }else{
                    objSelect.statusPlay = 2;
                    radioService.go();
                }
                updateOnlyCell(indexObjSelect);
            }
        }catch (Exception e){}
    }

    /**
     * Service callbacks: showloading sets the selected row's statusPlay to 1 and hideloading sets
     * it to 2, each then redrawing only that row; the other two callbacks do nothing here.
     */
    RadioService.RadioServiceListener radioListener = new RadioService.RadioServiceListener() {
        @Override
        public void showloading() {
            if (radio_id_selected == -1) return;
            RadioObj objSelect = arrChannel.get(indexObjSelect);
            objSelect.statusPlay = 1;

            updateOnlyCell(indexObjSelect);
        }

        @Override
        public void hideloading() {
            if (indexObjSelect == -1) return;

            RadioObj objSelect = arrChannel.get(indexObjSelect);
            objSelect.statusPlay = 2;

            updateOnlyCell(indexObjSelect);
        }

        @Override
        public void updateInfo() {}

		@Override
		public void playFinish() {}
	};

    /**
     * Builds the country menu once, on the first country response. menu_offset sets how much of
     * this screen stays visible while the menu is open.
     */
    private void initMenu()
    {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);

        int width = (int) getResources().getDimension(R.dimen.menu_offset);
        menu.setBehindOffset(width);

        menu.setFadeDegree(0.5f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_country);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener()
        {
            @Override
            public void onOpen()
            {

            }
        });
        menu.setOnCloseListener(new SlidingMenu.OnCloseListener()
        {
            @Override
            public void onClose()
            {

            }
        });

        ListView listview = (ListView) menu.getRootView().findViewById(R.id.country_list);

        menudapter = new CountryAdapter(this, R.layout.item_country, arrCountry, new CountryAdapter.CountryListener() {
            @Override
            public void click_item(CountryObj obj, int idx) {
                // An entry with ID -1, or the country already shown, only closes the menu.
                if (obj.ID == -1 || obj.ID == countryID_selected) {
                    menu.toggle();
                    return;
                }

                // Switching country clears the station choice in memory and, below, in preferences
                // (radio_id -1), so the new channel list starts with no row selected or restarted.
                numOpenDetail++;
                indexObjSelect = -1;

                radio_id_selected = -1;
                countryID_selected = obj.ID;
                countryName_selected = obj.name;

                title.setText(countryName_selected);

                // Cancelled whether playing, paused or still buffering, so no old station starts
                // after the selection was cleared.
                try {
                    radioService.cancelPlayer();
                }catch (Exception e){}

                SharedPreferences.Editor editor = getSharedPreferences("BCourse", MODE_PRIVATE).edit();
                editor.putInt("country_id", countryID_selected);
                editor.putString("country_name", countryName_selected);
                editor.putInt("radio_id", radio_id_selected);
                editor.commit();

                // Reloads channels for the new country; setListview then scrolls the list back to
                // the top.
                connectServer(0);

                //-----------------update--menu------------------
                menudapter.notifyDataSetChanged();
                //----menu
                menu.toggle();
            }
        });

        listview.setAdapter(menudapter);
        menudapter.notifyDataSetChanged();
    }

    Dialog dialogProgress = null;
    AsyncTaskEntry asynEntryTask = null;
    /**
     * Posts request idReq to the URL from urlUtil with a form-style parameter string: 0 asks for
     * channels of countryID_selected, 1 asks for countries along with the app version. When
     * offline it shows a message and sends nothing. The delegate hands any response other than
     * "-1" to parserData and shows an error dialog for "-1".
     */
    private void connectServer(int idReq){
        if (!isNetworkAvailable()) {
            msgUtil.showDialogMessage(this, "You're offline", "Please check connection on your device.", false, true);
            return;
        }

        StringBuffer param = null;
        // only the channel list request shows a progress dialog
        if (idReq == 0) {
            dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
            dialogProgress.setCancelable(false);
        }

        String link = "";
        switch (idReq) {
            case 0:
                link = urlUtil.getChannelOfID();

                param = new StringBuffer();
                param.append("&key_api=");
                param.append(AppConstants.KEY_API);
                param.append("&country_id=");
                param.append(countryID_selected);
                param.append("&type_os=");
                param.append("ANDROID");
                break;
            case 1:
                link = urlUtil.getCountry();

                param = new StringBuffer();
                param.append("&key_api=");
                param.append(AppConstants.KEY_API);
                param.append("&app_version=");
                param.append(version);
                param.append("&type_os=");
                param.append("ANDROID");
                break;
        }

        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onSuccess(int requestId, String response) {
                if (!response.equalsIgnoreCase("-1")) {
                    parserData(requestId, response);
                } else {
                    msgUtil.showDialogMessage(RadioActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
                }

                // Only request 0 created a dialog, so only that request dismisses one.
                if (requestId == 0) {
                    dialogProgress.dismiss();
                }
            }

            @Override
            public void onStart(int requestId) {
                if (requestId == 0) {
                    dialogProgress.show();
                }
            }

            @Override
            public void onFailure(int requestId, String result) {
                if (idReq == 0) {
                    dialogProgress.dismiss();
                }

                msgUtil.showToast(RadioActivity.this, result);
            }
        };
        // An idReq other than 0 or 1 leaves link empty, and no request is sent.
        if (link.length() > 0) {
            asynEntryTask = new AsyncTaskEntry(delegate);
            asynEntryTask.executePost(idReq, link, param.toString());
        }
    }

    /**
     * Parses a response by request id; only UnsupportedEncodingException is caught here, so other
     * exceptions from the parser propagate to the delegate.
     */
    private void parserData(int idReq, String dataString) {
        try {

            ParserJsonData parser = new ParserJsonData();
            switch (idReq) {
                case 0: {
                    List<RadioObj> arr = parser.parserRadio(this, dataString);

                    // Created on the first response and refilled in place afterwards, because the
                    // channel adapter holds this same instance.
                    if (arrChannel == null) {
                        arrChannel = new ArrayList<>(arr.size());
                    } else {
                        arrChannel.clear();
                    }

                    arrChannel.addAll(arr);

                    setListview();
                    int idx = 0;

                    // idx follows each row's position: it is passed to the icon download and used
                    // to restart the row whose ID equals radio_id_selected.
                    for (RadioObj obj : arrChannel) {
                        if (obj.appIcon == null) {
                            String link = "http://media-host.example/" + obj.image;
                            connectGetImage(0, obj.ID, obj.name, idx, link);
                        }

                        //---check the station that is playing
                        if (obj.ID == radio_id_selected) {
                            // If indexObjSelect already equals idx, callPlayAudio toggles pause
                            // instead of restarting the stream.
                            callPlayAudio(obj, idx);
                        }

                        idx++;
                    }

                    break;
                }
                case 1:
                    ArrayList<CountryObj> arr = parser.parserCountry(this, dataString);

                    arrCountry = new ArrayList<>(arr);

                    //--------------menu---------------------------
                    if (menu == null) {
                        // The menu is built on the first country response; later responses only
                        // notify its adapter.
                        initMenu();
                    } else {
                        menudapter.notifyDataSetChanged();
                    }
                    int idx = 0;

                    for (CountryObj obj : arrCountry) {
                        if (obj.appIcon == null) {
                            String link = "http://media-host.example/" + obj.image;
                            connectGetImage(1, obj.ID, obj.name, idx, link);
                        }

                        idx++;
                    }
                    break;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    AsyncTaskBitmap asynBitmapTask = null;

    /**
     * Downloads one icon asynchronously: whatRequest 0 targets a channel, 1 a country. On success
     * the item is looked up by ID, not position. A channel icon is cropped through CircleImage and
     * only its row is redrawn; a country icon is stored as downloaded and the whole menu adapter
     * is refreshed.
     */
    private void connectGetImage(int whatRequest, int id, String name, int index, String urlImgStr) {
        AsyncTaskBitmapDelegate delegate = new AsyncTaskBitmapDelegate() {
            @Override
            public void onSuccess(int itemId, int position, Bitmap bitmap, String imageName) {

                try {
                    switch (whatRequest) {
                        case 0: {
                            CircleImage circImg = new CircleImage(RadioActivity.this);

                            for (RadioObj obj : arrChannel) {
                                if (obj.ID == itemId) {
                                    Bitmap bmpOutput = circImg.transform(bitmap);

                                    obj.appIcon = bmpOutput;
                                    //------update----------
                                    updateOnlyCell(position);
                                    break;
                                }
                            }

                            break;
                        }
                        case 1:

                            for (CountryObj obj : arrCountry) {
                                if (obj.ID == itemId) {
                                    obj.appIcon = bitmap;
                                    menudapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(int requestId, int position) {

            }

            // A failed download leaves appIcon null, so parsing that list again queues the icon
            // again.
            @Override
            public void onFailure(int requestId, int position, String result) {

            }
        };
        asynBitmapTask = new AsyncTaskBitmap(delegate);

        asynBitmapTask.excuteBitmap(id, index, urlImgStr, "", name);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The service outlives this screen, so it stops calling back into it.
        if(radioService != null && radioService.listener == radioListener){
            radioService.listener = null;
        }

    }
}
