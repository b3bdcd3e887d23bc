/*
 * A bound Service that owns one MediaPlayer, streams audio from a URL and reports loading, state
 * changes and the end of playback to a single listener. A client binds, gets the service through
 * MusicBinder.getService, sets listener and calls playUrlAudio; preparation runs asynchronously
 * and onPrepared starts playback. go, pausePlayer and cancelPlayer control the same player, and
 * unbinding stops and releases it, so calls made after that act on a released player.
 */
package com.norbelor.course.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public MediaPlayer player;
    public int audioPosn;

    /**
     * Only one listener at a time; while it is null, all callbacks are skipped.
     */
    public AudioServiceListener listener = null;

    @Override
    public void onCreate()
    {
        //create the service
        super.onCreate();

        audioPosn = 0;

        //create player
        player = new MediaPlayer();

        //initialize
        initMusicPlayer();
    }

    public void initMusicPlayer() {

        // The partial wake lock keeps the CPU running during playback while the screen is off,
        // which needs the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    private final IBinder musicBind = new MusicBinder();

    public class MusicBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        player.stop();
        player.release();

        // Returning false means the service does not ask for onRebind when a client binds again.
        return false;
    }

    /**
     * Reset comes first, so a new source can be set whatever state the player is in; an empty url
     * stops playback and returns with no callbacks, which is how cancelPlayer stops the player.
     */
    public void playUrlAudio(String url)
    {
        try
        {
            player.reset();
            if(url.length()==0)
                return;

            if(listener!=null)
                listener.showloading();

            player.setDataSource(url);
            // Returns at once; playback starts in onPrepared when preparation succeeds.
            player.prepareAsync();

        }
        catch(Exception e)
        {
            // A source that cannot be set or prepared ends its loading, then ends like a finished
            // clip.
            if(listener!=null) {
                listener.hideloading();
                listener.playFinish();
            }
        }

    }

    public abstract static class AudioServiceListener
    {
        public abstract void updateInfo();
        public abstract void playFinish();

        public abstract void showloading();
        public abstract void hideloading();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        try {

            // Clears the finished source, so the next clip has to come through playUrlAudio.
            player.reset();

            if(listener!=null)
                listener.playFinish();

        }
        catch(Exception e)
        {
        }

    }

    @Override
    public void onDestroy() {
        stopForeground(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //start playback
        try {

            if(listener!=null)
                listener.hideloading();

            mp.start();

            if(listener!=null)
                listener.updateInfo();

        }
        catch(Exception e)
        {
        }
    }

    public void go(){
        try {

            player.start();

            if(listener!=null)
                listener.updateInfo();

        }
        catch(Exception e)
        {
        }
    }

    public void cancelPlayer(){
        try {

            // Resets the player through the empty-url path, then reports playFinish so the
            // listener treats the cancel like a finished clip.
            playUrlAudio("");

            if(listener!=null)
                listener.playFinish();

        }
        catch(Exception e)
        {
        }
    }

    /**
     * Unlike the other getters, this has no try block, so an exception from the player reaches the
     * caller.
     */
    public int getPosn(){
        return player.getCurrentPosition();
    }

    public int getDur(){
        try
        {
            return player.getDuration();
        }
        catch(Exception e)
        {
            // Gives 0 when the player cannot report a duration.
            return 0;
        }

    }

    public boolean isPlaying(){
        try
        {
            return player.isPlaying();
        }
        catch(Exception e)
        {
            return false;
        }
    }



    public void pausePlayer(){
        try {
            player.pause();

            if(listener!=null)
                listener.updateInfo();

        }
        catch(Exception e)
        {
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
        // which resets the player and reports playFinish.
        return false;
    }
}
