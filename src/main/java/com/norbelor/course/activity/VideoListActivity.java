/*
 * Shows the videos of one server-side channel and lets the user switch channel, sort, search,
 * like, count views, download or remove a video file, and play videos in an overlay with a queue.
 * Data flows as a chain of requests: onCreate asks for channels (request 5), parserData then
 * selects the first channel and asks for its videos (request 0), and that reply fills arrVideo,
 * starts a thumbnail load per video and binds the main list. Row taps in the main, search and
 * player-queue lists all share one pattern: update the shared VideoObj locally, send the matching
 * request, redraw the row. Playback taps rebuild the queue through orderByVideoDetail and open the
 * player. Download taps record objectDown and indexDown, which mHandler, callDownload, the
 * permission callback and downloadDelegate then read.
 */
package com.norbelor.course.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.course.R;
import com.norbelor.course.models.VideoChannelAdapter;
import com.norbelor.course.models.VideoChannelObj;
import com.norbelor.course.models.VideoObj;
import com.norbelor.course.models.VideoObjAdapter;
import com.norbelor.course.models.VideoSmallAdapter;
import com.norbelor.course.server.ParserJsonData;
import com.norbelor.course.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.course.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.course.server.asyntasks.AsyncTaskEntry;
import com.norbelor.course.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.course.server.asyntasks.DownloadTask;
import com.norbelor.course.server.asyntasks.DownloadTaskDelegate;
import com.norbelor.course.utils.AppConstants;
import com.norbelor.course.views.CircularSeekBar;
import com.norbelor.course.views.CustomVideoView;
import com.norbelor.course.views.DialogMessage;
import com.norbelor.course.views.MyListView;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Uses members it inherits from BaseActivity rather than declaring them: font, msgUtil, urlUtil,
 * animationManager, intent, SCREEN_WIDTH and isNetworkAvailable.
 */
public class VideoListActivity extends BaseActivity {

    /**
     * Built once in setListview on arrVideo. Later changes to that list are shown with
     * notifyDataSetChanged, not with a new adapter. It stays null until the first video list
     * arrives, and orderByVideo and updateOnlyCell test for that.
     */
    private VideoObjAdapter main_adapter = null;
    private MyListView mListview = null;
    private TextView title = null;

    private RelativeLayout modelVideoChannel = null;
    private MyListView videoChannelListview = null;
    private VideoChannelAdapter channelAdapter = null;

    private RelativeLayout modelSort = null;
    private RelativeLayout modelSearch = null;
    private EditText edtSearch = null;
    private VideoObjAdapter adapterSearchVideo = null;
    private MyListView listviewSearch = null;

    /**
     * Created on the first video reply, then cleared and refilled in place on each channel change.
     * The list object therefore stays the same one main_adapter was built on.
     */
    private ArrayList<VideoObj> arrVideo;  // video by channel
    private ArrayList<VideoChannelObj> arrVideoChannel;
    /**
     * Set to the first channel when the channel list arrives and replaced by a tap in the channel
     * picker. Request 0 reads its Id, so it must be set before any video request.
     */
    private VideoChannelObj channelObj = null; // current channel object
    /**
     * Filled by the search reply (request 4) in the same clear-and-refill way as arrVideo. It is
     * null until the first search completes.
     */
    private ArrayList<VideoObj> arrSearch = null; // result
    private TextView txtSearchNotfound = null;

    private RelativeLayout dragVideoView = null;
    private RelativeLayout layoutDownload = null;
    private CircularSeekBar downloadSeekbar = null;
    private TextView lblPercel = null;
    private RelativeLayout layoutThumb = null;
    private ImageView videoThumb = null;
    private CustomVideoView videoView = null;
    /**
     * Reset to 0 when a video completes.
     */
    private int position = 0;
    /**
     * Set to false when the first frame renders or the view reports play, and back to true on
     * pause or completion.
     */
    private boolean isPause = true;
    /**
     * A new controller is created for every playVideo call and anchored to videoView.
     */
    private MediaController mediacontroller = null;


    /**
     * Adapter of the player's queue list, built on arrVideos the first time the player opens. The
     * download callbacks check it for null to tell whether the queue list exists yet.
     */
    private VideoSmallAdapter adapter = null;
    private MyListView mListviewVideo = null;
    private ProgressBar videoloading = null;
    /**
     * The playback queue. Element 0 is always objSelected, and orderByVideoDetail rebuilds it by
     * clearing and refilling the same list so that the adapter above keeps seeing it.
     */
    private ArrayList<VideoObj> arrVideos = null;
    /**
     * The video currently loaded in the player. Set only by orderByVideoDetail and by the
     * completion listener.
     */
    private VideoObj objSelected = null;

    /**
     * Holds only the most recently started download, which the cancel button acts on.
     */
    private DownloadTask downloadTask = null;
    /**
     * objectDown and indexDown record the video and row index of the latest download-button tap,
     * in whichever of the three lists it happened. Each new tap overwrites both before the handler
     * or a download callback reads them.
     */
    private VideoObj objectDown = null;
    private int indexDown = -1;
    private boolean isVideoFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        // Stops playback before finishing, so the video does not keep playing while the screen
        // slides away.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                VideoListActivity.this.finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });

