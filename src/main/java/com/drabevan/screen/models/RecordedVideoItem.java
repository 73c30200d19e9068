package com.drabevan.screen.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.recording.DimenUtils;

import java.io.File;

/**
 * One recording: its display name (with the extension) and its path, which is a plain file path for a local file
 * and a content-URI string for a media-store item.
 */
public class RecordedVideoItem implements Parcelable {

    private String name;
    private String path;
    private final boolean localFile;

    public RecordedVideoItem(String name, String path, boolean localFile) {
        this.name = name;
        this.path = path;
        this.localFile = localFile;
    }

    protected RecordedVideoItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        localFile = in.readByte() != 0;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A content URI that other apps may read: the file provider's for a local file, the item's own otherwise;
     * null when the local file is gone.
     */
    public Uri getShareUri(Context context) {
        if (!localFile) {
            return Uri.parse(path);
        }
        return new File(path).exists() ? DimenUtils.getUriForPath(context, path) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeByte((byte) (localFile ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordedVideoItem> CREATOR = new Creator<RecordedVideoItem>() {
        @Override
        public RecordedVideoItem createFromParcel(Parcel in) {
            return new RecordedVideoItem(in);
        }

        @Override
        public RecordedVideoItem[] newArray(int size) {
            return new RecordedVideoItem[size];
        }
    };
}
