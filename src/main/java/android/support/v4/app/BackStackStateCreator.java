/*
 * Rebuilds BackStackState objects from a Parcel. The untyped interface methods createFromParcel
 * and newArray pass straight through to the typed fromParcel and newBackStackArray, which do the
 * actual work.
 */
package android.support.v4.app;

import android.os.Parcel;
import android.os.Parcelable;

public final class BackStackStateCreator implements Parcelable.Creator
{
    public BackStackStateCreator()
    {
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return fromParcel(source);
    }

    public BackStackState fromParcel(Parcel in)
    {
        return new BackStackState(in);
    }

    @Override
    public Object[] newArray(int size)
    {
        return newBackStackArray(size);
    }

    public BackStackState[] newBackStackArray(int size)
    {
        return new BackStackState[size];
    }
}
