/*
 * Shows a help and FAQ screen for the current game: one HTTP request fetches the questions and
 * their type names, which fill a horizontal tab list and a vertical question list that the
 * selected tab filters. The host wires the back, create-FAQ and question-selection callbacks
 * through public fields, and a null field means that click does nothing. Title height and list
 * padding depend on orientation; they are applied after the first layout pass and again on
 * configuration changes. The first tab is treated as "all questions", and only there can the
 * restart flag passed to the question adapter be true.
 */
package com.netease.android.cloudgame.gaming.faq

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.R
import com.netease.android.cloudgame.gaming.data.Question
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.getActivityFromView
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.netease.android.cloudgame.utils.setVisibleState
import app.api.ApiPaths
import app.EnhanceSdk
import com.netease.android.cloudgame.gaming.databinding.GamingFragmentHelpAndFaqBinding
import app.gaming.faq.adapter.QuestionItemAdapter
import app.gaming.faq.adapter.QuestionTabItemAdapter
import app.gaming.model.QuestionList
import app.gaming.RestartGameUtil
import app.log.Logger
import app.core.ServiceLocator
import app.mini.MiniPlatformManager
import com.netease.android.cloudgame.config.MiniConfig
import app.ui.timer.CutOutUtil
import app.ui.decoration.SpacingItemDecoration
import common.util.DensityUtil

class HelpAndFaqFragment : Fragment() {

    private lateinit var mBinding: GamingFragmentHelpAndFaqBinding
    /**
     * Starts at 0, which matches neither the portrait nor the landscape constant, so the first
     * setOrientation call always applies the layout.
     */
    private var orientation = 0
    private lateinit var mQuestionTabItemAdapter: QuestionTabItemAdapter
    private lateinit var mQuestionItemAdapter: QuestionItemAdapter
    /**
     * Stays null until the request succeeds; the tab callback then falls back to an empty list.
     */
    private var questions: List<Question>? = null

    /**
     * These are plain fields so Java hosts can assign them directly; set them before the user can
     * click.
     */
    @JvmField
    var onBackClickListener: View.OnClickListener? = null
    @JvmField
    var onCreateFaqClickListener: View.OnClickListener? = null
    @JvmField
    var questionClickListener: QuestionClickListener? = null

    companion object {
        /**
         * The flag is stored under "from_user_center" and read back in the tab callback to decide
         * the restart flag.
         */
        @JvmStatic
        fun newInstance(isFromUserCenter: Boolean): HelpAndFaqFragment {
            val bundle = Bundle().apply {
                putBoolean("from_user_center", isFromUserCenter)
            }
            return HelpAndFaqFragment().apply {
                arguments = bundle
            }
        }
    }

    interface QuestionClickListener {
        fun onQuestionSelected(question: Question)
    }

    /**
     * Needs mBinding bound and the fragment attached, because requireActivity throws otherwise.
     * Repeating the same orientation returns early, so the padding work runs once per real change.
     */
    private fun setOrientation(orientation: Int) {
        if (this.orientation == orientation) return
        this.orientation = orientation

        val margin = (if (orientation == Configuration.ORIENTATION_PORTRAIT) DensityUtil.dpToPxInt(16) else DensityUtil.dpToPxInt(57))
        val height = CutOutUtil.getActivityCutOutHeight(requireActivity())
        // title
        mBinding.gamingHelpAndFaqTitle.apply {
            val layoutParams = layoutParams as ViewGroup.LayoutParams
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // When rotated in portrait, the cutout height becomes top padding and is added to
                // the title height, e.g. 120px for 40dp at density 3 plus an 80px cutout gives
                // 200px.
                if (CutOutUtil.isActivityRotated(requireActivity())) {
                    setPadding(0, height, margin, 0)
                    layoutParams.height = DensityUtil.dpToPxInt(40) + height
                } else {
                    setPadding(0, 0, margin, 0)
                    layoutParams.height = DensityUtil.dpToPxInt(40)
                }
            } else {
                layoutParams.height = DensityUtil.dpToPxInt(32)
                setPadding(0, 0, margin, 0)
            }
            setLayoutParams(layoutParams)
        }
        mBinding.gamingMobileFaqBack.let { it.setPadding(margin, it.paddingTop, it.paddingEnd, it.paddingBottom) }
        // list
        mBinding.gamingRvTabs.setPadding(margin, 0, margin, 0)
        mBinding.gamingRvQuestions.setPadding(margin, 0, margin, 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setOrientation(newConfig.orientation)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.gaming_fragment_help_and_faq, container, false)
        mBinding = GamingFragmentHelpAndFaqBinding.bind(view).apply {
            root.isClickable = true
            // The listener removes itself on its first callback, so this path sizes the layout
            // only once; later changes come through onConfigurationChanged.
            root.viewTreeObserver.addOnGlobalLayoutListener(InitialLayoutListener(root, this@HelpAndFaqFragment))
        }
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mQuestionTabItemAdapter = QuestionTabItemAdapter(requireContext())
        mQuestionItemAdapter = QuestionItemAdapter(requireContext())

