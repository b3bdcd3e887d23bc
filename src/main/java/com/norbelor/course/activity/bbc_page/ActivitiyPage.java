/*
 * Shows one course activity as a pager page: a 16:9 header that can play the activity's audio or
 * video, three tabs that render its info, transcript and vocabulary or grammar as HTML in a web
 * view, a download/remove toggle and a quiz launcher. newInstance packs the arguments, onCreate
 * reads them, and onCreateView wires the views and then fills them through loadData. Audio runs
 * through the shared BaseActivity.auService, whose listener is set to musicListener, while video
 * plays in the embedded view. The download callback, the handler and is_initplay are static, so
 * every page shares them.
 */
package com.norbelor.course.activity.bbc_page;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.activity.BaseActivity;
import com.norbelor.course.activity.GameActivity;
import com.norbelor.course.models.Activities;
import com.norbelor.course.models.AudioService;
import com.norbelor.course.utils.MessageUtil;
import com.norbelor.course.utils.StringUtil;
import com.norbelor.course.utils.animation.ResizeAnimation;
import com.norbelor.course.views.CustomVideoView;
import com.norbelor.course.views.DialogMessage;
import com.norbelor.course.views.MyWebView;

import java.io.File;

public class ActivitiyPage extends Fragment {

	/**
	 * Bundle key for the page index; the Activities object is stored under the class's simple
	 * name.
	 */
	public static final String ARG_PAGE = "ARG_PAGE";
	
	/**
	 * Zero-based page index; the quiz title shows it plus one.
	 */
	private int mPage;
	private Activities objSelected;
	/**
	 * Receives download requests with the activity Id, the target file name and the source taken
	 * from mp3 or mp4.
	 */
	public static abstract class CallBackListener {
		abstract public void click_download(int index, String file, String url);
	}
	/**
	 * Static, so one listener serves all pages and each newInstance call replaces it.
	 */
	private static CallBackListener callbackListener;
	
	private RelativeLayout layoutThumb = null;
	private ImageView thumbView = null;
	
	private RelativeLayout layoutPlay = null;
	private ImageButton btnPlay = null;
	private ProgressBar audioloading = null;
	private TextView txtDuration = null;
	private SeekBar seekbar = null;	
	private Button btnInfo = null, btnTranscript = null, btnVobGrammar = null;
	private ImageButton btnQuizGrame = null;
	private ImageButton btnDownload = null;
	private MyWebView webView = null;
	private ProgressBar webloading = null;
	private CustomVideoView videoView = null;
	
