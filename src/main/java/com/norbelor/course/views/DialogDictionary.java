/*
 * Shows a full-screen dictionary dialog. Typing in the search box sends a debounced server search,
 * and its results, like the stored history shown on open, fill a list. Tapping a word opens a
 * detail panel that renders the word's HTML content in a WebView. Further panels slide over the
 * search view for recent, favourite, top-1000 and topic word lists. Each reads the local store
 * first and falls back to a server request whose result is then stored. Audio plays through the
 * shared BaseActivity.mp3Service, whose callbacks this dialog routes to the right row or button
 * through kypeAudioPlay and indexObjSelect, while font size and cache flags persist in shared
 * preferences.
 */
package com.norbelor.course.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.models.LMTopicObj;
import com.norbelor.course.models.LMTopicWordAdapter;
import com.norbelor.course.models.LMTopicWordObj;
import com.norbelor.course.models.LMWordAdapter;
import com.norbelor.course.models.LMWordObj;
import com.norbelor.course.models.Mp3Service;
import com.norbelor.course.server.ServerConfigs;
import com.norbelor.course.server.asyntasks.AsyncTaskEntry;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.course.utils.AppConstants;
import com.norbelor.course.utils.MessageUtil;
import com.norbelor.course.utils.StringUtil;
import com.norbelor.course.utils.animation.AnimationControl;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDictionary extends Dialog {
	/**
	 * Callback to the host; the close button calls click_close just before the dialog dismisses
	 * itself.
	 */
	public static abstract class ProcessDialogDictionary {
		public abstract void click_close();
	}
	/**
	 * Bridge object registered on webViewDetail under the name MyJSClient, so script in a loaded
	 * detail page can call getStringFromJS.
	 */
	public class MyJavascriptInterface {
		Context context;
		public MyJavascriptInterface(Context c) {
		    // Save the Context object to 'this'
		    context = c;
		}
		/**
		 * Only the image argument is used, and it is shown as a toast; message, advanceID and
		 * last_post_id are ignored. The annotation is what makes the method reachable from
		 * JavaScript on API 17 and above.
		 */
		@JavascriptInterface
		public void getStringFromJS(String message, final String image, final int advanceID, final int last_post_id){
			msgUtil.showToast( context, image);
		}
	}
	/**
	 * Set once in the constructor; only the close button calls it.
	 */
	ProcessDialogDictionary listener;
	//search
	private Button btnMore = null;
	private Button btnRecent = null;
	private EditText edtSearch = null;
	private TextView txtNotfound = null;
	private MyListView mListviewSearch = null;
	private LMWordAdapter adapterSearch = null;
	private AnimationControl animationManager = null;
	private MessageUtil msgUtil = null;
	private ArrayList<LMWordObj> arrWordSearch = null;
	/**
	 * Row of the currently selected or playing audio cell, or -1 for none. One index is shared by
	 * the search, word and word-of-topic lists, and kypeAudioPlay tells which list it points into.
	 */
	private int indexObjSelect = -1;
	private ArrayList<LMTopicObj> arrTopics = new ArrayList<LMTopicObj>();
	private ArrayList<LMTopicWordObj> arrWordOfTopic = new ArrayList<LMTopicWordObj>();
	private ArrayList<LMWordObj> arrWords = new ArrayList<LMWordObj>();
	/**
	 * Word whose detail is showing; the favourite, bre and ame buttons act on it, and it stays set
	 * after the detail panel closes.
	 */
	private LMWordObj lmObjSelect = null;
	private RelativeLayout layoutDetail = null;
	/**
	 * Default font size applied to the detail WebView; -1 read from preferences means no size has
	 * been saved yet.
	 */
	protected int scaleSize;
	private WebView webViewDetail = null;
	private ImageButton btnFav = null;
	private RelativeLayout breLayout = null;
	private ImageButton breAudio = null;
	private ImageView breAnimation = null;
	private ProgressBar breLoading = null;
	private RelativeLayout ameLayout = null;
	private ImageButton ameAudio = null;
	private ImageView ameAnimation = null;
	private ProgressBar ameLoading = null;
	/**
	 * Which source started the current audio: 0 search list, 1 bre button, 2 ame button, 3 word
	 * list, 4 word-of-topic list; -1 before any play.
	 */
	private int kypeAudioPlay = -1;
	private RelativeLayout layoutTopic = null;
	private WebView mWebViewTopic = null;
	private RelativeLayout layoutWordOfTopic = null;
	private MyListView mListviewWordOfTopic = null;
	private LMTopicWordAdapter adapterWordOfTopic = null;
	private TextView layoutWordOfTopicTitle = null;
	private RelativeLayout layoutWord = null;
	private MyListView mListviewWord = null;
	private LMWordAdapter adapterWord = null;
	private TextView layoutWordTitle = null;
	private PopupWindow popupMenu;
	private PopupWindow popupFontsize;
	private SeekBar sizeBarFontsize;
	/**
	 * Seek bar maximum; minSize below is the floor that seek bar values are clamped up to. Both
	 * are stored next to scaleSize in preferences.
	 */
	protected int maxSize;
	protected int minSize;
	/**
	 * True once the matching top-1000 list has been downloaded and stored; persisted so later
	 * opens read it locally.
	 */
	private boolean isCache1000Spoken;
	private boolean isCache1000Written;
	/**
	 * Search request; reused while non-null, and cancelled and cleared on every text change.
	 */
	AsyncTaskEntry asynEntryTask = null;
	/**
	 * Latest content request (word, topic, word-of-topic or top list); each fetch replaces it, and
	 * the progress dialog's cancel handler cancels whichever is current.
	 */
	AsyncTaskEntry asynContentTask = null;
	/**
	 * Recreated by each fetch method; the delegates show it on start and dismiss it on success or
	 * failure.
	 */
	Dialog dialogProgress = null;
	Activity activity;

	Context mContext;
	/**
	 * Debounce timer for the search box; replaced on each non-empty edit.
	 */
	private Timer timer;
	private ProgressBar progressBar;

	/**
	 * Builds every panel and wires all listeners up front. The detail, topic, word and
	 * word-of-topic panels start hidden, and only the search list shows, filled from history when
	 * any exists. The context must be an Activity, since it is cast and later used for
	 * runOnUiThread and popups.
	 */
	public DialogDictionary(Context context, ProcessDialogDictionary listener) {
		super(context);
		activity = (Activity) context;
		mContext = context;
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_dictionary);
		// Set after setContentView so the dialog fills the screen instead of wrapping its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// With this, neither the back key nor outside touches close the dialog; the close button,
		// which also tells the listener, does.
		this.setCancelable(false);
		this.listener = listener;
		animationManager = new AnimationControl();
		msgUtil = new MessageUtil();
		final AdView bannerAds = (AdView) findViewById(R.id.dict_banner_ads);
		// Makes the banner visible only when an ad has loaded and BaseActivity.numOpen is above 1;
		// otherwise its visibility stays as the layout sets it.
		AdListener ad_listener =new AdListener(){
			@Override
			public void onAdLoaded() {
				if(BaseActivity.numOpen > 1){
					bannerAds.setVisibility(View.VISIBLE);
				}
				super.onAdLoaded();
			}
		};
				
		bannerAds
		.loadAd(new AdRequest.Builder().build());
		bannerAds.setAdListener(ad_listener);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		// Hidden at start; search_word shows it while a request runs.
		showProgressbar(false);
		edtSearch = (EditText) findViewById(R.id.dict_edtSearch);
		edtSearch.addTextChangedListener(searchTextWatcher);
		mListviewSearch = (MyListView) findViewById(R.id.dict_listview);
		mListviewSearch.setVisibility(View.GONE);
		txtNotfound = (TextView) findViewById(R.id.dict_notfound);
		txtNotfound.setText("Enter your word want to search.");
		btnRecent = (Button) findViewById(R.id.model_dictionary_menu_btnRecent);
		btnRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the word panel in kind 1, the Recent history.
				showWord(true,1);
			}
		});
		btnMore = (Button) findViewById(R.id.model_dictionary_menu_btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopMenu(btnMore);
			}
		});
		ImageButton btnClose = (ImageButton) findViewById(R.id.dict_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host is told first, then the dialog closes itself.
				listener.click_close();
				dismiss();
			}
		});
		arrWordSearch = new ArrayList<LMWordObj>();
		// History words are decoded before display; with no history the list stays hidden and the
		// prompt text shows instead.
		List<LMWordObj> arrTemp = LMWordObj.getHis();
		if(arrTemp != null && arrTemp.size() > 0){
			for(LMWordObj obj : arrTemp){
				obj.decodeContent();
				arrWordSearch.add(obj);
			}
			setListviewSearch();
			mListviewSearch.setVisibility(View.VISIBLE);
		}
		// The mp3 service is shared through BaseActivity, so assigning its listener here sends
		// every later playback callback to this dialog's mp3Listener, replacing whichever listener
		// was set before.
		if (BaseActivity.mp3Service != null) {
			BaseActivity.mp3Service.listener = mp3Listener;
		} 
		// Reads font sizes and the top-1000 cache flags; the font-size seek bar and the download
		// methods below write to the same preferences file.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"BCourse", Context.MODE_PRIVATE);
		scaleSize = sharedPreferences.getInt("scaleSize", -1);
		// The 21 and 11 fallbacks apply only when the bounds are missing; if scaleSize is also
		// missing, all three are replaced below from the WebView's default font size.
		maxSize = sharedPreferences.getInt("maxSize", 21);
		minSize = sharedPreferences.getInt("minSize", 11);
		isCache1000Spoken = sharedPreferences.getBoolean("isCache1000Spoken", false);
		isCache1000Written = sharedPreferences.getBoolean("isCache1000Written", false);
		layoutTopic = (RelativeLayout) findViewById(R.id.dict_layout_topic);
		layoutTopic.setVisibility(View.GONE);
		mWebViewTopic = (WebView) findViewById(R.id.dict_webview_topic);
		mWebViewTopic.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("file:///topic")) {
					@SuppressWarnings("unchecked")
					Vector<String> myVector = StringUtil.split(url, "/");
					String topic_code = myVector.lastElement();
					// A topic link opens the topic's own word: from local storage when its content
					// is present, otherwise fetched by get_word.
					LMTopicObj topicObj = LMTopicObj.getTopicByCode(topic_code);
					if (topicObj != null) {
						String wordCode = topicObj.word;
						LMWordObj lmObj = LMWordObj
								.getWordByCode(wordCode);
						if (lmObj != null
								&& lmObj.content.length() != 0) {
							showDetail(true, lmObj);
						} else {
							get_word(wordCode);
						}
					}
				}else if(url.startsWith("file:///show_all")) {
					@SuppressWarnings("unchecked")
					Vector<String> myVector = StringUtil.split(url, "/");
					// show_all links list every word of the topic. The shared arrWordOfTopic is
					// refilled from storage, and only when storage has none is the server asked.
					String topic_code = myVector.lastElement();
					LMTopicObj topicObj = LMTopicObj.getTopicByCode(topic_code);
					if (topicObj != null) {
						int topic_id = topicObj.Id;
						String topic_name = topicObj.name;
						// Cleared here so that get_wordoftopic, which appends, starts from an
						// empty list.
						arrWordOfTopic.clear();
						List<LMTopicWordObj> arrTemp = LMTopicWordObj.getAllWordOfTopic(topic_id);
						arrWordOfTopic.addAll(arrTemp);
						if(arrWordOfTopic.size() > 0){
							showWordOfTopic(true, topic_name);
						}else{
							get_wordoftopic(topic_id, topic_name);
						}
					}
				}
				// Always consumed, so the WebView never navigates away; URLs matching neither
				// prefix do nothing.
				return true;
			}
		});
		ImageButton btnCloseTopic = (ImageButton) findViewById(R.id.dict_btnCloseTopic);
		btnCloseTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTopic(false);
			}
		});
		layoutWordOfTopic = (RelativeLayout) findViewById(R.id.dict_layout_wordoftopic);
		layoutWordOfTopic.setVisibility(View.GONE);
		layoutWordOfTopicTitle = (TextView) findViewById(R.id.dict_layout_wordoftopic_title);
		mListviewWordOfTopic = (MyListView) findViewById(R.id.dict_listview_wordoftopic);
		ImageButton btnCloseWordOfTopic = (ImageButton) findViewById(R.id.dict_btnCloseWordOfTopic);
		btnCloseWordOfTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWordOfTopic(false, "");
			}
		});
		layoutWord = (RelativeLayout) findViewById(R.id.dict_layout_word);
		layoutWord.setVisibility(View.GONE);
		layoutWordTitle = (TextView) findViewById(R.id.dict_layout_word_title);
		mListviewWord = (MyListView) findViewById(R.id.dict_listview_word);
		ImageButton btnCloseWord = (ImageButton) findViewById(R.id.dict_btnCloseWord);
		btnCloseWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWord(false, 0);
			}
		});
		layoutDetail = (RelativeLayout) findViewById(R.id.dict_layout_detail);
		layoutDetail.setVisibility(View.GONE);
		final ImageButton btnFontSize = (ImageButton) findViewById(R.id.btnAa);
		btnFontSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontSize(btnFontSize);
			}
		});
		btnFav = (ImageButton) findViewById(R.id.btnLike);
		// Toggles isLiked between 0 and 1 on the showing word, updates the button state and saves
		// the word. Any exception from update is swallowed.
		btnFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(lmObjSelect != null){
						lmObjSelect.isLiked = lmObjSelect.isLiked == 0 ? 1 : 0;
						btnFav.setSelected(lmObjSelect.isLiked == 1);
						lmObjSelect.update();
					}
				}catch(Exception e){}

			}
		});
		breLayout = (RelativeLayout) findViewById(R.id.layout_bre);
		breAnimation = (ImageView) findViewById(R.id.bre_animation);
		// Both wave images use the same animation drawable; mp3Listener casts their background to
		// AnimationDrawable to start and stop it.
		breAnimation
				.setBackgroundResource(R.drawable.wave_animation);
		breLoading = (ProgressBar) findViewById(R.id.bre_loading);
		breAudio = (ImageButton) findViewById(R.id.btnBre);
		breAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes kind 1; the button kinds ignore pos.
				callPlayAudio(lmObjSelect, 0, 1);
			}
		});
		ameLayout = (RelativeLayout) findViewById(R.id.layout_ame);
		ameAnimation = (ImageView) findViewById(R.id.ame_animation);
		ameAnimation
				.setBackgroundResource(R.drawable.wave_animation);
		ameLoading = (ProgressBar) findViewById(R.id.ame_loading);
		ameAudio = (ImageButton) findViewById(R.id.btnAme);
		ameAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPlayAudio(lmObjSelect, 0, 2);
			}
		});
		webViewDetail = (WebView) findViewById(R.id.dict_webview);
		WebSettings webSetting = webViewDetail.getSettings(); 
		// JavaScript is needed for the jQuery and init.js scripts that loadWord puts into every
		// detail page, and for calls to MyJSClient.
		webSetting.setJavaScriptEnabled(true); 
		// First run: derive the range from the WebView default size, e.g. a default of 16 gives
		// max 32 and min 8. All three values are stored so later opens skip this block.
		if (scaleSize == -1) {
			scaleSize = webSetting.getDefaultFontSize();
			maxSize = scaleSize * 2;
			minSize = scaleSize / 2;
			SharedPreferences.Editor prefer = sharedPreferences.edit();
			prefer.putInt("scaleSize", scaleSize);
			prefer.putInt("maxSize", maxSize);
			prefer.putInt("minSize", minSize);
			prefer.commit();
		}
		webViewDetail.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Detail links of the form /dictionary/CODE and /topic/CODE are both treated as
				// word codes: shown from storage when the content exists, fetched otherwise.
				if(url.startsWith("file:///dictionary")) {
					@SuppressWarnings("unchecked")
					Vector<String> myVector = StringUtil.split(url, "/");
					String wordCode = myVector.lastElement();
					LMWordObj lmObj = LMWordObj.getWordByCode(wordCode);
					if (lmObj != null
							&& lmObj.content.length() != 0) {
						showDetail(true, lmObj);
					} else {
						get_word(wordCode);
					}
				}else if(url.startsWith("file:///topic")) {
					@SuppressWarnings("unchecked")
					Vector<String> myVector = StringUtil.split(url, "/");
					String wordCode = myVector.lastElement();
					LMWordObj lmObj = LMWordObj.getWordByCode(wordCode);
					if (lmObj != null
							&& lmObj.content.length() != 0) {
						showDetail(true, lmObj);
					} else {
						get_word(wordCode);
					}
				}
				// Returning true keeps every link inside the dialog; links matching neither prefix
				// do nothing.
				return true;
			}
		});
		// A JavaScript interface becomes visible to pages loaded after it is added, which here
		// covers every detail page, since loadWord loads them later.
		webViewDetail.addJavascriptInterface(new MyJavascriptInterface(context), "MyJSClient");
		ImageButton btnClose2 = (ImageButton) findViewById(R.id.dict_close);
		btnClose2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetail(false, null);
			}
		});
	}
	/**
	 * Hiding uses INVISIBLE rather than GONE, so the bar keeps its space and the layout does not
	 * shift.
	 */
	private void showProgressbar(boolean isShow){
		if(isShow == true){
			progressBar.setVisibility(View.VISIBLE);
		}
		else{
			progressBar.setVisibility(View.INVISIBLE);
		}
		
	}
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Each edit drops the in-flight search and the pending timer, so a request goes out
			// only after the last pause in typing.
			if(asynEntryTask != null) {
				asynEntryTask.cancel(true);
				asynEntryTask = null;
			}
			if(timer != null){
				timer.cancel();
			}
			// Resets the selected-row index, because the search results are about to change.
			indexObjSelect = -1;
		}  
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// The keyword is trimmed, so whitespace-only input schedules nothing and the current
			// list stays on screen.
			final String keyword = s.toString().trim();
			if(keyword.length() > 0){
				// delay the search until typing pauses
				timer = new Timer();
				// Fires 500 ms after the last edit on the timer's background thread, hence the hop
				// to the UI thread before search_word touches views. Example: typing c, a, t
				// quickly cancels the first two timers, and only cat is searched.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								search_word( keyword );
							}
						});
					}
				}, 500);
			}
		}
	};
	/**
	 * Redraws one row in place without notifying the whole adapter. The child index is relative to
	 * the first visible row: with row 10 at the top, index 12 is child 2. If the row is off
	 * screen, getChildAt returns null and the adapter gets no view to reuse.
	 */
	private void updateOnlyCellSearch( int index ){
		if(index < 0 || index >= arrWordSearch.size()){
			return;
		}
		int pos = mListviewSearch.getFirstVisiblePosition();
		View v = mListviewSearch.getChildAt(index - pos);
		mListviewSearch.getAdapter().getView(index, v, mListviewSearch);
	}
	/**
	 * Word-panel counterpart of updateOnlyCellSearch, bounded by arrWords.
	 */
	private void updateOnlyCellWord( int index ){
		if(index < 0 || index >= arrWords.size()){
			return;
		}
		int pos = mListviewWord.getFirstVisiblePosition();
		View v = mListviewWord.getChildAt(index - pos);
		mListviewWord.getAdapter().getView(index, v, mListviewWord);
	}
	/**
	 * Word-of-topic counterpart, bounded by arrWordOfTopic.
	 */
	private void updateOnlyCellWordOfTopic( int index ){
		if(index < 0 || index >= arrWordOfTopic.size()){
			return;
		}
		int pos = mListviewWordOfTopic.getFirstVisiblePosition();
		View v = mListviewWordOfTopic.getChildAt(index - pos);
		mListviewWordOfTopic.getAdapter().getView(index, v, mListviewWordOfTopic);
	}
	/**
	 * The adapter is created once over arrWordSearch; later calls either attach it or call
	 * notifyDataSetChanged. The visibility and prompt text are then set from the list size.
	 */
	private void setListviewSearch(){
		if(adapterSearch == null){
			adapterSearch = new LMWordAdapter(getContext(), R.layout.item_lmword, arrWordSearch, new LMWordAdapter.LMWordListener() {
						@Override
						public void click_playaudio(LMWordObj obj, int pos) {
							// Kind 0 routes the play state to the search list.
							callPlayAudio(obj, pos, 0);
						}
						@Override
						public void click_Item(LMWordObj obj, int pos) {
							// Clears the play state on the previously selected row. It then shows
							// the word when its content is already loaded, or fetches it by code
							// when the content is empty.
							if(obj != null){
								if(indexObjSelect >= 0){
									arrWordSearch.get(indexObjSelect).statusPlay = 0;
									updateOnlyCellSearch(indexObjSelect);
								}
								if(obj.content.length() == 0){
									get_word(obj.code);
								}
								else{
									showDetail(true, obj);
								}
							}
						}
					});
		}
		if(mListviewSearch.getAdapter() == null){
			mListviewSearch.setAdapter(adapterSearch);
		}else{
			adapterSearch.notifyDataSetChanged();
		}
		// An empty list hides the list view and shows a no-suggestions message with the keyword,
		// or the prompt when the box holds no text.
		if(arrWordSearch.size() > 0){
			mListviewSearch.setVisibility(View.VISIBLE);	
		}else{
			mListviewSearch.setVisibility(View.GONE);
			String keyword = edtSearch.getText().toString().trim();
			if(keyword.length() > 0){
				String notfoud = "No suggestions for \"" + keyword + "\"";
				txtNotfound.setText(notfoud);
			}else{
				txtNotfound.setText("Enter the word want to search.");
			}
		}
	}
	/**
	 * Same lazy adapter setup for the topic words. A click resolves the entry's code to a stored
	 * LMWordObj and shows it only when that word has content; otherwise the word is fetched.
	 */
	private void setListviewWordOfTopic(){
		if(adapterWordOfTopic == null){
			adapterWordOfTopic = new LMTopicWordAdapter(
							getContext(), R.layout.item_lmword, arrWordOfTopic,
							new LMTopicWordAdapter.LMTopicWordListener() {
								@Override
								public void click_playaudio(LMTopicWordObj obj, int pos) {
									callPlayAudio(obj, pos, 4);
								}
								@Override
								public void click_Item(LMTopicWordObj obj, int pos) {
									if(obj != null){
										if(indexObjSelect >= 0){
											arrWordOfTopic.get(indexObjSelect).statusPlay = 0;
											updateOnlyCellWordOfTopic(indexObjSelect);
										}
										LMWordObj lmObj = LMWordObj
												.getWordByCode(obj.code);
										if (lmObj != null
												&& lmObj.content.length() > 0) {
											showDetail(true, lmObj);
										} else {
											get_word(obj.code);
										}
									}
								}
							});
		}
		if(mListviewWordOfTopic.getAdapter() == null){
			mListviewWordOfTopic.setAdapter(adapterWordOfTopic);
		}else{
			adapterWordOfTopic.notifyDataSetChanged();
		}
	}
	/**
	 * A clicked word with empty content is first looked up in storage by code, and get_word is
	 * called only when storage lacks its content too.
	 */
	private void setListviewWord(){
		if(adapterWord == null){
			adapterWord = new LMWordAdapter(getContext(), R.layout.item_lmword, arrWords, new LMWordAdapter.LMWordListener() {
						@Override
						public void click_playaudio(LMWordObj obj, int pos) {
							callPlayAudio(obj, pos, 3);
						}
						@Override
						public void click_Item(LMWordObj obj, int pos) {
							if(obj != null){
								if(indexObjSelect >= 0){
									arrWords.get(indexObjSelect).statusPlay = 0;
									updateOnlyCellWord(indexObjSelect);
								}
								if(obj.content.length() == 0){
									LMWordObj lmObj = LMWordObj.getWordByCode(obj.code);
									if (lmObj != null
											&& lmObj.content.length() != 0) {
										showDetail(true, lmObj);
									} else {
										get_word(obj.code);
									}
								}
								else{
									showDetail(true, obj);
								}
							}
						}
					});
		}
		if(mListviewWord.getAdapter() == null){
			mListviewWord.setAdapter(adapterWord);
		}else{
			adapterWord.notifyDataSetChanged();
		}
	}
	/**
	 * Builds the topic list HTML from arrTopics. Each topic becomes a /topic/CODE link with its
	 * trimmed name, followed by a smaller /show_all/CODE link; the topic WebView client intercepts
	 * both.
	 */
	private void setWebViewTopic(){
		final int count = arrTopics.size();
		StringBuffer data = new StringBuffer();
		data.append("<div class=\"responsive_cell6\"><div class=\"page_content\">");
		data.append("<ul class=\"browse_groups\">");
		for(int i = 0; i < count; i++){
			final LMTopicObj topicObj = arrTopics.get(i);
			final String nameTopic = topicObj.name.trim();
			data.append("<li><a href=\"/topic/");
			data.append(topicObj.code);
			data.append("\" ");
			data.append("style=\"font-size:1.2em;\">");
			data.append(nameTopic);
			data.append("</a>");
			data.append(" - <a href=\"/show_all/");
			data.append(topicObj.code);
			data.append("\" ");
			data.append("style=\"font-size:0.9em;color:#007AFF;\">all words</a>");
			data.append("</li>");
		}
		data.append("</ul></div></div>");
		String strBody = "<HTML><HEAD><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>" +
			"<link rel=\"stylesheet\" href=\"css/css.css\"/>" +
			"<link rel=\"stylesheet\" href=\"css/common.css\"/>" +
			"<link rel=\"stylesheet\" href=\"css/font-awesome.min.css\"/>" +
			"</HEAD><body style=\"padding-left:10px\"><div class=\"content\">"+ data +"</div></body></HTML>";
		mWebViewTopic.loadDataWithBaseURL(
				"file:///android_asset/", strBody,
				"text/html", "utf-8", null);
	}
	/**
	 * Receives the shared service's callbacks and drives a three-step display for the source in
	 * kypeAudioPlay. showloading sets statusPlay to 1 or shows the spinner, hideloading sets 2 or
	 * swaps the spinner for the running wave animation, and playFinish sets 0, restores the button
	 * and clears indexObjSelect for list sources.
	 */
	Mp3Service.Mp3ServiceListener mp3Listener = new Mp3Service.Mp3ServiceListener() {
		@Override
		public void updateInfo() {}
		@Override
		public void showloading() {
			// The list cases index with indexObjSelect, which callPlayAudio sets before it asks
			// the service to play.
			switch (kypeAudioPlay) {
				case 0: {
					arrWordSearch.get(indexObjSelect).statusPlay = 1;
					updateOnlyCellSearch(indexObjSelect);
					break;
				}
				case 1: {
					breLoading.setVisibility(View.VISIBLE);
					breAudio.setVisibility(View.GONE);
					break;
				}
				case 2: {
					ameLoading.setVisibility(View.VISIBLE);
					ameAudio.setVisibility(View.GONE);
					break;
				}
				case 3: {
					arrWords.get(indexObjSelect).statusPlay = 1;
					updateOnlyCellWord(indexObjSelect);
					break;
				}
				case 4: {
					arrWordOfTopic.get(indexObjSelect).statusPlay = 1;
					updateOnlyCellWordOfTopic(indexObjSelect);
					break;
				}
			}
		}
		@Override
		public void hideloading() {
			switch (kypeAudioPlay) {
				case 0: {
					// A text edit resets indexObjSelect to -1 even during playback; these guards
					// then skip the row update.
					if(indexObjSelect == -1){
						return;
					}
					arrWordSearch.get(indexObjSelect).statusPlay = 2;
					updateOnlyCellSearch(indexObjSelect);
					break;
				}
				case 1: {
					breLoading.setVisibility(View.GONE);
					// The button stays hidden while the animation runs, so it cannot be tapped
					// again until playFinish restores it.
					breAudio.setVisibility(View.GONE);
					breAnimation.setVisibility(View.VISIBLE);
					((AnimationDrawable) breAnimation.getBackground())
							.start();
					break;
				}
				case 2: {
					ameLoading.setVisibility(View.GONE);
					ameAudio.setVisibility(View.GONE);
					ameAnimation.setVisibility(View.VISIBLE);
					((AnimationDrawable) ameAnimation.getBackground())
							.start();
					break;
				}
				case 3: {
					if(indexObjSelect == -1){
						return;
					}
					arrWords.get(indexObjSelect).statusPlay = 2;
					updateOnlyCellWord(indexObjSelect);
					break;
				}
				case 4: {
					if(indexObjSelect == -1){
						return;
					}
					arrWordOfTopic.get(indexObjSelect).statusPlay = 2;
					updateOnlyCellWordOfTopic(indexObjSelect);
					break;
				}
			}
		}
		@Override
		public void playFinish() {
			switch (kypeAudioPlay) {
				case 0: {
					if(indexObjSelect == -1){
						return;
					}
					arrWordSearch.get(indexObjSelect).statusPlay = 0;
					updateOnlyCellSearch(indexObjSelect);
					// Cleared so that the next tap on the same row counts as a new selection and
					// plays again.
					indexObjSelect = -1;
					break;
				}
				case 1: {
					breLoading.setVisibility(View.GONE);
					breAudio.setVisibility(View.VISIBLE);
					breAnimation.setVisibility(View.GONE);
					((AnimationDrawable) breAnimation.getBackground())
							.stop();
					break;
				}
				case 2: {
					ameLoading.setVisibility(View.GONE);
					ameAudio.setVisibility(View.VISIBLE);
					ameAnimation.setVisibility(View.GONE);
					((AnimationDrawable) ameAnimation.getBackground())
							.stop();
					break;
				}
				case 3: {
					if(indexObjSelect == -1){
						return;
					}
					arrWords.get(indexObjSelect).statusPlay = 0;
					updateOnlyCellWord(indexObjSelect);
					indexObjSelect = -1;
					break;
				}
				case 4: {
					if(indexObjSelect == -1){
						return;
					}
					arrWordOfTopic.get(indexObjSelect).statusPlay = 0;
					updateOnlyCellWordOfTopic(indexObjSelect);
					indexObjSelect = -1;
					break;
				}
			}
		}
	};
	/**
	 * Records the source kind first, so the listener callbacks that follow update the right
	 * widget. For list kinds, tapping the row already selected builds no link and plays nothing.
	 * Tapping another row resets the previous one to 0, makes the tapped row the selection and
	 * marks it 1. Example: row 1 is playing and row 3 is tapped, so row 1 goes to 0,
	 * indexObjSelect becomes 3, row 3 shows 1 and its audio path is requested.
	 */
	private void callPlayAudio(Object obj, int pos, int kype){
		if(obj == null){
			return;
		}
		kypeAudioPlay = kype;
		String strLinkAudio = "";
		switch (kypeAudioPlay) {
			case 0: {
				LMWordObj lmObj = (LMWordObj) obj;
				if(indexObjSelect != pos){
					if(indexObjSelect >= 0){
						arrWordSearch.get(indexObjSelect).statusPlay = 0;
						updateOnlyCellSearch(indexObjSelect);
					}
					indexObjSelect = pos;
					LMWordObj selectObj = arrWordSearch.get(indexObjSelect);
					selectObj.statusPlay = 1;
					updateOnlyCellSearch(indexObjSelect);
					if (lmObj.title_audio.length() > 0) {
						strLinkAudio = "http://audio-host.example/"
								+  selectObj.title_audio;
					}
				}
				break;
			}
			case 1: {
				LMWordObj lmObj = (LMWordObj) obj;
				// Button kinds ignore pos and indexObjSelect and play the word now showing; an
				// empty field leaves no link, so nothing plays.
				if (lmObj.bre.length() > 0) {
					strLinkAudio = "http://audio-host.example/"
							+ lmObj.getLinkBre();
				}
				break;
			}
			case 2: {
				LMWordObj lmObj = (LMWordObj) obj;
				if (lmObj.ame.length() > 0) {
					strLinkAudio = "http://audio-host.example/"
							+ lmObj.getLinkAme();
				}
				break;
			}
			case 3: {
				LMWordObj lmObj = (LMWordObj) obj;
				if(indexObjSelect != pos){
					if(indexObjSelect >= 0){
						arrWords.get(indexObjSelect).statusPlay = 0;
						updateOnlyCellWord(indexObjSelect);
					}
					indexObjSelect = pos;
					LMWordObj selectObj = arrWords.get(indexObjSelect);
					selectObj.statusPlay = 1;
					updateOnlyCellWord(indexObjSelect);
					if (lmObj.title_audio.length() > 0) {
						strLinkAudio = "http://audio-host.example/"
								+  selectObj.title_audio;
					}
				}
				break;
			}
			case 4:{
				LMTopicWordObj wordTopicObj = (LMTopicWordObj) obj;
				if(indexObjSelect != pos){
					if(indexObjSelect >= 0){
						arrWordOfTopic.get(indexObjSelect).statusPlay = 0;
						updateOnlyCellWordOfTopic(indexObjSelect);
					}
					indexObjSelect = pos;
					LMTopicWordObj selectObj = arrWordOfTopic.get(indexObjSelect);
					selectObj.statusPlay = 1;
					updateOnlyCellWordOfTopic(indexObjSelect);
					if (wordTopicObj.audio.length() > 0) {
						strLinkAudio = "http://audio-host.example/"
								+  selectObj.audio;
					}
				}
				break;
			}
		}
		// An empty link means there is nothing to play, so the service is not called.
		if(strLinkAudio.length() > 0){
			BaseActivity.mp3Service.playUrlAudio(strLinkAudio );
		}
	}
	/**
	 * Makes obj the selected word for the favourite and audio buttons, and shows each audio row
	 * only when its field is non-empty. The content is rendered inside a page that loads CSS,
	 * jQuery and init.js from the assets. Any exception is swallowed.
	 */
	private void loadWord(LMWordObj obj){
		if (obj == null) {
			return;
		}
		try { 
			lmObjSelect = obj;
			if(lmObjSelect.bre.length() == 0){
				breLayout.setVisibility(View.GONE);
			}else{
				breLayout.setVisibility(View.VISIBLE);
			}
			if(lmObjSelect.ame.length() == 0){
				ameLayout.setVisibility(View.GONE);
			}else{
				ameLayout.setVisibility(View.VISIBLE);
			}
			btnFav.setSelected(lmObjSelect.isLiked == 1);
			String content = obj.content;
			webViewDetail.loadDataWithBaseURL(
				"file:///android_asset/", 
				"<HTML><HEAD>" +
				"<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>" +
				"<link rel=\"stylesheet\" href=\"css/common.css\"/>" +
				"<link rel=\"stylesheet\" href=\"css/css.css\" type=\"text/css\"/>" +
				"<link rel=\"stylesheet\" href=\"css/font-awesome.min.css\"/>" +
				"<script src=\"js/jquery-3.2.1.min.js\" type=\"text/javascript\" charset=\"utf-8\"></script>" +
				"<script src=\"js/init.js\" type=\"text/javascript\" charset=\"utf-8\"></script>" +
				"</HEAD><body><div class=\"entry_content\"><div class=\"dictionary\">"
				+ content+ "</div></div></body></HTML>",
				"text/html", "utf-8", null);
			// Applied on every load, so the size chosen in the font popup carries over to each new
			// word.
			webViewDetail.getSettings().setDefaultFontSize(scaleSize);
			// The counter is global across dialogs, so every fifth detail load (5, 10, 15 and so
			// on) starts the ad countdown.
			BaseActivity.numOpenDetail++;
			if(BaseActivity.numOpenDetail % 5 == 0){
				showAdsCountDown();
			}
		} catch (Exception e) {}
	}
	/**
	 * Skipped while BaseActivity.numOpen is below 1; otherwise the countdown dialog calls showAds
	 * when it finishes.
	 */
	private void showAdsCountDown(){
		if(BaseActivity.numOpen < 1){
			return;
		}
		msgUtil.showDialogCountDown(mContext, 3, new DialogCountDown.ProcessDialogCountDown() {
			@Override
			public void countdown_finish() {
				showAds();
			}
		});
	}
	/**
	 * Tries the first full-screen ad object when it has loaded, then the second when it is ready.
	 * Only when neither is available does it ask StartAppAd to show one directly.
	 */
	private void showAds(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (BaseActivity.mFullAdmob.isLoaded()) {
					BaseActivity.mFullAdmob.show();
				} else {
					if (BaseActivity.mFullStartapp.isReady()) {
						BaseActivity.mFullStartapp.showAd();
					} else {
						StartAppAd.showAd(mContext);
					}
				}			
			}
		});	
	}
	/**
	 * Opening loads the word first and slides the panel up only if it is not already shown, so a
	 * link tapped inside an open detail swaps the content without replaying the animation. Closing
	 * sets GONE before the slide-down animation runs.
	 */
	private void showDetail(boolean isShow, LMWordObj wordObj){
		if(isShow){
			loadWord(wordObj);
			if (layoutDetail.isShown() == false) {
				layoutDetail.setVisibility(View.VISIBLE);
				animationManager.runAnimations(getContext(),
						layoutDetail, R.anim.slide_up);
			}
		}else{
			if (layoutDetail.isShown()) {
				layoutDetail.setVisibility(View.GONE);
				animationManager.runAnimations(getContext(),
						layoutDetail, R.anim.slide_down);
			}
		}
	}
	/**
	 * Topics load once per dialog: from storage while arrTopics is empty, or from the server when
	 * storage has none. The panel is shown straight away, and get_topic fills the page when its
	 * response arrives.
	 */
	private void showTopic(boolean isShow){
		if(isShow){	
			if(arrTopics.size() == 0){
				List<LMTopicObj>arrTemp = LMTopicObj.getAllTopic();
				if(arrTemp.size() > 0){
					arrTopics.addAll(arrTemp);
					setWebViewTopic();
				}else{
					get_topic();
				}
			}
			if (layoutTopic.isShown() == false) {
				layoutTopic.setVisibility(View.VISIBLE);
				animationManager.runAnimations(getContext(),
						layoutTopic, R.anim.slide_up);
			}
		}else{
			if (layoutTopic.isShown()) {
				layoutTopic.setVisibility(View.GONE);
				animationManager.runAnimations(getContext(),
						layoutTopic, R.anim.slide_down);
			}
		}
	}
	/**
	 * Sets the title and refreshes the list from arrWordOfTopic on every show, so callers must
	 * fill that list before calling.
	 */
	private void showWordOfTopic(boolean isShow, String name){
		if(isShow){
			layoutWordOfTopicTitle.setText(name);
			setListviewWordOfTopic();
			if (layoutWordOfTopic.isShown() == false) {
				layoutWordOfTopic.setVisibility(View.VISIBLE);
				animationManager.runAnimations(getContext(),
						layoutWordOfTopic, R.anim.slide_up);
			}
		}else{
			if (layoutWordOfTopic.isShown()) {
				layoutWordOfTopic.setVisibility(View.GONE);
				animationManager.runAnimations(getContext(),
						layoutWordOfTopic, R.anim.slide_down);
			}
		}
	}
	/**
	 * Kinds: 1 Recent history, 2 Favourite, 4 top 1000 spoken, 5 top 1000 written; each clears
	 * arrWords and refills it. Any other value changes neither the title nor the list, but the
	 * panel still slides up.
	 */
	private void showWord(boolean isShow, int kype){
		if(isShow){
			switch (kype) {
				case 1: {
					layoutWordTitle.setText("Recent");
					arrWords.clear();
					List<LMWordObj> arrTemp = LMWordObj.getHis();
					if(arrTemp != null && arrTemp.size() > 0){
						for(LMWordObj obj : arrTemp){
							obj.decodeContent();
							arrWords.add(obj);
						}
					}
					setListviewWord();
					break;
				}
				case 2: {
					layoutWordTitle.setText("Favourite");
					arrWords.clear();
					List<LMWordObj> arrTemp = LMWordObj.getFav();
					if(arrTemp != null && arrTemp.size() > 0){
						for(LMWordObj obj : arrTemp){
							obj.decodeContent();
							arrWords.add(obj);
						}
					}
					setListviewWord();
					break;
				}
				case 4: {
					layoutWordTitle.setText("Top 1000 Spoken Words");
					arrWords.clear();
					// With the cache flag set, the list is read from storage. Otherwise
					// get_1000_spoken downloads it, and the panel appears empty until that
					// response fills arrWords.
					if(isCache1000Spoken){
						List<LMWordObj> arrTemp = LMWordObj.get1000Spoken();
						for(LMWordObj obj : arrTemp){
							obj.decodeContent();
							arrWords.add(obj);
						}
						setListviewWord();
					}else{
						get_1000_spoken();
					}
					break;
				}
				case 5: {
					layoutWordTitle.setText("Top 1000 Written Words");
					arrWords.clear();
					if(isCache1000Written){
						List<LMWordObj> arrTemp = LMWordObj.get1000Written();
						for(LMWordObj obj : arrTemp){
							obj.decodeContent();
							arrWords.add(obj);	
						}
						setListviewWord();	
					}else{
						get_1000_written();
					}
					break;
				}
			}
			
			if (layoutWord.isShown() == false) {
				layoutWord.setVisibility(View.VISIBLE);
				animationManager.runAnimations(getContext(),
						layoutWord, R.anim.slide_up);
			}
		}else{
			if (layoutWord.isShown()) {
				layoutWord.setVisibility(View.GONE);
				animationManager.runAnimations(getContext(),
						layoutWord, R.anim.slide_down);
			}
		}
	}
	/**
	 * The popup object is reused, but its content is re-inflated each time, so the seek bar is
	 * rebuilt with the current maxSize and scaleSize.
	 */
	private void showFontSize(View anchor){
		if (popupFontsize == null) {
			popupFontsize = new PopupWindow(activity);
		}
		View layout = getLayoutInflater().inflate(R.layout.popup_fontsize, null);
        popupFontsize.setContentView(layout);
        popupFontsize.setHeight(LayoutParams.WRAP_CONTENT);
        popupFontsize.setWidth(LayoutParams.MATCH_PARENT);
        sizeBarFontsize = (SeekBar) layout.findViewById(R.id.size_seekbar);
        // The bar runs from 0 to maxSize, e.g. 0 to 32 when the default size was 16.
        sizeBarFontsize.setMax(maxSize);
		sizeBarFontsize.setProgress(scaleSize);
		sizeBarFontsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Values below minSize are raised to it; e.g. with minSize 8, a drag to 3 applies
				// 8, though the thumb stays at 3. Each change is applied to the detail WebView and
				// committed to preferences at once.
				scaleSize = progress;
				if(scaleSize < minSize) scaleSize = minSize;
				webViewDetail.getSettings().setDefaultFontSize(
						scaleSize);
				SharedPreferences sharedPreferences = mContext.getSharedPreferences(
						"BCourse", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefer = sharedPreferences.edit();
				prefer.putInt("scaleSize", scaleSize);
				prefer.commit();
			}
		});
        popupFontsize.setOutsideTouchable(true);
        popupFontsize.setFocusable(true);
        // A background drawable is what lets the outside-touch setting dismiss a PopupWindow on
        // older Android versions.
        Drawable background = mContext.getResources().getDrawable(R.drawable.bg_pop);
        popupFontsize.setBackgroundDrawable(background);
        popupFontsize.showAsDropDown(anchor);
	}
	/**
	 * Rebuilds the More menu content each time; the spoken and written items are drawn as selected
	 * when their list is already cached.
	 */
	private void showPopMenu(View anchor){
		if (popupMenu == null) {
			popupMenu = new PopupWindow(activity);
		}
		View layout = getLayoutInflater().inflate(R.layout.popup_menu, null);
        popupMenu.setContentView(layout);
        popupMenu.setHeight(LayoutParams.WRAP_CONTENT);
        popupMenu.setWidth(LayoutParams.WRAP_CONTENT);
        LinearLayout btnFav = (LinearLayout) layout.findViewById(R.id.menu_item_fav);
        // Each item dismisses the popup before opening its panel.
        btnFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				showWord(true, 2);
			}
		});
        LinearLayout btnTopic = (LinearLayout) layout.findViewById(R.id.menu_item_topic);
        btnTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				showTopic(true);
			}
		});
        LinearLayout btnSpeakingSkill = (LinearLayout) layout.findViewById(R.id.menu_item_spoken);
        btnSpeakingSkill.setSelected(isCache1000Spoken);
        btnSpeakingSkill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				showWord(true, 4);
			}
		});
        LinearLayout btnWritenSkill = (LinearLayout) layout.findViewById(R.id.menu_item_writen);
        btnWritenSkill.setSelected(isCache1000Written);
        btnWritenSkill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
				showWord(true, 5);
			}
		});
        popupMenu.setOutsideTouchable(true);
        popupMenu.setFocusable(true);
        Drawable background = mContext.getResources().getDrawable(R.drawable.bg_pop);
        popupMenu.setBackgroundDrawable(background);
        popupMenu.showAsDropDown(anchor);
	}
	/**
	 * Posts the keyword to the search endpoint. On a response with type 1, it replaces
	 * arrWordSearch with the parsed words and refreshes the list; any other type, or malformed
	 * JSON, leaves the list as it was.
	 */
	private void search_word(final String _keyword){
		// add listener
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {	
			// start ben client
			@Override
			public void onStart(int requestId) {
				showProgressbar(true);
			}
			// nhan server merge xong
			@Override
			public void onSuccess(int requestId, String response) {
				try {
					// convert data
					JSONObject data = new JSONObject(response);
					String type = data.getString("type");
					if ("1".compareToIgnoreCase(type) == 0) {
						// tra ket qua
						JSONArray arrTemp = data.getJSONArray("datas");
						arrWordSearch.clear();
						for (int i = 0; i < arrTemp.length(); i++) {
							JSONObject item = arrTemp.getJSONObject(i);
							LMWordObj lmObj = new LMWordObj(item);
							arrWordSearch.add(lmObj);
						}
						setListviewSearch();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed outside the try, so a parse error still hides the bar.
				showProgressbar(false);
			}
			// loi
			@Override
			public void onFailure(int requestId, String error) {
				// thong bao loi
				msgUtil.showToast(getContext(), error);
				showProgressbar(false);
			}
		};
		// gọi async task
		try {
			// The task is reused only while non-null; onTextChanged clears it on each edit, so
			// each search after an edit builds a new one.
			if (asynEntryTask == null) {
				asynEntryTask = new AsyncTaskEntry(delegate);
			}
			ServerConfigs server = new ServerConfigs();
			String url = server.search_lmword();
			StringBuffer params = new StringBuffer();
			// The parameter string begins with an ampersand, and every text value is URL-encoded
			// as UTF-8, e.g. the keyword two words becomes two+words.
			params.append("&word=").append(URLEncoder.encode(_keyword, "UTF-8"));
			params.append("&key_api=").append(URLEncoder.encode(AppConstants.KEY_API, "UTF-8"));
			params.append("&type_os=").append(URLEncoder.encode("ANDROID", "UTF-8"));
			asynEntryTask.executePost(0, url, params.toString() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches one word's content by code behind a cancelable progress dialog; cancelling the
	 * dialog cancels asynContentTask. On type 1 the word is shown at once and also stored, so
	 * later taps find its content locally.
	 */
	private void get_word(final String _wordCode){
		// Replaces dialogProgress; the delegates read the field when they run, so a still-running
		// earlier fetch would show and dismiss this new dialog.
		dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Loading...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(asynContentTask != null) asynContentTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(true);
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {	
			// start ben client
			@Override
			public void onStart(int requestId) {
				dialogProgress.show();
			}
			// nhan server merge xong
			@Override
			public void onSuccess(int requestId, String response) {
				try {
					// convert data
					JSONObject data = new JSONObject(response);
					String type = data.getString("type");
					if ("1".compareToIgnoreCase(type) == 0) {
						// tra ket qua
						JSONObject item = data.getJSONObject("word");
						LMWordObj lmObj = new LMWordObj(item);
						if(lmObj != null){
							lmObj.isCompleted = 1; // as addLMWord stores it, so that btnLike's update() keeps the word in Recent
							showDetail(true, lmObj);
							final LMWordObj cache = new LMWordObj(lmObj);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LMWordObj.addLMWord(cache);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismissed on every success path, including a non-1 type or a parse error.
				dialogProgress.dismiss();
			}
			// loi
			@Override
			public void onFailure(int requestId, String error) {
				// thong bao loi
				msgUtil.showToast(getContext(), error);
				dialogProgress.dismiss();
			}
		};
		// gọi async task
		try {
			asynContentTask = new AsyncTaskEntry(delegate);
			ServerConfigs server = new ServerConfigs();
			String url = server.get_lmword();
			StringBuffer params = new StringBuffer();
			params.append("&code=").append(URLEncoder.encode(_wordCode, "UTF-8"));
			params.append("&key_api=").append(URLEncoder.encode(AppConstants.KEY_API, "UTF-8"));
			asynContentTask.executePost(0, url, params.toString() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends the server's topics to arrTopics, stores them and rebuilds the topic page. showTopic
	 * calls it only when arrTopics is empty, so the append starts from an empty list.
	 */
	private void get_topic(){
		dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Loading...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(asynContentTask != null) asynContentTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(true);
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {	
			// start ben client
			@Override
			public void onStart(int requestId) {
				dialogProgress.show();
			}
			// nhan server merge xong
			@Override
			public void onSuccess(int requestId, String response) {
				try {
					// convert data
					JSONObject data = new JSONObject(response);
					String type = data.getString("type");
					if ("1".compareToIgnoreCase(type) == 0) {
						// tra ket qua
						JSONArray arrTemp = data.getJSONArray("datas");
						for (int i = 0; i < arrTemp.length(); i++) {
							JSONObject item = arrTemp.getJSONObject(i);
							LMTopicObj topicObj = new LMTopicObj(item);
							arrTopics.add(topicObj);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LMTopicObj.addLMTopic(arrTopics);
							}
						});
						setWebViewTopic();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialogProgress.dismiss();
			}
			// loi
			@Override
			public void onFailure(int requestId, String error) {
				// thong bao loi
				msgUtil.showToast(getContext(), error);
				dialogProgress.dismiss();
			}
		};
		// gọi async task
		try {
			// Replacing asynContentTask means the cancel handler reaches only the newest request.
			asynContentTask = new AsyncTaskEntry(delegate);
			ServerConfigs server = new ServerConfigs();
			String url = server.get_lmtopic();
			StringBuffer params = new StringBuffer();
			params.append("&key_api=").append(URLEncoder.encode(AppConstants.KEY_API, "UTF-8"));
			asynContentTask.executePost(1, url, params.toString() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends to arrWordOfTopic, which the show_all handler has just cleared, then stores the list
	 * and opens the word-of-topic panel with the topic name.
	 */
	private void get_wordoftopic(final int _topic_id, final String _name_topic){
		dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Loading...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(asynContentTask != null) asynContentTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(true);
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {	
			// start ben client
			@Override
			public void onStart(int requestId) {
				dialogProgress.show();
			}
			// nhan server merge xong
			@Override
			public void onSuccess(int requestId, String response) {
				try {
					// convert data
					JSONObject data = new JSONObject(response);
					String type = data.getString("type");
					if ("1".compareToIgnoreCase(type) == 0) {
						// tra ket qua
						JSONArray arrTemp = data.getJSONArray("datas");
						for (int i = 0; i < arrTemp.length(); i++) {
							JSONObject item = arrTemp.getJSONObject(i);
							LMTopicWordObj topicWordObj = new LMTopicWordObj(item);
							arrWordOfTopic.add(topicWordObj);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The whole list is passed, so storage receives every entry it now
								// holds.
								LMTopicWordObj.addLMTopicWord(arrWordOfTopic);
							}
						});
						showWordOfTopic(true, _name_topic);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialogProgress.dismiss();
			}
			// loi
			@Override
			public void onFailure(int requestId, String error) {
				// thong bao loi
				msgUtil.showToast(getContext(), error);
				dialogProgress.dismiss();
			}
		};
		// gọi async task
		try {
			asynContentTask = new AsyncTaskEntry(delegate);
			ServerConfigs server = new ServerConfigs();
			String url = server.get_lmwordoftopic();
			StringBuffer params = new StringBuffer();
			params.append("&key_api=").append(URLEncoder.encode(AppConstants.KEY_API, "UTF-8"));
			// topic_id is an int, so it goes into the string without URL encoding.
			params.append("&topic_id=").append(_topic_id);
			asynContentTask.executePost(2, url, params.toString() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Downloads the top spoken list into arrWords, which showWord has cleared, and stores it. It
	 * then sets and persists isCache1000Spoken, so later opens and the menu's selected state use
	 * the stored copy.
	 */
	private void get_1000_spoken(){
		dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Download...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(asynContentTask != null) asynContentTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(true);
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {	
			// start ben client
			@Override
			public void onStart(int requestId) {
				dialogProgress.show();
			}
			// nhan server merge xong
			@Override
			public void onSuccess(int requestId, String response) {
				try {
					// convert data
					JSONObject data = new JSONObject(response);
					String type = data.getString("type");
					if ("1".compareToIgnoreCase(type) == 0) {
						// tra ket qua
						JSONArray arrTemp = data.getJSONArray("datas");
						for (int i = 0; i < arrTemp.length(); i++) {
							JSONObject item = arrTemp.getJSONObject(i);
							LMWordObj lmObj = new LMWordObj(item);
							arrWords.add(lmObj);
						}
						// The flag is set only in this block, after storing, so an error response
						// or a parse failure leaves it false and the next open downloads again.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LMWordObj.addTopWord(arrWords);
								isCache1000Spoken = true;
								SharedPreferences sharedPreferences = mContext.getSharedPreferences(
										"BCourse", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefer = sharedPreferences.edit();
								prefer.putBoolean("isCache1000Spoken", isCache1000Spoken);
								prefer.commit();
							}
						});
						// Refreshes the already visible word panel with the downloaded entries.
						setListviewWord();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialogProgress.dismiss();
			}
			// loi
			@Override
			public void onFailure(int requestId, String error) {
				// thong bao loi
				msgUtil.showToast(getContext(), error);
				dialogProgress.dismiss();
			}
		};
		// gọi async task
		try {
			asynContentTask = new AsyncTaskEntry(delegate);
			ServerConfigs server = new ServerConfigs();
			String url = server.get_1000_spoken();
			StringBuffer params = new StringBuffer();
			params.append("&key_api=").append(URLEncoder.encode(AppConstants.KEY_API, "UTF-8"));
			asynContentTask.executePost(4, url, params.toString() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Written-words counterpart of get_1000_spoken, differing only in its endpoint, request id 5
	 * and the isCache1000Written flag.
	 */
	private void get_1000_written(){
		dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Download...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(asynContentTask != null) asynContentTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(true);
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {	
			// start ben client
			@Override
			public void onStart(int requestId) {
				dialogProgress.show();
			}
			// nhan server merge xong
			@Override
			public void onSuccess(int requestId, String response) {
				try {
					// convert data
					JSONObject data = new JSONObject(response);
					String type = data.getString("type");
					if ("1".compareToIgnoreCase(type) == 0) {
						// tra ket qua
						JSONArray arrTemp = data.getJSONArray("datas");
						for (int i = 0; i < arrTemp.length(); i++) {
							JSONObject item = arrTemp.getJSONObject(i);
							LMWordObj lmObj = new LMWordObj(item);
							arrWords.add(lmObj);
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LMWordObj.addTopWord(arrWords);
								isCache1000Written = true;
								SharedPreferences sharedPreferences = mContext.getSharedPreferences(
										"BCourse", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefer = sharedPreferences.edit();
								prefer.putBoolean("isCache1000Written", isCache1000Written);
								prefer.commit();
							}
						});
						setListviewWord();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialogProgress.dismiss();
			}
			// loi
			@Override
			public void onFailure(int requestId, String error) {
				// thong bao loi
				msgUtil.showToast(getContext(), error);
				dialogProgress.dismiss();
			}
		};
		// gọi async task
		try {
			asynContentTask = new AsyncTaskEntry(delegate);
			ServerConfigs server = new ServerConfigs();
			String url = server.get_1000_written();
			StringBuffer params = new StringBuffer();
			params.append("&key_api=").append(URLEncoder.encode(AppConstants.KEY_API, "UTF-8"));
			asynContentTask.executePost(5, url, params.toString() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
