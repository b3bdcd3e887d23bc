/*
 * Plays a streamed audio URL with one MediaPlayer inside a bound service and reports progress to a
 * single registered listener. A client binds, gets the instance through MusicBinder.getService(),
 * sets listener and calls playUrlAudio. Preparation runs asynchronously and onPrepared starts
 * playback. Completion, and errors too because onError returns false, end in onCompletion, which
 * resets the player and calls playFinish. go, pausePlayer and cancelPlayer act on the same player,
 * and onUnbind stops and releases it.
 */
package com.norbelor.course.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class RadioService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    public MediaPlayer player;
    /**
     * Optional; every callback is guarded by a null check, so the service plays without one.
     */
    public RadioServiceListener listener;

    public int audioPosn;
    private final IBinder musicBind = new MusicBinder();


    public RadioService() {
       }

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        //initialize position
        audioPosn = 0;

        player = new MediaPlayer();

        initMusicPlayer();
      }

    /**
     * Called from onCreate after the player exists. The partial wake lock keeps the CPU running
     * while audio plays with the screen off, and it needs the WAKE_LOCK permission.
     */
    public void initMusicPlayer() {
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        player.stop();
        player.release();

        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    public void playUrlAudio(String url) {
        try {
            // Reset first so that setDataSource is legal from any earlier state. With an empty url
            // the method stops here and leaves the player idle, which is how cancelPlayer stops
            // playback.
            player.reset();
            if (url.length() == 0) {
                return;
            }
             if (listener != null) {
                listener.showloading();
            }

            player.setDataSource(url);
            player.prepareAsync();

        } catch (Exception e) {
            // A source that cannot be set or prepared ends like a finished stream.
            if (listener != null) {
                listener.playFinish();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        try {
            this.player.reset();
            if (listener != null) {
                listener.playFinish();
            }
         } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so the listener
        // still gets playFinish.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (listener != null) {
                listener.hideloading();
            }
            // start playback
            mp.start();
            if (listener != null) {
                listener.updateInfo();
            }

        } catch (Exception e) {
         }
    }

    public class MusicBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    public void go(){
        try {
            player.start();
            if (listener != null) {
                listener.updateInfo();
            }
        } catch (Exception e) {}
    }

    public void cancelPlayer(){
        try {
            // Resets the player through the empty-url path; playFinish then fires here.
            playUrlAudio("");
            if (listener != null) {
                listener.playFinish();
            }
        } catch (Exception e) {}
    }

    public int getPosn(){
        return player.getCurrentPosition();
    }

    /**
     * Returns 0 when the player is in a state where getDuration throws.
     */
    public int getDur(){
        try {
            return player.getDuration();
        }
        catch (Exception e) {}
        return 0;
    }

    public boolean isPlaying(){
        try {
            return player.isPlaying();
        }
        catch (Exception e) {}
        return false;
    }

    public void pausePlayer(){
        try {
            player.pause();
            if (listener != null) {
                listener.updateInfo();
            }
        } catch (Exception e) {}
    }


    static public abstract class RadioServiceListener{
        public abstract void showloading();
        public abstract void hideloading();
        public abstract void playFinish();
        public abstract void updateInfo();
    }
}
