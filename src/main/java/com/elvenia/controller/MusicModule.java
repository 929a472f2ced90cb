/*
 * Lets JavaScript fetch the device's audio library as one string through a callback. getMusicList
 * queries the external MediaStore audio table and copies each row into a MusicInfomation. For each
 * row it calls getArtworkFromFile to record whether artwork could be decoded. The finished list
 * goes to new e().a(...), and the returned String goes to the callback; a missing or empty result
 * yields an empty string instead.
 */
package com.elvenia.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.elvenia.controller.data.MusicInfomation;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.b.e;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicModule extends ReactContextBaseJavaModule {

    public static final String REACTCLASSNAME = "MusicModule";

    private static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    public MusicModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACTCLASSNAME;
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @ReactMethod
    public void getMusicList(Callback callback) {
        Context context = getReactApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        // The projection order fixes the column indices read below: 0 name, 1 album, 2 artist, 3
        // duration, 4 size, 5 _ID, 6 data, 7 album id. Reordering it without updating the getters
        // puts the wrong value in every field.
        Cursor musicCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
        }, null, null, null);
        List<MusicInfomation> musicInfomations = new ArrayList<>();
        if (musicCursor != null) {
            // Moving to the first row and advancing once per iteration visits exactly getCount
            // rows; with zero rows the loop body never runs.
            musicCursor.moveToFirst();
            for (int i = 0; i < musicCursor.getCount(); i++) {
                int _id = musicCursor.getInt(5);
                int musicAlbumId = musicCursor.getInt(7);
                MusicInfomation musicInfomation = new MusicInfomation();
                musicInfomation.setMusicName(musicCursor.getString(0));
                musicInfomation.setMusicAlbum(musicCursor.getString(1));
                musicInfomation.setMusicSinger(musicCursor.getString(2));
                musicInfomation.setMusicTime(musicCursor.getInt(3));
                musicInfomation.setMusicSize(musicCursor.getInt(4));
                musicInfomation.set_id(_id);
                musicInfomation.setMusicPath(musicCursor.getString(6));
                musicInfomation.setMusicAlbumId(musicAlbumId);
                // The bitmap is only tested for null to set the flag and is not kept. An
                // IllegalArgumentException from this call would propagate out of getMusicList,
                // because the call is not wrapped in a try.
                Bitmap bitmap = getArtworkFromFile(context, _id, musicAlbumId);
                if(bitmap!=null){
                    musicInfomation.setAlbumArt(true);
                }else{
                    musicInfomation.setAlbumArt(false);
                }
                musicInfomations.add(musicInfomation);
                musicCursor.moveToNext();
            }
            musicCursor.close();
        }
        // The callback is invoked exactly once: with the String from new e().a(...) for a
        // non-empty list, or with "" when the cursor was null or held no rows.
        if(musicInfomations.size()>0){
            String data=new e().a(musicInfomations);
            callback.invoke(data);
        }else{
            callback.invoke("");
        }
    }

    /**
     * Returns the decoded artwork for the album, or for the single song when the album id is
     * negative, or null when nothing can be opened.
     */
    private Bitmap getArtworkFromFile(Context context, int songId, int albumId) {
        Bitmap bm = null;
        // Input is rejected only when both ids are negative; a negative song id with a valid album
        // id still takes the album path.
        if (albumId < 0 && songId < 0) {
            throw new IllegalArgumentException(
                    "Must specify an album or a song id");
        }
        try {
            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songId + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    // decodeFileDescriptor returns null when the data is not a decodable image, so
                    // bm can be null even when the file opens.
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
        } catch (FileNotFoundException ex) {
            // no artwork available; return null
        } catch (IOException ex) {
            // closing the descriptor failed; keep whatever was decoded
        }
        return bm;
    }
}
