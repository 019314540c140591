package com.cyledex.itube.fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the video category model of the category screen.
 */
public class VideoCategoryFragment {

	public static class Category implements Parcelable {

		/**
		 * CategoryCreator must read the fields in writeToParcel's order, or every value after the
		 * first mismatch shifts.
		 */
		public static final Parcelable.Creator CREATOR = new CategoryCreator();

		public String id;
		public String name;
		public boolean selected;

		@Override
		public int describeContents() {
			// The parcel holds no file descriptors, so there are no flags to report.
			return 0;
		}

		/** In the order that CategoryCreator reads: id, name, then selected as a byte 1 or 0. */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeByte((byte) (selected ? 1 : 0));
		}
	}
}
