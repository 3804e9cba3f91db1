/*
 * Gson-mapped question row that can also travel as a Parcelable, with selected and isRestart as
 * extra local flags. Parceling writes one int marker, and the creator turns a nonzero marker into
 * a new Question with default field values.
 */
package com.netease.android.cloudgame.gaming.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 问题
 */
class Question() : Parcelable {
    @SerializedName("question_id")
    var questionId: String? = null
    
    @SerializedName("title")
    var title: String? = null
    
    @SerializedName("content")
    var content: String? = null
    
    @SerializedName("create_time")
    var createTime: Long = 0
    
    @SerializedName("update_time")
    var updateTime: Long = 0
    
    @SerializedName("rank")
    var rank = 0
    
    @SerializedName("question_type")
    var questionType: String? = null
    
    /**
     * With no SerializedName, Gson still maps this by its field name if the JSON has a selected
     * key.
     */
    var selected = false

    /** The "restart game" row the list adds itself; never from the server. */
    var isRestart = false
    
    override fun describeContents(): Int {
        return 0
    }
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
    
    private class QuestionCreator : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question? {
            // A zero marker yields null instead of an object; writeToParcel always writes 1.
            return if (parcel.readInt() != 0) {
                Question()
            } else null
        }
        
        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }
    
    
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable framework looks
         * up by that exact name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Question> = QuestionCreator()
    }
}
