/*
 * Reads a track's duration and artist from the MediaStore external audio table, matching rows
 * whose DATA column equals the given file path. getDuration and getArtist each run queryAudio,
 * read only the first row, and close the cursor in a finally block. They fall back to 0 and an
 * empty string when the query returns null, finds no row, or the column is null.
 */
package com.bramerel.easyphotoplayer.setting;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaInfoReader {
    private Context context;

    public MediaInfoReader(Context context){
        this.context=context;
    }

    public long getDuration(String path){
        long duration=0;
        Cursor cursor=queryAudio(path);
        if(cursor!=null){
            try{
                if(cursor.moveToFirst()){
                    // Column indexes follow the projection in queryAudio: 3 is DURATION and 4 is
                    // ARTIST, so reordering that array changes what both readers return.
                    String durationString=cursor.getString(3);
                    if(durationString!=null){
                        duration=Long.parseLong(durationString);
                    }
                }
            }finally{
                cursor.close();
            }
        }

        return duration;
    }

    public String getArtist(String path){
        String artist="";
        Cursor cursor=queryAudio(path);
        if(cursor!=null){
            try{
                if(cursor.moveToFirst()){
                    String artistString=cursor.getString(4);
                    if(artistString!=null){
                        artist=artistString;
                    }
                }
            }finally{
                cursor.close();
            }
        }

        return artist;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryAudio(String path){
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE, MediaStore.MediaColumns.DURATION, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media.DATA + "=? " ,
                new String[]{ path }, null);
    }
}
