/*
 * Holds one audio track's details, filled by MusicModule.getMusicList from a single MediaStore row
 * and collected into the list passed to new e().a(...).
 */
package com.elvenia.controller.data;

public class MusicInfomation {

    /**
     * The row's _ID value, also passed as the song id to the artwork lookup.
     */
    private int _id;
    private String musicName;
    private String musicAlbum;
    private String musicSinger;
    /**
     * Holds the DURATION column, read with Cursor.getInt, as musicSize does for SIZE.
     */
    private int musicTime;
    private int musicSize;
    private String musicPath;
    /**
     * The ALBUM_ID value; a negative one makes the artwork lookup use the song id instead.
     */
    private int musicAlbumId;
    /**
     * True when the artwork decoded to a non-null bitmap; it is set through setAlbumArt and read
     * through isAlbumArtExsit.
     */
    private boolean albumArtExsit;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAlbum() {
        return musicAlbum;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public void setMusicSinger(String musicSinger) {
        this.musicSinger = musicSinger;
    }

    public int getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(int musicTime) {
        this.musicTime = musicTime;
    }

    public int getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(int musicSize) {
        this.musicSize = musicSize;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public int getMusicAlbumId() {
        return musicAlbumId;
    }

    public void setMusicAlbumId(int musicAlbumId) {
        this.musicAlbumId = musicAlbumId;
    }

    public boolean isAlbumArtExsit() {
        return albumArtExsit;
    }

    public void setAlbumArt(boolean albumArtExsit) {
        this.albumArtExsit = albumArtExsit;
    }
}
