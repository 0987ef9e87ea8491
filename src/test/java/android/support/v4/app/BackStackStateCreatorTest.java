/*
 * Checks that BackStackStateCreator reads a hand-built parcel into a BackStackState that writes
 * back the same bytes, and that newArray returns an array of the requested length.
 */
package android.support.v4.app;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackStackStateCreatorTest {

    @Test
    public void stateReadThroughTheCreatorWritesBackTheSameBytes() {
        // Values are written in the order the creator reads them; the unlabelled ints only need to
        // survive the round trip.
        Parcel in = Parcel.obtain();
        in.writeIntArray(new int[]{1, 2, 3}); // ops
        in.writeInt(4097); // transition
        in.writeInt(5); // its style
        in.writeString("detail"); // name
        in.writeInt(2); // index
        in.writeInt(7);
        TextUtils.writeToParcel("Title", in, 0);
        in.writeInt(8);
        TextUtils.writeToParcel("Short", in, 0);
        // Rewinds so the creator starts reading at the first value.
        in.setDataPosition(0);
        BackStackStateCreator creator = new BackStackStateCreator();
        Parcel out = Parcel.obtain();
        ((BackStackState) creator.createFromParcel(in)).writeToParcel(out, 0);
        // Comparing the marshalled bytes checks every value and its order in one step.
        assertArrayEquals(in.marshall(), out.marshall());
        assertEquals(3, creator.newArray(3).length);
    }
}
