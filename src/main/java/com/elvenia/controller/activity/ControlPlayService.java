/*
 * Runs music playback as a started service: each command arrives as a "control" extra in onStart
 * and maps to start, pause, next, previous or a direct pick by index. A pick always takes two
 * steps: loadSource(selectTrack(i)) resets and prepares the shared player with the path at i, then
 * startPlayback takes audio focus, starts it and fills in the title, duration and play button. The
 * completion listener set by startPlayback calls playNext, so tracks chain on until playNext stops
 * at the list end in sequential mode. A Handler loop copies the player position to the seek bar
 * once a second, and a focus listener pauses or resumes on focus changes.
 */
package com.elvenia.controller.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.elvenia.controller.util.TimeFormatter;
import com.elvenia.controller.view.MusicListAdapter;

import java.io.IOException;
import java.util.Random;

/**
 * Service that owns one static MediaPlayer shared across the app and writes playback state
 * straight into ElveniaMusicActivity's static fields and views. playIndex is the position in
 * MusicListAdapter.musicItems that is loaded or playing.
 */
public class ControlPlayService extends Service {
    /**
     * Set by selectTrack and by the next, previous and click commands; startPlayback and
     * progressUpdater read it to look up the current entry's name and duration.
     */
    public static int playIndex = 0;// 播放指标索引值
    public static MediaPlayer mediaPlayer;//多媒体播放器

    private int spareIndex = 0;
    private int spareCounter = 0;
    private int spareOffset = 0;

    Handler progressHandler = new Handler();

    public boolean active=true;

    private AudioManager audioManager;// 音频管理

    /**
     * 随机取一个索引值
     */
    private int randomIndex(int indexRange) {
        // nextInt gives 0 to indexRange - 1 and throws for a range of 0, which callers avoid by
        // checking the list size first. With 5 tracks the result is 0..4 and may equal the current
        // index, so the same track can play again.
        Random random = new Random();
        return random.nextInt(indexRange);// 0到musicList.size()-1
    }

