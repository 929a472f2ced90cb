/*
 * Queries MediaStore for the display name, duration and path of every external audio file, stores
 * the result in the static musicItems list, and shows each entry's name in a one-line row. The
 * list is static, so each new adapter replaces it for every reader, including code that plays from
 * it.
 */
package com.elvenia.controller.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvenia.controller.data.MusicInfomation;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's music for the older player screen: one row per MediaStore audio file, by file name.
 * musicItems is the list ControlPlayService plays from.
 */
public class MusicListAdapter extends BaseAdapter {
    /**
     * Shared by all instances; the constructor reassigns it rather than clearing it, so code that
     * holds the old list reference keeps the old entries.
     */
    public static List<MusicInfomation> musicItems = new ArrayList<>();
    public Context context;

    public MusicListAdapter(Context context) {
        this.context = context;
        musicItems = loadMusic(context);
    }

    public static List<MusicInfomation> loadMusic(Context context) {
        List<MusicInfomation> items = new ArrayList<>();
        // With no selection and no sort order, every audio row comes back in the provider's
        // default order; the column order here fixes the indexes 0, 1 and 2 read below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA}, null, null, null);
        // A null cursor gives an empty list instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicInfomation item = new MusicInfomation();
                item.setMusicName(cursor.getString(0));
                // MediaStore gives the duration in milliseconds.
                item.setMusicTime(cursor.getInt(1));
                item.setMusicPath(cursor.getString(2));
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    @Override
    public int getCount() {
        return musicItems.size();
    }

    @Override
    public Object getItem(int position) {
        return musicItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(musicItems.get(position).getMusicName());
        return view;
    }
}
