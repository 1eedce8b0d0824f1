/*
 * Holds a folder path and a list of file paths, and writes both into an Android Parcel so they can
 * be passed between components and rebuilt there.
 */
package com.bramerel.easyphotoplayer.datafetcher;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileTraversal implements Parcelable{

    public String path;
    public List<String> files = new ArrayList<String>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The path is written before the list, and createFromParcel must read them back in that
        // same order.
        parcel.writeString(this.path);
        parcel.writeList(this.files);
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {
        @Override
        public FileTraversal createFromParcel(Parcel parcel) {
            FileTraversal file = new FileTraversal();              // 使用了空参的构造函数
            file.path = parcel.readString();
            // The list is read from the position right after the path and replaces the empty list
            // created by the field initializer.
            file.files = parcel.readArrayList(FileTraversal.class.getClassLoader());
            return file;
        }

        @Override
        public FileTraversal[] newArray(int i) {
            return null;
        }
    };
}