    //进度条刷新回调
    Runnable progressPoster = new Runnable() {
        @Override
        public void run() {
            // Each call queues the updater once. The updater then reschedules itself every 1000 ms
            // whether or not a player exists, so the refresh keeps running until onDestroy.
            progressHandler.post(progressUpdater);
        }
    };

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(mediaPlayer!=null)
            {
                // playPosition holds the player position as returned by getCurrentPosition, which
                // is in milliseconds.
                ElveniaMusicActivity.playPosition = mediaPlayer.getCurrentPosition();
                ElveniaMusicActivity.seekBar.setProgress(ElveniaMusicActivity.playPosition);
                // The maximum comes from the list entry's stored duration at playIndex, not from
                // the player, so it follows playIndex as soon as that changes.
                ElveniaMusicActivity.seekBar.setMax(MusicListAdapter.musicItems.get(playIndex).getMusicTime());
            }
            progressHandler.postDelayed(progressUpdater, 1000);
        }
    };

    // 音频管理改变监听,获得Focus权限设立
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only the three cases below act; any other focus change, such as a transient loss
            // that allows ducking, leaves playback as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {// 暂时失去Focus
                    pausePlayback();
                    Log.e("xx", "AUDIOFOCUS_LOSS_TRANSIENT");
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN: {// 获得Focus
                    // startPlayback requests focus again and starts only if the player is not
                    // already playing.
                    startPlayback();
                    Log.e("xx", "AUDIOFOCUS_GAIN");
                }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS: {// 失去Focus
                    // After a permanent loss the listener is dropped, so focus comes back only
                    // through the next requestFocus call from startPlayback.
                    audioManager.abandonAudioFocus(focusListener);//取消对焦
                    Log.e("xx", "AUDIOFOCUS_LOSS");
                        pausePlayback();
                    }
                    break;
            }
        }

    };

    /**
     * 获得Audio Focus权限
     */
    private boolean requestFocus() {
        // Called on every startPlayback; any result other than granted returns false, and playback
        // is then not started.
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? true : false;
    }

    //选择当前标签指向的音频文件
    public String selectTrack(int position){
        // playIndex is stored even when the list is null or empty, in which case an empty path is
        // returned.
        playIndex = position;
        if(MusicListAdapter.musicItems!=null&&MusicListAdapter.musicItems.size()!=0)
            return MusicListAdapter.musicItems.get(position).getMusicPath();
        else
            return "";
    }

    public void pausePlayback() {
        // Acts only while playing, so a second pause, or a pause with no player, changes nothing,
        // including auto_play and the button.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            ElveniaMusicActivity.auto_play = false;
            mediaPlayer.pause();
            ElveniaMusicActivity.playButton.setBackgroundResource(2131165306);
        }

    }

    // 初始化播放
    public void playUri(String uriString) {
        Uri uriData = Uri.parse(uriString);

        // The old player is stopped and reset before being replaced; MediaPlayer.create returns an
        // already prepared player, or null if creation fails.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(this, uriData);
    }

    // mediaPlayer 最终控制暂停，播放等的判断
    public void startPlayback() {
        // With no player, as after a failed load, or with an empty list, only a toast is shown.
        if(mediaPlayer!=null&&MusicListAdapter.musicItems.size()!=0)
        {
            // When focus is refused or the player is already running, the views are not touched,
            // but the completion listener below is still set.
            if (requestFocus() && !mediaPlayer.isPlaying()) {
                ElveniaMusicActivity.auto_play = true;
                mediaPlayer.start();
                ElveniaMusicActivity.playButton.setBackgroundResource(2131165309);
                startProgressUpdates();
                // The extension is cut at the last dot: "song.mp3" becomes "song", "a.b.mp3"
                // becomes "a.b", and a name without a dot is kept whole.
                String title = MusicListAdapter.musicItems.get(playIndex).getMusicName();
                if (title.lastIndexOf(".") >= 0)
                    title = title.substring(0, title.lastIndexOf("."));
                ElveniaMusicActivity.names.setText(title);
                ElveniaMusicActivity.time_right.setText(TimeFormatter.format(MusicListAdapter.musicItems.get(playIndex).getMusicTime()));
            }

            // Set on every call, replacing the previous listener; when a track ends, playNext
            // picks the following one by play mode.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playNext();
                }
            });

        }
     else
         Toast.makeText(this,2131493125,Toast.LENGTH_SHORT).show();
    }

    // 加载音源
    public void loadSource(String uriString) {
        // stop and reset return the reused player to the idle state, which setDataSource requires.
        // On IO and argument errors the player is released, so startPlayback shows the toast.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // prepare is synchronous, so the player is ready to start as soon as loadSource
            // returns.
            mediaPlayer.setDataSource(uriString);
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (IllegalArgumentException e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 下一曲
     */
    public void playNext() {
        // playModel 0 plays in order and stops at the ends, 1 wraps around, and autoNext makes
        // either mode pick a random index; any other playModel leaves playIndex as it is and
        // reloads the same track.
        int indexRange = MusicListAdapter.musicItems.size();
        if (indexRange != 0) {
            if (ElveniaMusicActivity.playModel == 0) {// 顺序播放
                // The end check comes before the random pick, so in mode 0 reaching the last index
                // pauses even with autoNext set. With 5 tracks at index 4, playback pauses and
                // playIndex stays 4.
                if (playIndex == indexRange - 1) {// 到底，暂停
                    if (mediaPlayer != null)
                        mediaPlayer.pause();
                    ElveniaMusicActivity.auto_play = false;
                    ElveniaMusicActivity.playButton.setBackgroundResource(2131165306);
                    return;
                }
                if (ElveniaMusicActivity.autoNext)
                    playIndex = randomIndex(indexRange);// 切换下一指标,随机取索引值
                else
                    playIndex = playIndex + 1;// 切换下一指标,取下一个索引值
            } else if (ElveniaMusicActivity.playModel == 1) // 循环播放
            {
                if (ElveniaMusicActivity.autoNext) {
                    playIndex = randomIndex(indexRange);// 切换下一指标,随机取索引值
                } else {
                    // With 5 tracks, index 4 wraps to 0 and index 2 moves to 3.
                    if (playIndex == indexRange - 1) {// 倘若到达末尾
                        playIndex = 0;// 重新开始
                    } else
                        playIndex = playIndex + 1;// 切换下一指标,取下一个索引值
                }
            }

            // Load comes before start because startPlayback only starts whatever the player
            // already holds.
            loadSource(selectTrack(playIndex));
            startPlayback();
        } else
            Toast.makeText(this,2131493125,Toast.LENGTH_SHORT).show();

    }

    /**
     * 上一首
     */
    public void playPrevious() {
        // Mirrors playNext in reverse: in mode 0 index 0 pauses, and in mode 1 with 5 tracks index
        // 0 wraps to 4.
        int indexRange = MusicListAdapter.musicItems.size();
        if (indexRange != 0) {
            if (ElveniaMusicActivity.playModel == 0)// 播放模式如果为顺序播放
            {
                if (playIndex == 0) {// 到底，暂停
                    if (mediaPlayer != null)
                        mediaPlayer.pause();
                    ElveniaMusicActivity.auto_play = false;
                    ElveniaMusicActivity.playButton.setBackgroundResource(2131165306);
                    return;
                }

                if (ElveniaMusicActivity.autoNext)
                    playIndex = randomIndex(indexRange);// 切换上一指标,随机取索引值
                else
                    playIndex = playIndex - 1;    //降索引值
            } else if (ElveniaMusicActivity.playModel == 1)  //循环播放
            {
                if (ElveniaMusicActivity.autoNext) {
                    playIndex = randomIndex(indexRange);// 切换上一指标,随机取索引值
                } else {
                    if (playIndex == 0) {
                        playIndex = indexRange - 1;
                    } else {
                        playIndex = playIndex - 1;
                    }
                }
            }

            loadSource(selectTrack(playIndex));
            startPlayback();
        } else
            Toast.makeText(this,2131493125,Toast.LENGTH_SHORT).show();


    }

    public void startProgressUpdates() {
        // Goes through progressPoster, which posts progressUpdater; that updater then keeps
        // rescheduling itself.
        progressHandler.post(progressPoster);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients drive it with intents, not a
        // binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Prepares track 0 at creation so a player exists before the first command, and sets
        // playIndex to 0.
        playUri(selectTrack(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both callbacks are removed so the self-rescheduling updater stops and no longer reads
        // the released player.
        progressHandler.removeCallbacks(progressPoster);
        progressHandler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        audioManager.abandonAudioFocus(focusListener);
    }

    // 辨别action，指令分发
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Intents without extras are ignored, as is any unknown control value. listClick and
        // gridClick carry the chosen index under different keys, musicId_1 and musicId_2, and both
        // load and start that track.
        if (intent == null || intent.getExtras() == null)
            return;
        String action = intent.getExtras().getString("control");
        if ("play".equals(action)) {
            startPlayback();
        } else if ("pause".equals(action)) {
            pausePlayback();
        } else if ("next".equals(action)) {
            playNext();
        } else if ("front".equals(action)) {
            playPrevious();
        } else if ("listClick".equals(action)) {
            playIndex= intent.getExtras().getInt("musicId_1");
            loadSource(selectTrack(playIndex));
            startPlayback();
        } else if ("gridClick".equals(action)) {
            playIndex= intent.getExtras().getInt("musicId_2");
            loadSource(selectTrack(playIndex));
            startPlayback();
        }
    }
}