        ImageButton btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView(true);
            }
        });

        ImageButton btnSort = (ImageButton) findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortView(true);
            }
        });

        title = (TextView) findViewById(R.id.video_title);

        // The main list's adapter is attached later in setListview, once the video reply arrives.
        // The request below starts that chain with the channel list.
        mListview = (MyListView) findViewById(R.id.listview);
        // get channel video
        connectServer(5, 0);


        RelativeLayout btnCombobox = (RelativeLayout) findViewById(R.id.btnCombobox);
        btnCombobox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after a non-empty channel list has arrived. Before that,
                // or for an empty list, the tap does nothing.
                if (arrVideoChannel != null && arrVideoChannel.size() > 0) {
                    setVideoChannelListview();
                    showVideoChannelView(true);
                }
            }
        });
        // The dimmed overlay behind the channel list. A tap on it, outside the list rows, closes
        // the picker.
        modelVideoChannel = (RelativeLayout) findViewById(R.id.model_videochannel);
        modelVideoChannel.setVisibility(View.GONE);
        modelVideoChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoChannelView(false);
            }
        });

        videoChannelListview = (MyListView) findViewById(R.id.videochannel_listview);
        videoChannelListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                            // The position parameter here hides the field of the
                                                            // same name. channelObj is already set at this
                                                            // point, because the picker only opens for a
                                                            // non-empty channel list, and parserData selects its
                                                            // first entry whenever that list is non-empty.
                                                            // Tapping the current channel again does nothing.
                                                            // Another channel replaces channelObj and the title,
                                                            // requests its videos and closes the picker.
                                                            VideoChannelObj obj = arrVideoChannel.get(position);
                                                            if (obj != null) {
                                                                if (obj.Id != channelObj.Id) {
                                                                    channelObj = obj;
                                                                    title.setText(channelObj.name);
                                                                    // get video
                                                                    connectServer(0, 0);
                                                                    showVideoChannelView(false);
                                                                }
                                                            }
                                                        }
                                                    }

        );

        TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortView(false);
            }
        });

        // The five sort buttons differ only in the code they pass to orderByVideo. Each one closes
        // the sort sheet afterwards, even when no list is loaded and orderByVideo returns at once.
        TextView btnOldest = (TextView) findViewById(R.id.btnOldest);
        btnOldest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByVideo(0);
                showSortView(false);
            }
        });

        TextView btnNewest = (TextView) findViewById(R.id.btnNewest);
        btnNewest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByVideo(1);
                showSortView(false);
            }
        });
        TextView btnNumview = (TextView) findViewById(R.id.btnNumview);
        btnNumview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByVideo(2);
                showSortView(false);
            }
        });
        TextView btnNumlike = (TextView) findViewById(R.id.btnNumlike);
        btnNumlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByVideo(3);
                showSortView(false);
            }
        });
        TextView btnName = (TextView) findViewById(R.id.btnName);
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByVideo(4);
                showSortView(false);
            }
        });

        // Sort sheet overlay. Like the channel overlay, a tap on its background closes it.
        modelSort = (RelativeLayout) findViewById(R.id.model_sort);
        modelSort.setVisibility(View.GONE);
        modelSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortView(false);
            }
        });

        ImageButton btnCloseSearch = (ImageButton) findViewById(R.id.btnCloseSearch);
        btnCloseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView(false);
            }
        });

        // The search overlay starts hidden. Its list, adapter and "not found" text are set only
        // when a search reply arrives.
        modelSearch = (RelativeLayout) findViewById(R.id.model_search);
        modelSearch.setVisibility(View.GONE);
        listviewSearch = (MyListView) findViewById(R.id.search_listview);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.setTypeface(font);
        // Only the keyboard's search action is handled. Blank or whitespace-only text shows a
        // toast and returns false, so the event is not consumed. Otherwise request 4 is sent, and
        // connectServer reads and trims the text from edtSearch itself.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().trim().length() > 0) {
                        // search video
                        connectServer(4, 0);
                        return true;
                    } else {
                        msgUtil.showToast(VideoListActivity.this, "Please input search content.");
                        return false;
                    }
                }
                return false;
            }
        });
        txtSearchNotfound = (TextView) findViewById(R.id.search_notfound);

        // Hidden until callDownload starts a task. The download callbacks and the cancel button
        // hide it again.
        layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.GONE);
        downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
        // Matches the 0–100 percent values that downloadDelegate.onUpdate passes to setProgress.
        downloadSeekbar.setMax(100);
        ImageButton btnCancel_down = (ImageButton) findViewById(R.id.download_cancel);
        btnCancel_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels by the file name of the last tapped video. It then resets the ring,
                // label and layout the same way onSuccess and onFailure do. The downloaded flags
                // on objectDown are left as they are.
                downloadTask.cancelDownload(objectDown.fileName);
                downloadSeekbar.setVisibility(View.GONE);
                layoutDownload.setVisibility(View.GONE);
                lblPercel.setText("");
                downloadSeekbar.setProgress(0);
            }
        });
        // Found after the cancel listener is attached, which works because that listener only
        // reads lblPercel when tapped.
        lblPercel = (TextView) findViewById(R.id.dowload_percel);

        // video view
        ImageButton btnclose = (ImageButton) findViewById(R.id.btnclose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayVideoView(false);
            }
        });
        ImageButton btnMore = (ImageButton) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MoreAppActivity for a result with request code 1, sliding it up from the
                // bottom.
                intent = new Intent(VideoListActivity.this, MoreAppActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });
        // The overlay holding the player, its thumbnail and the queue list.
        dragVideoView = (RelativeLayout) findViewById(R.id.model_playvideo);
        layoutThumb = (RelativeLayout) findViewById(R.id.video_thumb);
        // Gives the thumbnail and video area a 16:9 shape across the full width. For example, 1080
        // × 9 / 16 = 607 with integer division.
        layoutThumb.getLayoutParams().height = (SCREEN_WIDTH * 9) / 16;
        videoloading = (ProgressBar) findViewById(R.id.loading);
        videoThumb = (ImageView) findViewById(R.id.thumb);
        videoView = (CustomVideoView) findViewById(R.id.video_view);
        mListviewVideo = (MyListView) findViewById(R.id.video_listview);
    }

    /**
     * Builds main_adapter on the first call only, with listeners for the row actions. The first
     * call attaches it to mListview, and later calls only notify it of changes.
     */
    private void setListview() {
        if (main_adapter == null) {
            main_adapter = new VideoObjAdapter(VideoListActivity.this, R.layout.item_video, arrVideo, new VideoObjAdapter.VideoListener() {
                public void click_item(VideoObj obj, int position) {
                    // The video is marked completed and its view count raised locally before
                    // request 3 is sent. The row is then redrawn with the new values without
                    // waiting for the server.
                    obj.isCompleted = 1;
                    BaseActivity.addVideoCompleted(VideoListActivity.this, obj);
                    obj.num_view += 1;
                    // add video view
                    connectServer(3, obj.Id);
                    updateMainCell(position);

                    // A copy is passed because orderByVideoDetail sorts its argument by Id.
                    // Passing arrVideo itself would reorder the visible main list.
                    orderByVideoDetail(new ArrayList<VideoObj>(arrVideo), obj);
                    showPlayVideoView(true);
                }

                public void click_avatar(VideoObj obj, int position) {
                }

                public void click_like(VideoObj obj, int position) {
                    // Toggles the like state with an immediate local count change. Liking adds one
                    // and sends request 1. Unliking subtracts one, clamps at 0 so a stale count
                    // never shows negative, and sends request 2. The new state is then stored
                    // through addVideoLiked and the row redrawn.
                    if (obj.isLiked == 0) {
                        obj.num_like++;
                        obj.isLiked = 1;
                        // like video
                        connectServer(1, obj.Id);
                    } else {
                        obj.num_like--;
                        if (obj.num_like < 0) obj.num_like = 0;
                        obj.isLiked = 0;
                        // dislike video
                        connectServer(2, obj.Id);
                    }
                    BaseActivity.addVideoLiked(VideoListActivity.this, obj);
                    updateMainCell(position);
                }

                public void click_down(VideoObj obj, int position) {
                    // Only records the target here. The empty message sent to mHandler decides
                    // between starting a download and offering to remove an existing file.
                    objectDown = obj;
                    indexDown = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }

        // The adapter is attached on the first call. Later calls, after a channel change refills
        // arrVideo, only notify it.
        if (mListview.getAdapter() == null) {
            mListview.setAdapter(main_adapter);
        } else main_adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same build-once, attach-once pattern as setListview. The list is made visible only
     * when the channel list is non-empty.
     */
    private void setVideoChannelListview() {
        if (channelAdapter == null) {
            channelAdapter = new VideoChannelAdapter(VideoListActivity.this, R.layout.item_videochannel, arrVideoChannel);
        }

        if (videoChannelListview.getAdapter() == null) {
            videoChannelListview.setAdapter(channelAdapter);
        } else channelAdapter.notifyDataSetChanged();

        if (arrVideoChannel.size() > 0) {
            videoChannelListview.setVisibility(View.VISIBLE);
        }
    }


    // sort videos: 0 oldest, 1 newest, 2 most viewed, 3 most liked, 4 by title
    public void orderByVideo(Integer postion) {
        // Nothing to sort until the first video list has arrived and main_adapter shows it.
        if (main_adapter == null) return;
        // Sorts arrVideo in place. Cases 0 and 1 compare Id ascending and descending. Cases 2 and
        // 3 put the highest view or like count first. Case 4 orders titles with a Collator for the
        // default locale. Integer.compare avoids the overflow that subtracting two ints could
        // cause. Collections.sort is stable, so likes 5, 9, 5 become 9, 5, 5, with the two 5s in
        // their earlier order. Each case refreshes the list and scrolls to the top. Any other code
        // changes nothing.
        switch (postion) {
            case 0:
                Comparator<VideoObj> comparatorStudent_SORT_OLDEST = new Comparator<VideoObj>() {
                    final Collator col = Collator.getInstance();

                    @Override
                    public int compare(VideoObj arg0, VideoObj arg1) {
                        return Integer.compare(arg0.Id, arg1.Id);
                    }
                };
                Collections.sort(arrVideo, comparatorStudent_SORT_OLDEST);
                main_adapter.notifyDataSetChanged();
                mListview.smoothScrollToPosition(0);
                break;

            case 1:
                Comparator<VideoObj> comparatorStudent_SORT_NEWEST = new Comparator<VideoObj>() {
                    final Collator col = Collator.getInstance();

                    @Override
                    public int compare(VideoObj arg0, VideoObj arg1) {
                        return Integer.compare(arg1.Id, arg0.Id);
                    }
                };
                Collections.sort(arrVideo, comparatorStudent_SORT_NEWEST);
                main_adapter.notifyDataSetChanged();
                mListview.smoothScrollToPosition(0);
                break;

            case 2:
                Comparator<VideoObj> comparatorStudent_SORT_NUMVIEW = new Comparator<VideoObj>() {
                    final Collator col = Collator.getInstance();

                    @Override
                    public int compare(VideoObj arg0, VideoObj arg1) {
                        return Integer.compare(arg1.num_view, arg0.num_view);
                    }
                };
                Collections.sort(arrVideo, comparatorStudent_SORT_NUMVIEW);
                main_adapter.notifyDataSetChanged();
                mListview.smoothScrollToPosition(0);
                break;

            case 3:
                Comparator<VideoObj> comparatorStudent_SORT_NUMLIKE = new Comparator<VideoObj>() {
                    final Collator col = Collator.getInstance();

                    @Override
                    public int compare(VideoObj arg0, VideoObj arg1) {
                        return Integer.compare(arg1.num_like, arg0.num_like);
                    }
                };
                Collections.sort(arrVideo, comparatorStudent_SORT_NUMLIKE);
                main_adapter.notifyDataSetChanged();
                mListview.smoothScrollToPosition(0);
                break;
            case 4:
                Comparator<VideoObj> comparatorStudent_SORT_NAME = new Comparator<VideoObj>() {
                    final Collator col = Collator.getInstance();

                    @Override
                    public int compare(VideoObj arg0, VideoObj arg1) {
                        // Collator ordering follows the locale's rules instead of raw character
                        // codes, so letter case and accents do not scatter the titles.
                        return col.compare(arg0.title, arg1.title);
                    }
                };
                Collections.sort(arrVideo, comparatorStudent_SORT_NAME);
                main_adapter.notifyDataSetChanged();
                mListview.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    public void updateMainCell(int index) {
        // Redraws one row in place. The adapter index minus the first visible position gives the
        // child index. For example, index 12 with row 10 first on screen is child 2. getView then
        // rebinds that child. If the row is off screen, getChildAt yields null and that null is
        // passed on as the convert view. Returns early when no list is loaded or the index is past
        // the end.
        if (arrVideo == null || index >= arrVideo.size() || mListview == null) {
            return;
        }
        int wantedPosition = index; // Whatever position you're looking for
        int firstPosition = mListview.getFirstVisiblePosition();
        int wantedChild = wantedPosition - firstPosition;
        View wantedView = mListview.getChildAt(wantedChild);
        mListview.getAdapter().getView(wantedPosition, wantedView, mListview);
    }

    private void showVideoChannelView(boolean isShow) {
        if (isShow) {
            // Made visible before the slide-up runs, so the animation can be seen. The background
            // uses alpha 0x55 of 0xFF to dim the screen while open and alpha 00 when closed.
            modelVideoChannel.setVisibility(View.VISIBLE);
            animationManager.runAnimations(this, modelVideoChannel, R.anim.slide_up);
            modelVideoChannel.setBackgroundColor(Color.parseColor("#55033855"));
        } else {
            modelVideoChannel.setVisibility(View.GONE);
            animationManager.runAnimations(this, modelVideoChannel, R.anim.slide_down);
            modelVideoChannel.setBackgroundColor(Color.parseColor("#00033855"));
        }
    }

    private void showSortView(boolean isShow) {
        if (isShow) {
            modelSort.setVisibility(View.VISIBLE);
            animationManager.runAnimations(this, modelSort, R.anim.slide_up);
            modelSort.setBackgroundColor(Color.parseColor("#55033855"));
        } else {
            // Same show-and-hide pattern and background colours as the channel picker.
            modelSort.setVisibility(View.GONE);
            animationManager.runAnimations(this, modelSort, R.anim.slide_down);
            modelSort.setBackgroundColor(Color.parseColor("#00033855"));
        }
    }

    /**
     * Unlike the other two overlays, this one changes only visibility and animation, not its
     * background colour.
     */
    private void showSearchView(boolean isShow) {
        if (isShow) {
            modelSearch.setVisibility(View.VISIBLE);
            animationManager.runAnimations(this, modelSearch, R.anim.slide_up);
        } else {
            modelSearch.setVisibility(View.GONE);
            animationManager.runAnimations(this, modelSearch, R.anim.slide_down);
        }
    }

    /**
     * Mirrors setListview for the search results. The difference is that each action redraws
     * through updateOnlyCellSearch and persists with the application context.
     */
    private void initListSearch() {
        if (adapterSearchVideo == null) {
            adapterSearchVideo = new VideoObjAdapter(VideoListActivity.this, R.layout.item_video, arrSearch, new VideoObjAdapter.VideoListener() {
                public void click_item(VideoObj obj, int position) {
                    obj.isCompleted = 1;
                    BaseActivity.addVideoCompleted(getApplicationContext(), obj);
                    obj.num_view += 1;
                    connectServer(3, obj.Id);
                    updateOnlyCellSearch(position);

                    // A copy again, so sorting inside orderByVideoDetail does not reorder the
                    // visible search results.
                    orderByVideoDetail(new ArrayList<VideoObj>(arrSearch), obj);
                    showPlayVideoView(true);

                }

                public void click_avatar(VideoObj obj, int position) {
                }

                public void click_like(VideoObj obj, int position) {
                    if (obj.isLiked == 0) {
                        obj.num_like++;
                        obj.isLiked = 1;
                        connectServer(1, obj.Id);
                    } else {
                        obj.num_like--;
                        if (obj.num_like < 0) obj.num_like = 0;
                        obj.isLiked = 0;
                        connectServer(2, obj.Id);
                    }
                    BaseActivity.addVideoLiked(getApplicationContext(), obj);
                    updateOnlyCellSearch(position);
                }

                @Override
                public void click_down(VideoObj obj, int position) {
                    objectDown = obj;
                    indexDown = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }

        if (listviewSearch.getAdapter() == null) {
            listviewSearch.setAdapter(adapterSearchVideo);
        } else adapterSearchVideo.notifyDataSetChanged();
        listviewSearch.smoothScrollToPosition(0);

        // An empty result hides the list and shows the untrimmed query text. For example,
        // searching cat shows No results for "cat".
        if (arrSearch.size() == 0) {
            txtSearchNotfound.setText("No results for \"" + edtSearch.getText().toString() + "\"");
            txtSearchNotfound.setVisibility(View.VISIBLE);
            listviewSearch.setVisibility(View.GONE);
        } else {
            txtSearchNotfound.setVisibility(View.GONE);
            listviewSearch.setVisibility(View.VISIBLE);
        }
    }

    public void updateOnlyCellSearch(int index) {
        // Same in-place row redraw as updateMainCell, but for the search list. Any exception is
        // swallowed, including the one thrown while arrSearch is still null. Because of that, the
        // download callbacks can call it whichever list was tapped.
        try {
            if (index >= arrSearch.size()) {
                return;
            }
            int wantedPosition = index; // Whatever position you're looking for
            int firstPosition = listviewSearch.getFirstVisiblePosition();
            int wantedChild = wantedPosition - firstPosition;
            View wantedView = listviewSearch.getChildAt(wantedChild);
            listviewSearch.getAdapter().getView(wantedPosition, wantedView, listviewSearch);
        } catch (Exception e) {
        }
    }

    // selected video first, then the newer ones, then the older ones
    private void orderByVideoDetail(ArrayList<VideoObj> arr, VideoObj obj) {
        // Builds the playback queue. The copy is sorted by ascending Id. The selected video goes
        // first, then every higher Id in ascending order, then every lower Id. For example, Ids 3,
        // 7, 1, 9, 5 with 5 selected sort to 1, 3, 5, 7, 9 and give the queue 5, 7, 9, 1, 3.
        // Another entry with the same Id as the selected one is neither higher nor lower and is
        // left out. The selected video is added even if it is not in arr.
        Comparator<VideoObj> comparatorStudent_SORT_OLDEST = new Comparator<VideoObj>() {
            final Collator col = Collator.getInstance();

            @Override
            public int compare(VideoObj arg0, VideoObj arg1) {
                return Integer.compare(arg0.Id, arg1.Id);
            }
        };
        Collections.sort(arr, comparatorStudent_SORT_OLDEST);
        // The list is cleared rather than replaced, so the queue adapter built on arrVideos sees
        // the new order.
        if (arrVideos == null) {
            arrVideos = new ArrayList<VideoObj>();
        } else arrVideos.clear();

        objSelected = obj;
        arrVideos.add(obj);

        for (VideoObj vo : arr) {
            if (vo.Id > obj.Id) {
                arrVideos.add(vo);
            }
        }
        for (VideoObj vo : arr) {
            if (vo.Id < obj.Id) {
                arrVideos.add(vo);
            }
        }
    }

    private void showPlayVideoView(boolean isShow) {
        if (isShow) {
            // Animates only when the player is hidden. Taps in the queue and auto-advance, which
            // call this while it is open, just reload the content. Both paths go through
            // initListViewVideo, which starts playback.
            if (dragVideoView.getVisibility() != View.VISIBLE) {
                dragVideoView.setVisibility(View.VISIBLE);
                animationManager.runAnimations(this, dragVideoView, R.anim.slide_up);
            }
            initListViewVideo();
        } else {
            // Hiding also stops playback, so closing the overlay ends the sound as well.
            dragVideoView.setVisibility(View.GONE);
            animationManager.runAnimations(this, dragVideoView, R.anim.slide_down);
            videoView.stopPlayback();
        }
    }

    private void initListViewVideo() {
        // Nothing is shown or played until orderByVideoDetail has chosen a video. The cached
        // thumbnail, if its download has finished, covers the video area until the first frame
        // renders.
        if (objSelected == null) return;
        if (objSelected.videoThumb != null) {
            videoThumb.setImageBitmap(objSelected.videoThumb);
        }
        if (adapter == null) {
            adapter = new VideoSmallAdapter(VideoListActivity.this, R.layout.item_video_small, arrVideos, new VideoSmallAdapter.VideoSmallListener() {

                public void click_item(VideoObj obj, int position) {
                    // Same local-then-server update as the main list. Redrawing through
                    // updateOnlyCell also refreshes the main list, because both hold the same
                    // VideoObj instances.
                    obj.isCompleted = 1;
                    BaseActivity.addVideoCompleted(getApplicationContext(), obj);
                    obj.num_view += 1;
                    connectServer(3, obj.Id);
                    updateOnlyCell(position);
                    // This copy is required, not just protective. orderByVideoDetail clears
                    // arrVideos before walking its argument, so passing arrVideos itself would
                    // leave a queue holding only the tapped video.
                    orderByVideoDetail(new ArrayList<VideoObj>(arrVideos), obj);
                    showPlayVideoView(true);
                }

                @Override
                public void click_share(VideoObj obj, int position) {

                }

                @Override
                public void click_startAds(final VideoObj obj, int position) {

                }

                public void click_like(VideoObj obj, int position) {
                    if (obj.isLiked == 0) {
                        obj.num_like++;
                        obj.isLiked = 1;
                        connectServer(1, obj.Id);
                    } else {
                        obj.num_like--;
                        if (obj.num_like < 0) obj.num_like = 0;
                        obj.isLiked = 0;
                        connectServer(2, obj.Id);
                    }
                    BaseActivity.addVideoLiked(getApplicationContext(), obj);
                    updateOnlyCell(position);
                }

                @Override
                public void click_down(final VideoObj obj, int position) {
                    objectDown = obj;
                    indexDown = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }

        // The queue adapter is attached on first open and notified afterwards. The list then
        // scrolls to the top, where the now-playing video sits.
        if (mListviewVideo.getAdapter() == null) {
            mListviewVideo.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();
        mListviewVideo.smoothScrollToPosition(0);
        // A video with an empty mp4 string is shown with its thumbnail and queue but is not
        // played.
        if (objSelected.mp4.length() > 0) {
            playVideo();
        }
    }

    private void playVideo() {
        // Stops the current video before loading the next, and shows the spinner and thumbnail
        // until the new one renders its first frame.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoloading.setVisibility(View.VISIBLE);
        videoThumb.setVisibility(View.VISIBLE);
        try {
            mediacontroller = new MediaController(VideoListActivity.this);
            mediacontroller.setAnchorView(videoView);
            videoView.setMediaController(mediacontroller);
            // prefer the downloaded file over the stream
            String url = objSelected.mp4;
            // filePath is set after a finished download, or when getLocalFile links an existing
            // file. The remove path clears it again, which sends playback back to the mp4 stream
            // URL.
            if (objSelected.filePath != null) {
                url = objSelected.filePath.getPath();
            }
            Uri video = Uri.parse(url);
            videoView.setVideoURI(video);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Playback starts as soon as the player is prepared. The info listener hides the spinner
        // and thumbnail only at MEDIA_INFO_VIDEO_RENDERING_START, so they cover the empty surface
        // until a frame is really on screen.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (videoView != null) {
                    videoView.start();
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                isPause = false;
                                videoloading.setVisibility(View.INVISIBLE);
                                videoThumb.setVisibility(View.INVISIBLE);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                position = 0;
                isPause = true;
                // With a queue of one, the player returns to its loading look and stops.
                if (arrVideos.size() <= 1) {
                    videoloading.setVisibility(View.VISIBLE);
                    videoThumb.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                } else {
                    // play the next video in the list
                    objSelected = arrVideos.get(1);
                    objSelected.isCompleted = 1;
                    BaseActivity.addVideoCompleted(getApplicationContext(), objSelected);
                    objSelected.num_view += 1;
                    connectServer(3, objSelected.Id);
                    orderByVideoDetail(new ArrayList<VideoObj>(arrVideos), objSelected);
                    showPlayVideoView(true);
                }
            }
        });
        // Keeps isPause in step with the play and pause events that CustomVideoView reports, for
        // example from the media controller.
        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {

                isPause = false;
            }

            @Override
            public void onPause() {
                isPause = true;
            }
        });
    }

    public void updateOnlyCell(int index) {
        // Redraws one row of the queue list in place, using the same index-to-child arithmetic as
        // updateMainCell.
        int wantedPosition = index; // Whatever position you're looking for
        int firstPosition = mListviewVideo.getFirstVisiblePosition();
        int wantedChild = wantedPosition - firstPosition;
        View wantedView = mListviewVideo.getChildAt(wantedChild);
        mListviewVideo.getAdapter().getView(wantedPosition, wantedView, mListviewVideo);

        // update main listview, once it has been loaded
        if (main_adapter != null) main_adapter.notifyDataSetChanged();
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread. The message content
     * is ignored: a video that is not yet downloaded starts the download flow. An existing file
     * first asks for confirmation and only removes it on Yes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!objectDown.isDownloaded) {
                callDownload();
            } else {
                // remove file
                msgUtil.showDialogMessage(VideoListActivity.this, "Remove file!",
                        "Would you like to remove this file on your device?",
                        true, true, "Yes, sure", "No thanks", new DialogMessage.ProcessDialogMessage() {
                            @Override
                            public void click_Ok() {
                                // Removes the file and clears the flags so the next tap downloads
                                // again and playback streams. The rows at indexDown are then
                                // redrawn in each list that exists. updateMainCell bounds-checks
                                // the index and updateOnlyCellSearch swallows errors.
                                objectDown.removeFile();
                                objectDown.isDownloaded = false;
                                objectDown.filePath = null;
                                updateMainCell(indexDown);
                                updateOnlyCellSearch(indexDown);

                                if (adapter != null) {
                                    if (indexDown < arrVideos.size()) {
                                        // indexDown is the tapped row. While the player is
                                        // open, only its list can be tapped.
                                        updateOnlyCell(indexDown);
                                    }
                                }

                                // A failure in delete is ignored, so the flags cleared above stay
                                // cleared even then.
                                try {
                                    objectDown.delete();
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void click_Cancel() {

                            }
                        });
            }
        }
    };

    /**
     * One delegate serves every DownloadTask. Its callbacks write into whatever objectDown and
     * indexDown hold when they run.
     */
    private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        @Override
        public void onUpdate(int id, int fileLength, int percent) {
            // percent is shown on the ring, whose maximum is 100, and as text. For example, 42
            // gives "42%".
            downloadSeekbar.setProgress(percent);
            lblPercel.setText(String.valueOf(percent) + "%");
        }

        @Override
        public void onStart(int id, int fileLength) {
            downloadSeekbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int id, int fileLength, File file) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");
            downloadSeekbar.setProgress(0);

            // Marking the video downloaded sends its next download tap to the removal branch of
            // mHandler. Storing the file makes playVideo prefer the local copy.
            objectDown.isDownloaded = true;
            objectDown.filePath = file;
            updateMainCell(indexDown);
            updateOnlyCellSearch(indexDown);

            if (adapter != null) {
                if (indexDown < arrVideos.size()) {
                    updateOnlyCell(indexDown);
                }
            }
            // Called after the rows are redrawn with the new state.
            objectDown.addVideo();
        }

        @Override
        public void onFailure(int id, int fileLength, String finalUrl) {
            // A failure only resets the progress UI. The video stays marked as not downloaded, so
            // tapping again retries.
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");
            downloadSeekbar.setProgress(0);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 99 is the request code callDownload uses for the storage permission. On API 22 and below
        // the result is ignored, since callDownload downloads directly there. Otherwise the first
        // result decides: granted retries the download for the same objectDown, and denied shows a
        // dialog.
        switch (requestCode) {
            case 99:
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callDownload();
                } else {
                    msgUtil.showDialogMessage(VideoListActivity.this, "Permission Denied", "App does not download this file because you have denied permission access SD-CARD.", false, true);
                }
                break;
        }
    }

    private void callDownload() {
        // Above API 22 the storage permission is checked at run time. If it is missing, the
        // request is made either from an explanation dialog's OK button or at once, and the answer
        // arrives in onRequestPermissionsResult with code 99. Once it is granted, and on older
        // versions, the download starts directly.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(VideoListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(VideoListActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                            .setTitle("Permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(VideoListActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    });

                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // request the permission.
                    ActivityCompat.requestPermissions(VideoListActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                }
            } else {
                // Each download uses a new task built from the video's Id and file name and run on
                // its mp4 URL. Progress and the result come back through downloadDelegate.
                layoutDownload.setVisibility(View.VISIBLE);
                downloadTask = new DownloadTask(VideoListActivity.this, objectDown.Id, objectDown.fileName, downloadDelegate);
                downloadTask.execute(objectDown.mp4);
            }
        } else {
            layoutDownload.setVisibility(View.VISIBLE);
            downloadTask = new DownloadTask(VideoListActivity.this, objectDown.Id, objectDown.fileName, downloadDelegate);
            downloadTask.execute(objectDown.mp4);
        }
    }

    /**
     * The delegate in connectServer reads this field when its callbacks run, so it always refers
     * to the most recently created loading dialog.
     */
    Dialog dialogProgress = null;
    AsyncTaskEntry asynEntryTask = null;
    AsyncTaskBitmap asynBitmapTask = null;

    // idReq: 0 get video, 1 like, 2 dislike, 3 add view, 4 search, 5 get channels
    private void connectServer(final int idReq, Integer item_id) {
        // When offline, only a dialog is shown and no request is sent, so no list changes.
        if (!isNetworkAvailable()) {
            msgUtil.showDialogMessage(this, "You're offline", "Please check connection on your device.", false, true);
            return;
        }
        String url = "";
        StringBuffer params = null;
        // Only the list-loading requests (0, 4 and 5) get a blocking, non-cancelable progress
        // dialog. Like, dislike and view-count requests run silently.
        if (idReq == 0 || idReq == 4 || idReq == 5) {
            dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
            dialogProgress.setCancelable(false);
        }
        AsyncTaskEntryDelegate taskDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int type) {
                if (type == 0 || idReq == 4 || idReq == 5) {
                    dialogProgress.show();
                }
            }

            @Override
            public void onSuccess(int type, String response) {
                if (type == 0 || idReq == 4 || idReq == 5) {
                    dialogProgress.dismiss();
                }
                // A body of exactly "-1", in any case, is treated as a server error. Any other
                // body is handed to parserData with the request type.
                if (!response.equalsIgnoreCase("-1")) {
                    parserData(type, response);
                } else {
                    msgUtil.showDialogMessage(VideoListActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
                }
            }

            @Override
            public void onFailure(int type, String message) {
                // The loading dialog is dismissed on failure too. Without that, a non-cancelable
                // dialog would block the screen.
                if (idReq == 0 || idReq == 4 || idReq == 5) {
                    dialogProgress.dismiss();
                }
                msgUtil.showToast(VideoListActivity.this, message);
            }
        };
        // Every request sends key_api. All but the channel request (5) also send type_os. Each
        // adds its own field: channel_id, content or item_id. An unknown idReq leaves url empty,
        // so nothing is sent.
        switch (idReq) {
            case 0:   //get video
                url = urlUtil.getVideo();
                params = new StringBuffer();
                params.append("&key_api=");
                params.append(AppConstants.KEY_API);
                params.append("&type_os=");
                params.append("ANDROID");
                params.append("&channel_id=");
                // Needs channelObj, which the channel reply or a picker tap has set before any
                // request 0.
                params.append(channelObj.Id);
                asynEntryTask = new AsyncTaskEntry(taskDelegate);
                break;
            case 4:  // search video
                url = urlUtil.searhcVideo();
                params = new StringBuffer();
                params.append("&key_api=");
                params.append(AppConstants.KEY_API);
                params.append("&type_os=");
                params.append("ANDROID");
                params.append("&content=");
                // Percent-encodes the trimmed query, so spaces and ampersands cannot break the
                // parameter string. For example, cats & dogs becomes cats%20%26%20dogs.
                params.append(Uri.encode(edtSearch.getText().toString().trim()));
                asynEntryTask = new AsyncTaskEntry(taskDelegate);

                break;
            case 1:   //like video
                url = urlUtil.likeVideo();
                params = new StringBuffer();
                params.append("&key_api=");
                params.append(AppConstants.KEY_API);
                params.append("&type_os=");
                params.append("ANDROID");
                params.append("&item_id=");
                params.append(item_id);
                asynEntryTask = new AsyncTaskEntry(taskDelegate);
                break;
            case 2:   //dislike video
                url = urlUtil.disLikeVideo();
                params = new StringBuffer();
                params.append("&key_api=");
                params.append(AppConstants.KEY_API);
                params.append("&type_os=");
                params.append("ANDROID");
                params.append("&item_id=");
                params.append(item_id);
                asynEntryTask = new AsyncTaskEntry(taskDelegate);
                break;
            case 3:   //add video view
                url = urlUtil.addViewVideo();
                params = new StringBuffer();
                params.append("&key_api=");
                params.append(AppConstants.KEY_API);
                params.append("&type_os=");
                params.append("ANDROID");
                params.append("&item_id=");
                params.append(item_id);
                asynEntryTask = new AsyncTaskEntry(taskDelegate);
                break;
            case 5:   //get channel video
                url = urlUtil.getChannelVideo();
                params = new StringBuffer();
                params.append("&key_api=");
                params.append(AppConstants.KEY_API);
                asynEntryTask = new AsyncTaskEntry(taskDelegate);
                break;
            default:
                break;
        }

        // An empty url means idReq matched no case. Then params is still null and no task exists,
        // so the request is skipped.
        if (url.length() > 0) {
            asynEntryTask.executePost(idReq, url, params.toString());
        }
    }

    private void parserData(int type, String data) {
        try {
            ParserJsonData parserJson = new ParserJsonData();
            // Handles only the list replies (0, 4 and 5). Replies to like, dislike and view count
            // fall through without effect. A parsing exception is printed and the method stops,
            // which can leave a list partly refilled.
            switch (type) {
                case 0:
                    if (arrVideo == null) {
                        arrVideo = new ArrayList<VideoObj>();
                    } else arrVideo.clear();

                    // Each video is first linked to any file already on the device, so its
                    // download state and playback source are right. Its thumbnail load then starts
                    // before the row is added.
                    for (VideoObj obj : parserJson.parserVideo(this, data)) {
                        obj.getLocalFile(this);
                        // connect async task to get image
                        connectGetImage(0, obj.Id, obj.Id + "_" + obj.topic_id + "_" + obj.channel_id, 0, obj.image);
                        arrVideo.add(obj);
                    }
                    setListview();
                    break;
                case 4:
                    if (arrSearch == null) {
                        arrSearch = new ArrayList<VideoObj>();
                    } else arrSearch.clear();

                    // Same as case 0, but results go to arrSearch, and thumbnails use type 1 so
                    // they land in the search list.
                    for (VideoObj obj : parserJson.parserVideo(getApplicationContext(), data)) {
                        obj.getLocalFile(getApplicationContext());
                        // connect async task to get image
                        connectGetImage(1, obj.Id, obj.Id + "_" + obj.topic_id + "_" + obj.channel_id, 0, obj.image);
                        arrSearch.add(obj);
                    }
                    initListSearch();
                    break;
                case 5:
                    if (arrVideoChannel == null) {
                        arrVideoChannel = new ArrayList<VideoChannelObj>();
                    } else arrVideoChannel.clear();

                    // The whole channel list is replaced. A non-empty list selects its first
                    // channel and immediately loads that channel's videos. An empty list changes
                    // nothing else. The picker adapter picks up the new list the next time the
                    // picker opens.
                    arrVideoChannel.addAll(parserJson.parserChannel(this, data));
                    if (arrVideoChannel.size() > 0) {
                        channelObj = arrVideoChannel.get(0);
                        title.setText(channelObj.name);
                        connectServer(0, 0);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // type: 0 main video list, 1 search list
    private void connectGetImage(final int type, final int id, String fileName, int position, String url) {
        // Each call starts its own bitmap task. The field keeps only the last one. On success the
        // bitmap is stored on the video with the matching Id in the list chosen by type, and that
        // row is redrawn. For example, with main-list Ids 4, 8, 15, a callback for 8 stops at
        // index 1 and redraws row 1.
        asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
            @Override
            public void onStart(int requestId, int bitmapIndex) {

            }

            @Override
            public void onSuccess(int videoId, int bitmapIndex, Bitmap thumb, String imageName) {
                int index = 0;
                switch (type) {
                    case 0:
                        try {
                            for (VideoObj obj : arrVideo) {
                                // The match is on videoId, the first callback argument, not on
                                // bitmapIndex. If nothing matches, index ends equal to
                                // arrVideo.size(), and updateMainCell then returns without
                                // touching a row.
                                if (obj.Id == videoId) {
                                    obj.videoThumb = thumb;
                                    break;
                                }
                                index++;
                            }
                            updateMainCell(index);
                        } catch (Exception ex) {
                        }
                        break;
                    case 1:
                        try {
                            // If the search list was refilled by a newer search after this load
                            // started, no Id may match. index then ends at the list size, and
                            // updateOnlyCellSearch returns without a redraw.
                            for (VideoObj obj : arrSearch) {
                                if (obj.Id == videoId) {
                                    obj.videoThumb = thumb;
                                    break;
                                }
                                index++;
                            }
                            updateOnlyCellSearch(index);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int requestId, int bitmapIndex, String message) {
            }
        });
        // position is 0 from both callers. Rows are matched by video Id in onSuccess, not by this
        // index.
        asynBitmapTask.excuteBitmap(id, position, url, "", fileName);
    }
}