	private MediaController mediacontroller;
	/**
	 * Shared by all pages; it reposts the audio progress update every second.
	 */
	private static Handler handler = new Handler();
	/**
	 * True once the audio stream has been started. It is cleared by loadData, stopMedia and
	 * playFinish, so the next play tap starts the stream again instead of toggling pause.
	 */
	private static boolean is_initplay = false;
	/**
	 * Video position in ms, saved in onPause for onResume.
	 */
	private int position=0;
	/**
	 * True while the video is paused or not yet rendering. It is set false only when the first
	 * frame renders or the play listener fires.
	 */
	private boolean isPause=true;
	private MessageUtil msgUtil = new MessageUtil();
	
	
	/**
	 * Set only when a banner ad loads while BaseActivity.numOpen exceeds 1. It decides whether the
	 * empty-transcript tab may show the banner.
	 */
	private boolean isBannerAdsLoaded=false;
	private AdView bannerAds = null;
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (videoView != null) {
				// Resumes only when a position was saved and the video was playing when paused. A
				// zero position or a paused video stays stopped.
				if (position > 0) {
					if (!isPause) {
						videoView.seekTo(position);
						videoView.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (videoView != null) {
				position = videoView.getCurrentPosition();
				videoView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ActivitiyPage() {

	}

	/**
	 * The listener is stored statically before the fragment exists. Page and activity go into the
	 * argument bundle so that a fragment recreated by the framework can read them again in
	 * onCreate.
	 */
	public static ActivitiyPage newInstance(int page, Activities objSelected, CallBackListener _listener) {
		
		callbackListener = _listener;
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putParcelable(Activities.class.getSimpleName(),objSelected);
		ActivitiyPage fragment = new ActivitiyPage();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relies on the arguments set by newInstance.
		mPage = getArguments().getInt(ARG_PAGE);
		objSelected = getArguments().getParcelable(Activities.class.getSimpleName());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_page, container, false);
		
		layoutThumb = (RelativeLayout) view.findViewById(R.id.activities_thumb);
		// Header height is 9/16 of the screen width, multiplied before dividing. For example,
		// width 1080 gives 9720 / 16 = 607.
		layoutThumb.getLayoutParams().height = BaseActivity.SCREEN_WIDTH* 9/ 16;

		thumbView = (ImageView) view.findViewById(R.id.thumb);
		videoView = (CustomVideoView)view.findViewById(R.id._videoview);
		
		layoutPlay = (RelativeLayout) view.findViewById(R.id.layout_playactivities);
		btnPlay = (ImageButton) view.findViewById(R.id.activities_btn_play);
		audioloading = (ProgressBar) view.findViewById(R.id.activities_progress);
		txtDuration = (TextView) view.findViewById(R.id.activities_duration);
		seekbar = (SeekBar) view.findViewById(R.id.activities_seekbar);
		
		btnInfo = (Button) view.findViewById(R.id.activities_button_info);
		btnTranscript = (Button) view.findViewById(R.id.activities_button_transcript);
		btnVobGrammar = (Button) view.findViewById(R.id.activities_button_vob);
		
		btnQuizGrame = (ImageButton) view.findViewById(R.id.btnQuiz);
		btnQuizGrame.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// mPage 0 gives "Quiz Game - Activity 1".
				String title = "Quiz Game - Activity "+(mPage+1);
				Intent intent = new Intent(getActivity(), GameActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("q_content", objSelected.question_content);
				intent.putExtra("q_type", objSelected.question_type);
				intent.putExtra("q_title", objSelected.question_title);
				intent.putExtra("q_number", objSelected.question_number);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
				
		webloading = (ProgressBar) view.findViewById(R.id.loading);
		
		webView = (MyWebView) view.findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				webloading.setVisibility(View.GONE);
			}
		});		
		
		// collapse the thumbnail when scrolling down, expand it again when scrolling up
		webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
			public void onScroll(int l, int t, int oldl, int oldt) {
				// A larger t means the content scrolled down, so the header shrinks to 50 dp (150
				// px at density 3.0). Any other change, t equal to oldt included, restores the
				// 16:9 height. Each event starts a new 500 ms animation from the current height.
				if (t > oldt) {
					int startHeight=layoutThumb.getLayoutParams().height;
					int targetHeight=(int)(50*BaseActivity.DENSITY);
					ResizeAnimation a = new ResizeAnimation(layoutThumb, targetHeight, startHeight);
					a.setDuration(500);
					layoutThumb.startAnimation(a);
					
				} else {
					int startHeight=layoutThumb.getLayoutParams().height;
					int targetHeight=BaseActivity.SCREEN_WIDTH* 9/ 16;
					ResizeAnimation a = new ResizeAnimation(layoutThumb, targetHeight, startHeight);
					a.setDuration(500);
					layoutThumb.startAnimation(a);
				}
			}
		});
		
