/*
 * A nearby place that carries only its name, both in Java serialization and in a Parcel.
 */
package com.l99.wwere.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.l99.dovebox.base.interfaces.IVillage;

import java.io.Serializable;

/**
 * A nearby place from the wwere server. It travels as Serializable into the location picker and
 * comes back from it as Parcelable.
 */
public class Village implements IVillage, Parcelable, Serializable {
	public String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only name goes into the Parcel, so a new field must be written here and read back in
		// createFromParcel, in the same order.
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Village> CREATOR = new Parcelable.Creator<Village>() {
		@Override
		public Village createFromParcel(Parcel in) {
			// Reads back the single string that writeToParcel wrote; the two methods must stay in
			// step.
			Village v = new Village();
			v.name = in.readString();
			return v;
		}

		@Override
		public Village[] newArray(int size) {
			return new Village[size];
		}
	};
}