        mBinding.gamingRvTabs.let {
            // Index 0 is the tab the success callback prepends; every other tab keeps only
            // questions whose questionType equals that tab's text.
            mQuestionTabItemAdapter.onTabSelected = { index: Int, type: String ->
                if (index == 0) {
                    // With the default empty string the check is false, so the restart flag stays
                    // off unless the remote config names "feedback".
                    val switch = MiniConfig.getStringOrDefault("mini", "restart_game_switch", "").contains("feedback") == true
                    val isStart = RestartGameUtil.isRestartAllowed()
                    val isFromUserCenter = arguments?.getBoolean("from_user_center").booleanOrFalse()
                    Logger.info("HelpAndFaqFragment", "isFromUserCenter: $isFromUserCenter")
                    // The adapter is read back from the RecyclerView, so if it is not a
                    // QuestionItemAdapter the cast yields null and nothing is updated.
                    val filtered = mBinding.gamingRvQuestions.adapter as? QuestionItemAdapter
                    filtered?.setData(switch && isStart && !isFromUserCenter, questions ?: emptyList())
                } else {
                    val filtered = mBinding.gamingRvQuestions.adapter as? QuestionItemAdapter
                    filtered?.setData(false, questions?.filter { it.questionType == type } ?: emptyList())
                }
            }
            it.adapter = mQuestionTabItemAdapter
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.itemAnimator = null
            val decoration = SpacingItemDecoration()
            val space = DensityUtil.dpToPxInt(8)
            decoration.spacing = decoration.ItemSpacing(space, space, 0, 0)
            it.addItemDecoration(decoration)
        }
        mBinding.gamingRvQuestions.let { recycler ->
            mQuestionItemAdapter.onQuestionClick = { question ->
                if (question.isRestart) { // 重启游戏
                    if (recycler.getActivityFromView() != null) {
                        RestartGameUtil.showRestartDialog(null)
                        onBackClickListener?.onClick(null)
                        EnhanceSdk.getReporter().reportUserV2(ReportLevel.NORMAL, "click_restart_game", hashMapOf("from" to "feedback"))
                    }
                } else {
                    questionClickListener?.onQuestionSelected(question)
                }
            }
            recycler.adapter = mQuestionItemAdapter
            recycler.layoutManager = LinearLayoutManager(requireContext())
            recycler.itemAnimator = null
            // The top and bottom masks show only while the list can still scroll in that
            // direction. They are looked up by id on every scroll, and a layout without them is
            // tolerated.
            recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val topMask = mBinding.root.findViewById<View>(R.id.gaming_faq_top_mask)
                    val bottomMask = mBinding.root.findViewById<View>(R.id.gaming_faq_bottom_mask)
                    bottomMask?.setVisibleState(recyclerView.canScrollVertically(1))
                    topMask?.setVisibleState(recyclerView.canScrollVertically(-1))
                }
            })
        }

        mBinding.gamingMobileFaqBack.setOnClickFastLambda {
            onBackClickListener?.onClick(it)
        }

        mBinding.gamingBtnCreateFaq.setOnClickFastLambda {
            onCreateFaqClickListener?.onClick(it)
        }
        mBinding.textCreateFaq.setOnClickListener { onCreateFaqClickListener?.onClick(it) }

        // The request carries the current game's id, taken from the platform config, as "game_id".
        val url = ApiPaths.getPath("/api/v1/micro_questions")
        val request = object : SimpleHttp.Request<QuestionList>(url) {}
        request.params.put(
            "game_id",
            ServiceLocator.get(MiniPlatformManager::class.java).getConfig(ConfigKey.GAME_ID)
        )
        request.success = SimpleHttp.SuccessCallback<QuestionList> {
            this.questions = it.questions
            val types = it.types ?: emptyList()

            // the first tab shows all questions
            val strings = types as? ArrayList<String>
            strings?.add(0, getStringRes(R.string.general_faq_question_all))

            this.mQuestionTabItemAdapter.apply {
                // With no types, the index is -1, so getOrNull below returns null and no tab is
                // applied. For example, ["Lag","Login"] becomes ["All","Lag","Login"], index 0
                // selects "All", and the full list is shown.
                selectedIndex = if (types.isEmpty()) -1 else 0
                setContentList(types.toMutableList())
                notifyDataSetChanged()
            }
            // Calls the tab callback by hand so the question list is filled without waiting for a
            // tap.
            types.getOrNull(this.mQuestionTabItemAdapter.selectedIndex)?.let {
                mQuestionTabItemAdapter.onTabSelected?.invoke(
                    mQuestionTabItemAdapter.selectedIndex,
                    it
                )
            }
        }
        // On failure only a toast with the server message is shown; the lists stay empty.
        request.error = ErrorCallback
        SimpleHttp.Request.send(request)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds a reference to the fragment until the first global layout fires and removes the
     * listener.
     */
    private class InitialLayoutListener(
        private val layout: ConstraintLayout,
        private val fragment: HelpAndFaqFragment,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            fragment.setOrientation(layout.context.resources.configuration.orientation)
        }
    }

    /**
     * A single stateless object, shared by every request this fragment sends.
     */
    private object ErrorCallback : SimpleHttp.FailCallback {
        override fun onFail(code: Int, msg: String?) {
            DensityUtil.showToast(msg)
        }
    }
}
