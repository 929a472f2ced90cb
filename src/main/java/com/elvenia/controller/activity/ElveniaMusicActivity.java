/*
 * Shows the music player screen and forwards each user action to ControlPlayService as a started
 * intent with a "control" extra: listClick with a position, front, play, pause or next. Playback
 * state and several views are public static fields, shared by every instance and readable outside
 * this class. auto_play decides whether the play button shows the pause or the start icon, both on
 * clicks and when the screen is created again. The title and duration come from
 * MusicListAdapter.musicItems at ControlPlayService.playIndex, and releasing the seek bar seeks
 * the service's MediaPlayer.
 */
package com.elvenia.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.LayoutUtil;
import com.elvenia.controller.util.TimeFormatter;
import com.elvenia.controller.view.MusicListAdapter;
import app.dialog.TitleBarHelper;

public class ElveniaMusicActivity extends Activity {
	ImageButton previous;
	/**
	 * Static reference to the most recently created instance, set in onCreate and used to build
	 * the list adapter.
	 */
	public static Context sContext;
	public static ImageButton playButton;
	ImageButton nextgroup;
	public static SeekBar seekBar;
	public TextView time;
	public static TextView time_right;
	public static TextView names;
	private AudioManager mAudioManager = null;
	private int mVolume = 0;

	LinearLayout layout_1 = null;
	ListView listview;
	public static int currentIndex;
	public static int playPosition;
	public static boolean at_end;
	public static int playModel = 1;
	/**
	 * True while playback is expected to be running. Because it is static, it outlives the
	 * activity, and onCreate uses it to choose the play button's icon.
	 */
	public static boolean auto_play;
	public static boolean autoNext; // random order in either play mode
	private int selected = 0;
	public static MusicListAdapter adapter;
	private boolean falg = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_elvenia_music);
		TitleBarHelper.setTitleRes( (MyApplication) getApplication (), this, R.string.settings, true );
		sContext = this;
		listview = (ListView) findViewById ( R.id.music_list );
		adapter = new MusicListAdapter(sContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// The clicked list position goes to the service as "musicId_1". The pause icon is
				// shown at once, without waiting for the service to report that playback started.
				Intent service = new Intent(ElveniaMusicActivity.this, ControlPlayService.class);
				service.putExtra("control", "listClick");
				service.putExtra("musicId_1", (position));
				startService(service);
				auto_play = true;
				playButton.setBackgroundResource(R.drawable.pause);
			}
		});
		previous = (ImageButton) findViewById(R.id.pre_1);
		playButton = (ImageButton) findViewById(R.id.start_1);
		nextgroup = (ImageButton) findViewById(R.id.nextgroup);
		// 适配图标大小
		LayoutUtil.setViewSize(this,previous, 100, 100);
		LayoutUtil.setViewSize(this, playButton, 100, 100);
		LayoutUtil.setViewSize(this, nextgroup, 100, 100);
		// Restores the button icon from the static auto_play flag, so a recreated screen matches
		// the playback state last set.
		if (auto_play)
			playButton.setBackgroundResource(R.drawable.pause);
		else
			playButton.setBackgroundResource(R.drawable.start);
		time = (TextView) findViewById(R.id.time_now);
		time_right = (TextView) findViewById(R.id.time_end);
		names = (TextView) findViewById(R.id.names);
		seekBar = (SeekBar) findViewById(R.id.seek_1);
		// time旁边的位置适配
		LayoutUtil.setViewSize(this, seekBar, 600, -2);
		LayoutUtil.setViewSize(this, findViewById(R.id.main_menu_1), 600, -2);
		// Title and duration come from the service's current track. Everything from the last dot
		// on is dropped, so "song.mp3" shows "song"; a name without a dot shows whole.
		if (adapter.getCount() > 0) {

			time_right.setText(TimeFormatter.format(MusicListAdapter.musicItems
				.get(ControlPlayService.playIndex).getMusicTime()));
			String name_local = MusicListAdapter.musicItems
				.get(ControlPlayService.playIndex).getMusicName();
			int dot = name_local.lastIndexOf(".");
			if (dot >= 0)
				name_local = name_local.substring(0, dot);
			names.setText(name_local);
		} else {
			Toast.makeText(ElveniaMusicActivity.this, "没有音乐", Toast.LENGTH_LONG)
				.show();
		}

		// Seeking happens only when the user releases the thumb, so a drag updates the time label
		// without seeking at each step. The progress value goes straight to MediaPlayer.seekTo,
		// which takes milliseconds.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// With no media player yet, releasing the bar changes nothing but the label.
				if (ControlPlayService.mediaPlayer != null) {
					ControlPlayService.mediaPlayer.seekTo(seekBar
						.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
				// The time label follows every progress change, whether it comes from a user drag
				// or from code.
				time.setText(TimeFormatter.format(progress));
			}
		});

		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(ElveniaMusicActivity.this, ControlPlayService.class);
				it.putExtra("control", "front");
				startService(it);
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(ElveniaMusicActivity.this, ControlPlayService.class);
				// Flips auto_play and the icon before sending the intent, so "pause" goes out when
				// playback was marked as running and "play" otherwise.
				if (auto_play) {
					auto_play = false;
					playButton.setBackgroundResource(R.drawable.start);
					it.putExtra("control", "pause");
				} else {
					auto_play = true;
					playButton.setBackgroundResource(R.drawable.pause);
					it.putExtra("control", "play");
				}
				startService(it);
			}
		});

		nextgroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(ElveniaMusicActivity.this, ControlPlayService.class);
				it.putExtra("control", "next");
				startService(it);
			}
		});

	}

}
