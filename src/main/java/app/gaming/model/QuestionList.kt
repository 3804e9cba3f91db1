/*
 * Gson model of a question list response, holding a total count, the type names and the question
 * entries.
 */
package app.gaming.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.gaming.data.Question

class QuestionList {

    @SerializedName("total")
    var total = 0

    @SerializedName("types")
    var types: List<String>? = null

    @SerializedName("questions")
    var questions: List<Question>? = null
}
