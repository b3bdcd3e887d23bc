/*
 * Plays audio from URLs on one MediaPlayer owned by a bound service and reports progress to a
 * single Mp3ServiceListener. A client binds, gets the instance through MusicBinder.getService,
 * sets listener and calls playUrlAudio, which calls showloading and prepares the source
 * asynchronously. onPrepared then hides the loading state, starts playback and calls updateInfo,
 * and onCompletion resets the player and calls playFinish. go, pausePlayer and cancelPlayer drive
 * the same player, and each listener call is skipped when listener is null.
 */
package com.norbelor.course.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class Mp3Service extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static abstract class Mp3ServiceListener {
        public abstract void playFinish();

        public abstract void showloading();

        public abstract void hideloading();

        public abstract void updateInfo();
    }

    public MediaPlayer player;
    public int audioPosn;
    public Mp3ServiceListener listener;
    private final IBinder musicBind = new MusicBinder();

    public class MusicBinder extends Binder {
        public Mp3Service getService() {
            return Mp3Service.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioPosn = 0;
        player = new MediaPlayer();

        initMusicPlayer();
    }

    public void initMusicPlayer() {
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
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
        // Stops and releases the player when clients unbind. Returning false means onRebind is not
        // called on later binds.
        player.stop();
        player.release();
        return false;
    }

    public void playUrlAudio(String url) {
        try {
            player.reset();
            // An empty URL stops here, after the reset, so playUrlAudio("") only halts playback;
            // cancelPlayer relies on this.
            if (url.length() == 0)
                return;
            if (listener != null)
                listener.showloading();
            player.setDataSource(url);
            // Playback starts in onPrepared. Any exception in this method ends it with playFinish,
            // as a playback error does.
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null)
                listener.playFinish();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            player.reset();
            if (listener != null)
                listener.playFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (listener != null)
                listener.hideloading();
            mp.start();
            if (listener != null)
                listener.updateInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after an error, so a failure also
        // resets the player and reaches playFinish.
        return false;
    }

    public void go() {
        try {
            player.start();
            if (listener != null)
                listener.updateInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelPlayer() {
        try {
            playUrlAudio("");
            if (listener != null)
                listener.playFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPosn() {
        // Position and duration are in milliseconds, read straight from the player.
        return player.getCurrentPosition();
    }

    public int getDur() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        boolean result = false;
        try {
            // Any exception from the player is caught and reported as not playing.
            if (player == null)
                result = false;
            else
                result = player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void pausePlayer() {
        try {
            player.pause();
            if (listener != null)
                listener.updateInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the foreground state and its notification, if the service had them.
        stopForeground(true);
    }
}
