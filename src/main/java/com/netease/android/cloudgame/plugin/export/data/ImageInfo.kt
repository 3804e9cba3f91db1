/*
 * A Parcelable holder for one nullable path: writeToParcel writes only that string and CREATOR
 * reads it back, so the two must stay in step if fields are added.
 */
package com.netease.android.cloudgame.plugin.export.data

import android.os.Parcel
import android.os.Parcelable

/** An image the picker plugin hands back (extra SELECTED_IMAGE_ITEM): its local file path. */
class ImageInfo() : Parcelable {
    /**
     * null survives the parcel round trip, since writeString and readString both carry null.
     */
    @JvmField var path: String? = null

    constructor(path: String?) : this() {
        this.path = path
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageInfo> {
            override fun createFromParcel(parcel: Parcel) = ImageInfo(parcel.readString())
            override fun newArray(size: Int) = arrayOfNulls<ImageInfo>(size)
        }
    }
}
