/*
 * Writes a VideoCategoryFragment.Category into a Parcel, reads it back through CREATOR, and checks
 * that id, name and the selected flag survive and that newArray returns a Category array.
 */
package com.cyledex.itube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void aCategoryGoesThroughAParcelAndBack() {
        VideoCategoryFragment.Category category = new VideoCategoryFragment.Category();
        category.id = "10";
        category.name = "Music";
        category.selected = true;
        Parcel parcel = Parcel.obtain();
        category.writeToParcel(parcel, 0);
        // Reading must start from position 0; otherwise createFromParcel would begin where writing
        // ended and read nothing it wrote.
        parcel.setDataPosition(0);
        VideoCategoryFragment.Category read = (VideoCategoryFragment.Category) VideoCategoryFragment.Category.CREATOR.createFromParcel(parcel);
        assertEquals("10", read.id);
        assertEquals("Music", read.name);
        assertTrue(read.selected);
        assertTrue(VideoCategoryFragment.Category.CREATOR.newArray(2) instanceof VideoCategoryFragment.Category[]);
    }
}