		// Info starts selected to match the setContent(0) call in loadData.
		btnInfo.setSelected(true);
		btnInfo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				btnInfo.setSelected(true);			
				btnTranscript.setSelected(false);
				btnVobGrammar.setSelected(false);
				setContent(0);
				
			}
		});
		btnTranscript.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				btnTranscript.setSelected(true);
				btnInfo.setSelected(false);
				btnVobGrammar.setSelected(false);
				setContent(1);
			}
		});

		btnVobGrammar.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				btnTranscript.setSelected(false);
				btnInfo.setSelected(false);
				btnVobGrammar.setSelected(true);
				setContent(2);
			}
		});
		
		btnPlay.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// When both are present, audio wins. With neither, the tap does nothing.
				if(objSelected.mp3.length()>0){
					playMp3();
				}else if(objSelected.mp4.length()>0){
					playMp4();
				}
			}
		});		
		
		// Only pages with audio take over the service's listener, so the last such page whose view
		// is built receives the audio callbacks.
		if(objSelected.mp3.length()>0)
			BaseActivity.auService.listener = musicListener;
		
		
		//reinit;
		
		position=0;
		// Video state is reset whenever the view is rebuilt, so onResume cannot seek to a position
		// from an earlier view.
		isPause= true;		
		if(videoView.isPlaying()) videoView.stopPlayback();
		
		btnDownload = (ImageButton) view.findViewById(R.id.btndownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// No local file means not downloaded. It requests the mp3 if there is one, else
				// the mp4, and sends nothing if both are empty or no listener is set. Otherwise it
				// asks before removing the stored file.
				if(objSelected.mp3_local_file==null && objSelected.mp4_local_file==null){
					String url="";
					String file="";	
					if (objSelected.mp3.length() > 0) {
						url = objSelected.mp3;	
						file = objSelected.mp3_filename;
					} else if (objSelected.mp4.length() > 0) {
						url = objSelected.mp4;
						file = objSelected.mp4_filename;
					}
					if(url.length()>0 && callbackListener!=null){
						callbackListener.click_download(objSelected.Id, file, url);
					}
				}else{
					//ask remove 
					msgUtil.showDialogMessage(getContext(), "Remove!", "Would you like to remove file on your device?", true, true, "Yes, sure", "No thanks", new DialogMessage.ProcessDialogMessage(){
						@Override
						public void click_Ok() {
							// The mp3 file is preferred; clearing both fields returns the button
							// to its download state.
							File local_file = objSelected.mp3_local_file;
							if(local_file==null) local_file = objSelected.mp4_local_file;
							if (local_file != null) {
								objSelected.removeLocalFile(local_file);
								objSelected.mp3_local_file = null;
								objSelected.mp4_local_file = null;
								btnDownload.setSelected(false);
							}
						}
						@Override
						public void click_Cancel() {}
					});
				}
				
			}
		});
		
		
		bannerAds = (AdView)view.findViewById(R.id.banner_ads);
		AdListener listener= new AdListener() {
			public void onAdLoaded() {				
				 // The flag is only raised from the second open on; it feeds the banner check in
				 // setContent.
				 if(BaseActivity.numOpen>1) isBannerAdsLoaded=true;
				super.onAdLoaded();
			}
		};
		bannerAds.loadAd(new AdRequest.Builder().build());
		bannerAds.setAdListener(listener);
		
		// Runs last because loadData uses the views found above.
		loadData();
		return view;
	}

	/**
	 * Returns early when no activity was passed. Otherwise it clears the audio start flag, shows
	 * the thumbnail and the info tab, and marks the download button when a local file exists.
	 */
	public void loadData() {
		if(objSelected==null) return;
		is_initplay = false;
		thumbView.setImageBitmap(objSelected.bmThumb);
		setContent(0);
		
		// Both sources empty means no media, so the player, download button and video are hidden.
		if(objSelected.mp3.length()==0 && objSelected.mp4.length()==0){
			layoutPlay.setVisibility(View.GONE);
			btnDownload.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
		}else{
			if(objSelected.mp3_local_file!=null || objSelected.mp4_local_file!=null){
				btnDownload.setSelected(true);
			}
		}
		
		// The third tab is hidden when both texts are empty. Otherwise it is labelled after
		// vocabulary, or after grammar only when vocabulary is empty.
		if(objSelected.vocabulary.length()==0
			&& objSelected.grammar.length()==0)
			btnVobGrammar.setVisibility(View.GONE);
		else if(objSelected.vocabulary.length()>0 ){
			btnVobGrammar.setText("Vocabulary");
		}
		else if(objSelected.grammar.length()>0 ){
			btnVobGrammar.setText("Grammar");
		}
		
		// The quiz stays visible only with a nonzero question count and one of the three listed
		// question types.
		if(objSelected.question_number==0 
				|| !(objSelected.question_type.equals("multiplechoice") 
				|| objSelected.question_type.equals("dragandrop hide-group-a")
				|| objSelected.question_type.equals("fillthegaps")))
			btnQuizGrame.setVisibility(View.GONE);
	}

	
	/**
	 * _case 0 is info, 1 is transcript and 2 is vocabulary or grammar; any other value loads an
	 * empty body. The spinner shown below stays until onPageFinished hides it.
	 */
	private void setContent(int _case) {
		String html = "";
		
		switch (_case) {
		case 0:html = "<h3><p>"+objSelected.title+"</p></h3>"+objSelected.content;
			// The banner is hidden on the info tab and shown on the transcript tab only when the
			// transcript is empty. The third tab leaves it as it was.
			bannerAds.setVisibility(View.GONE);
			break;
		case 1:
			html = objSelected.transcript;
			if(html.length()==0){
				html="<h3>No transcript in this activity</h3>";
				if(this.isBannerAdsLoaded 
						&& BaseActivity.numOpen>1) 
					bannerAds.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			// Vocabulary wins over grammar; if both are empty the body stays empty.
			if(objSelected.vocabulary.length()>0){
				html = objSelected.vocabulary;
			}else if(objSelected.grammar.length()>0){
				html = objSelected.grammar;
			}
			break;
		default:
			break;
		}
		
		webloading.setVisibility(View.VISIBLE);
		// The asset base URL lets the relative style.css link load from the app's assets.
		webView.loadDataWithBaseURL(
				"file:///android_asset/",
				"<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD>"
				+ "<body>"
				+ html
				+ "</body>"
				+ "</HTML>", "text/html", "utf-8", null);
	}

	/**
	 * The first tap, and the first after a clip has ended, starts the stream through the audio
	 * service. Other taps toggle between pause and resume.
	 */
	private void playMp3() {		
		if (!is_initplay) {
			is_initplay = true;
			videoView.setVisibility(View.GONE);			
			layoutPlay.setBackgroundColor(Color.parseColor("#22363636"));
			String url = "http://media.example/"+objSelected.mp3;
			// A downloaded file's absolute path replaces the remote address.
			if(objSelected.mp3_local_file!=null){
				url = objSelected.mp3_local_file.getAbsolutePath();
			} 
			// Characters in the second argument stay unescaped, so separators such as / and :
			// survive while a space becomes %20.
			String filePath = Uri.encode(url,"@#&=*+-_.,:!?()/~'%");
			BaseActivity.auService.playUrlAudio(filePath);
		} else {
			// After the first start, taps toggle the service between pause and resume, and the
			// button's selected state follows.
			if (BaseActivity.auService.isPlaying()) {
				BaseActivity.auService.pausePlayer();
				btnPlay.setSelected(false);
			} else {
				BaseActivity.auService.go();
				btnPlay.setSelected(true);
			}
		}
	}
	
	/**
	 * Shows the video area and spinner, hides the play button, and hands the encoded URI to the
	 * view. Playback begins in onPrepared, and the overlay stays up until the first frame renders.
	 * Each call sets all three listeners again.
	 */
	private void playMp4(){
		videoView.setVisibility(View.VISIBLE);
		layoutPlay.setBackgroundColor(Color.parseColor("#22363636"));
		
		btnPlay.setVisibility(View.GONE);
		audioloading.setVisibility(View.VISIBLE);
		thumbView.setVisibility(View.VISIBLE);
		
		try {
		    mediacontroller = new MediaController(getContext());
		    mediacontroller.setAnchorView(videoView);
		    
		    videoView.setMediaController(mediacontroller);
			String url = "http://media.example/"+objSelected.mp4;
			
			if(objSelected.mp4_local_file!=null){
				url = objSelected.mp4_local_file.getAbsolutePath();
			}
		    
		    Uri uri = Uri.parse(Uri.encode(url,"@#&=*+-_.,:!?()/~'%"));		    
		    videoView.setVideoURI(uri);
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    
	    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    	@Override
	        public void onPrepared(MediaPlayer mp) {
	    		if(videoView!=null){
	    			videoView.start();
	    			
	    			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {				
			            @Override
			            public boolean onInfo(MediaPlayer mp, int what, int extra) {
			            	// At the first rendered frame the thumbnail, play layout and spinner
			            	// give way to the video, and isPause becomes false.
			            	if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			            		isPause=false;
			            		btnPlay.setVisibility(View.VISIBLE);
								audioloading.setVisibility(View.GONE);
								layoutPlay.setVisibility(View.INVISIBLE);
				        		thumbView.setVisibility(View.INVISIBLE);
								return true;
						    } return false;
			            }
			        });
	    		}
	        }
	    });
	    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
			@Override
            public void onCompletion(MediaPlayer mp) {
            	thumbView.setVisibility(View.VISIBLE);
            	layoutPlay.setVisibility(View.VISIBLE);
            	
            	// Resetting position and isPause keeps onResume from restarting a finished clip.
            	position=0;
            	isPause= true;    
            	videoView.stopPlayback();
            }
        });
	    
	    // Keeps isPause in step with controller taps, so onResume only restarts a video that was
	    // playing.
	    videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {            
            @Override
            public void onPlay() {
            	isPause=false;
            }
            @Override
            public void onPause() {
            	isPause=true; 
            }
        });
	}
	
	/**
	 * Returns the page to its idle state. It stops service audio when the activity has an mp3 and
	 * the video when it has an mp4, then restores the play button and thumbnail and hides progress
	 * and video.
	 */
	public void stopMedia() {
		is_initplay = false;
		
		if(objSelected.mp3.length()>0 || objSelected.mp4.length()>0){
			layoutPlay.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			layoutPlay.setVisibility(View.VISIBLE);
			
			if(objSelected.mp3.length()>0 && BaseActivity.auService != null) BaseActivity.auService.cancelPlayer();
			if(objSelected.mp4.length()>0 && videoView != null) videoView.stopPlayback();
		}
		btnPlay.setSelected(false);
		btnPlay.setVisibility(View.VISIBLE);
		thumbView.setVisibility(View.VISIBLE);

		audioloading.setVisibility(View.GONE);
		txtDuration.setVisibility(View.GONE);
		seekbar.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
	}

  
	/**
	 * Stores the file under mp3 when audio exists, else under mp4. This is the same choice the
	 * download request made.
	 */
	public void updateAfterDownload(File file){
		if(objSelected.mp3.length()>0){
			objSelected.mp3_local_file = file;
		}else if(objSelected.mp4.length()>0){
			objSelected.mp4_local_file = file;
		}
		btnDownload.setSelected(true);
	}
	
	AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {
		
		@Override
		public void updateInfo() {

			// While the service plays, the progress is refreshed and the method reposts itself
			// every 1000 ms. Once it stops playing, nothing is posted and the loop ends.
			if(BaseActivity.auService.isPlaying()){
				seekbar.setVisibility(View.VISIBLE);
				txtDuration.setVisibility(View.VISIBLE);
				int dur = BaseActivity.auService.getDur();
				int posn =  BaseActivity.auService.getPosn();
				// For example, posn 30000 of dur 120000 gives 25. A position past the duration
				// shows 100, and 0 of 0 gives NaN, which casts to 0.
				int value = 100;
				if(posn<=dur)
					value = (int)(((float)posn/dur)*100);
				seekbar.setProgress(value);
				//show text duration
				String time = StringUtil.msToString(posn);			
				txtDuration.setText(time);
				
				
				Runnable notification = new Runnable() {
		            public void run() {
		            	updateInfo();
		            }
		        };
		        handler.postDelayed(notification,1000);
			}
		}
		
		@Override
		public void showloading() {			
			btnPlay.setVisibility(View.INVISIBLE);
			audioloading.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void playFinish() {
			// Clearing the flag makes the next play tap start the stream again.
			is_initplay = false;
			btnPlay.setSelected(false);
			txtDuration.setVisibility(View.GONE);
			seekbar.setVisibility(View.GONE);
		}
		
		@Override
		public void hideloading() {
			btnPlay.setVisibility(View.VISIBLE);
			// Selected marks the button as playing, so the next tap pauses.
			btnPlay.setSelected(true);
			audioloading.setVisibility(View.GONE);
		}
	};
}
