/*
 * Rebuilds VideoDetailFragment.Category objects from a Parcel and supplies typed arrays of them;
 * the two untyped Creator methods just hand off to the typed helpers.
 */
package com.cyledex.itube.fragment;

import android.os.Parcel;
import android.os.Parcelable;

class CategoryCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel source) {
        return readCategory(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newCategoryArray(size);
    }

    public VideoCategoryFragment.Category readCategory(Parcel source) {
        VideoCategoryFragment.Category cat = new VideoCategoryFragment.Category();
        // Fields are read as id, name, then a selected byte, which must be the order they were
        // written; any byte other than 1 reads as false.
        cat.id = source.readString();
        cat.name = source.readString();
        cat.selected = source.readByte() == 1;
        return cat;
    }

    public VideoCategoryFragment.Category[] newCategoryArray(int size) {
        return new VideoCategoryFragment.Category[size];
    }

}
