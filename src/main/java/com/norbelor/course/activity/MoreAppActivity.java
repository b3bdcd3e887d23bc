/*
 * Lists other apps fetched from the server, with icons that are loaded from local files or
 * downloaded and then saved for later visits. connectServer shows a progress dialog and sends
 * request 0, and parserData turns the reply into arrApps. Missing icons are fetched one task per
 * app; each download is matched back to its row by app id, stored on the AppObj and redrawn in
 * place through updateOnlyCell. A banner ad is requested, and it is made visible only after it
 * loads and only from the second launch on.
 */
package com.norbelor.course.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.course.R;
import com.norbelor.course.models.AppObj;
import com.norbelor.course.models.MoreAppAdapter;
import com.norbelor.course.server.ParserJsonData;
import com.norbelor.course.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.course.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.course.server.asyntasks.AsyncTaskEntry;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.course.utils.ProcessBitmap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity extends BaseActivity {
	ListView listview = null;
	List<AppObj> arrApps = null;
	MoreAppAdapter adapter = null;
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapp);

		AdView bannerAds = (AdView)findViewById(R.id.banner_ads);
		AdListener adListener = new AdListener(){
			@Override
			public void onAdLoaded() {
				// The banner becomes visible only once an ad has loaded, and only when the app has
				// been opened more than once.
				if(numOpen>1){
					bannerAds.setVisibility(View.VISIBLE);
				}
				super.onAdLoaded();
			}
		};
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);
		bannerAds.setAdListener(adListener);
		
		listview = (ListView)findViewById(R.id.more_listView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id){
				// adapter is replaced by each reloadListview call, so the position is read from
				// the list currently shown.
				final AppObj item = adapter.getItem(position);
				openApp("", item.appLink);
			}
		});
		
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.more_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		
		connectServer(0);
	}
	
	private void connectServer(final int pos){
		// The dialog is made non-cancelable below, so the back key does not trigger this listener.
		dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (asynEntryTask != null) {
					asynEntryTask.cancel(true);
				}
			}
		});
		dialogProgress.setCancelable(false);
		AsyncTaskEntryDelegate moduleDelegate = new AsyncTaskEntryDelegate(){
			@Override
			public void onStart(int type) {
				dialogProgress.show();
			}

			@Override
            public void onSuccess(int type, String response) {
				// The dialog stays until parsing is done, and that includes decoding any icons
				// already cached.
				parserData(type, response);
				dialogProgress.dismiss();
            }

			@Override
            public void onFailure(int type, String response) {
				dialogProgress.dismiss();
				msgUtil.showToast(MoreAppActivity.this, response);
            }
		};
		asynEntryTask = new AsyncTaskEntry(moduleDelegate);
		String url = urlUtil.loadapp("ANDROID");
		// pos is the request id; parserData acts only on 0, which is what onCreate passes.
		asynEntryTask.executeGet(pos, url, "");
	}
	
	/**
	 * An empty or null app list leaves arrApps and the shown list as they were. Encoding errors
	 * are printed and otherwise ignored.
	 */
	private void parserData(int requestId, String response){
		try {
			ParserJsonData parser = new ParserJsonData();
			if (requestId == 0) {
			
				List<AppObj> arrTemp = parser.parserApp(this, response);
				if (arrTemp != null && arrTemp.size() > 0) {
					arrApps = new ArrayList<>();
					ProcessBitmap pr = new ProcessBitmap();
					for(int i=0;i<arrTemp.size();i++)
					{
						AppObj app = arrTemp.get(i);
						arrApps.add(app);
						// The cache name repeats the app id, for example appID 7 gives
						// "appthumb7_7.png". It is the same name the download later saves under.
						String image = "appthumb"+app.appID+"_"+app.appID+".png";

						File f_i =pr.checkImageOnLocal(this, image);
						if(f_i!=null){
							app.appIcon = BitmapFactory.decodeFile(f_i.getPath());
						}else{
							// The app id goes in as the first argument and comes back as appId in
							// onSuccess, where it finds the row.
							connectGetImage(app.appID, image, 0, app.appLinkIcon);
						}
					}
					// Runs before any download finishes, so rows without a cached icon appear
					// first and are patched one by one as their images arrive.
					reloadListview();

				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public void reloadListview() {
		adapter = new MoreAppAdapter(this,
				R.layout.item_app, new ArrayList<>(arrApps));
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	// DOWNLOAD BITMAP //



	AsyncTaskBitmapDelegate downloadBitmapDelegate = new  AsyncTaskBitmapDelegate(){
		@Override
		public void onStart(int type, int pos) {
		}

		@Override
		public void onSuccess(int appId, int pos, Bitmap bitmap, String imageName) {
			try {
				int i = 0;
				// the first argument carries the app id the image was requested for
				for (AppObj a : arrApps) {
					if (a.appID == appId) {
						a.appIcon = bitmap;
						updateOnlyCell(i);
						break;
					}
					i++;
				}
				// Saved even when no app matched the id, so the cache is filled anyway.
				ProcessBitmap pr = new ProcessBitmap();
				pr.saveImage(MoreAppActivity.this, imageName, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int type, int pos, String result) {
		}
	};

	
	private void connectGetImage(int appId, String imageName, int bitmapIndex, String iconUrl){
		// Each call replaces the field, so it refers only to the most recent download task.
		asynBitmapTask = new AsyncTaskBitmap(downloadBitmapDelegate);
		asynBitmapTask.excuteBitmap(appId, bitmapIndex, iconUrl, "", imageName);
	}
	
	/**
	 * Redraws one row in place without rebuilding the whole list.
	 */
	private void updateOnlyCell(int index) {
		/*
		 * calculate which cell View to update
		 */
		int fVPos = listview.getFirstVisiblePosition();
		// index minus the first visible position is the index
		// to the View for this cell
		View uCell = listview.getChildAt(index - fVPos);

		// call getView() manually with current update position
		listview.getAdapter().getView(index, uCell, listview);
	}
	
}
