/*
 * Bound service that owns one MediaPlayer and plays a list of track paths in order, going back to
 * the first track after the last. Clients bind through LocalBinder to get the service object
 * itself. They call setCurrentIndex before setPlaylist to choose the starting track, then call
 * play. loadTrack prepares synchronously and records success in prepared, which play checks.
 * Completion and preparation are announced as broadcasts carrying only an action string.
 */
package com.bramerel.easyphotoplayer.play;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;

public class MusicPlayerService extends Service {


    /**
     * Returns the service instance directly, which only works for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public MusicPlayerService getService() {

            return MusicPlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player = null;
    private ArrayList<String> playlist;
    private int currentIndex=0;
    private boolean prepared=false;

    private void broadcastAction(String action){
        sendBroadcast(new Intent(action));
    }

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            broadcastAction("com.musicplayerservice.playcompleted");
            if (playlist.size()>0){

                // Example: with three tracks and the index at 2, the index becomes 3, wraps to 0,
                // and the first track plays again.
                currentIndex++;
                if (currentIndex>=playlist.size()){
                    currentIndex=0;
                    loadTrack(playlist.get(currentIndex));
                    play();
                }else{
                    loadTrack(playlist.get(currentIndex));
                    play();
                }
            }else{
                // With an empty playlist the empty path is loaded; play starts nothing when it fails.
                loadTrack("");
                play();
            }
        }
    };
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            broadcastAction("com.musicplayerservice.prepared");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        currentIndex=0;
        playlist = new ArrayList<>();


        player = new MediaPlayer();
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);

    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * No bounds check is done here; setPlaylist reads the track at this index, so it must be valid
     * for the next playlist.
     */
    public void setCurrentIndex(int index){
        currentIndex = index;
    }

    public void setPlaylist(ArrayList<String> newPlaylist){
        // Keeps a reference to the caller's list, then loads the track at currentIndex without
        // starting it.
        playlist = newPlaylist;

        if (playlist.size()>0){
            loadTrack(playlist.get(currentIndex));
        }else{
            loadTrack("");
        }
    }

    public void loadTrack(String uri){
        try{
            // Cleared before reset so that prepared stays false if setDataSource or prepare
            // throws.
            prepared=false;
            player.reset();
            player.setDataSource(uri);
            // prepare blocks the calling thread until the source is ready.
            player.prepare();
            prepared=true;
        }catch (IOException | IllegalArgumentException ex){
        }
    }

    /**
     * Starts nothing when the last loadTrack failed, as the player then has no prepared track.
     */
    public void play(){
        if (prepared){
            player.start();
        }
    }



    public void stopPlayback(){
        player.stop();
    }

    public boolean isPlaying(){
        return player.isPlaying();
    }
}
