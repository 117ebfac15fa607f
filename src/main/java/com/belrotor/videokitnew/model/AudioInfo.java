/*
 * Mutable record of one audio track, filled through setters after default construction. Path and
 * display name are the two values readable back. MyLibraryAdapter shows the name in each library
 * row and hands the whole object to its click callback.
 */
package com.belrotor.videokitnew.model;

public class AudioInfo {

    private long duration;
    private String audioPath;
    private String createTime;
    private String audioName;
    private String album;
    private int albumId;
    private String artist;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
