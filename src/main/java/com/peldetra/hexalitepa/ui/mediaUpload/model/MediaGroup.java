/*
 * One section of the upload list: a header text, a media type and the items shown beneath that
 * header in MediaUploadAdapter.
 */
package com.peldetra.hexalitepa.ui.mediaUpload.model;

import java.util.List;

public class MediaGroup {

    private String header;

    /**
     * The type is kept as its enum name, and getMediaType converts it back with valueOf. Calling
     * getMediaType before setMediaType therefore passes null and throws.
     */
    private String mediaType;

    private List<MediaItem> media;

    public String getHeader() {
        return header;
    }

    public List<MediaItem> getMedia() {
        return media;
    }

    public MediaType2 getMediaType() {
        return MediaType2.valueOf(mediaType);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMedia(List<MediaItem> media) {
        this.media = media;
    }

    public void setMediaType(MediaType2 mediaType) {
        this.mediaType = mediaType.name();
    }

    public enum MediaType2 {
        PICTURE, AUDIO
    }
}
