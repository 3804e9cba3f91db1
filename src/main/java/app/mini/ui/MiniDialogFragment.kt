package app.mini.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.netease.android.cloudgame.commonui.view.MaxHeightScrollView
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.utils.getDimensionPixelSizeRes
import com.netease.android.cloudgame.utils.showAndGetBackStackId

class MiniDialogFragment : DialogFragment() {
    /**
     * Set only by newInstance. It is called after dismissal when the sure button of the simple or
     * error layout is tapped.
     */
    private var confirmListener: View.OnClickListener? = null

    /**
     * Kept only in this field, not in the arguments Bundle, so a fragment the system recreates has
     * null params and onCreateView falls through to the empty TextView.
     */
    private var params: DialogParams? = null

    class DialogParams(val type: Int, val title: String = "", val message: CharSequence? = null, val cancelText: String? = null, val sureText: String? = null)

    companion object DialogHelper {
        /**
         * Used both to find an earlier dialog in beginReplace and to show the new one, so each
         * show removes the fragment last added under this tag.
         */
        val tag
            get() = "MPayDialogFragment"

        fun newInstance(mdp: DialogParams, sureListener: View.OnClickListener?): MiniDialogFragment {
            val dialog = MiniDialogFragment()
            dialog.params = mdp
            dialog.confirmListener = sureListener
            dialog.isCancelable = true //所有都设置为可以点边缘消失
            return dialog
        }

        /**
         * Returns null when the activity or its fragment manager is null, and callers then show
         * nothing. The earlier dialog is removed in the same transaction that adds the new one.
         */
        fun beginReplace(activity: AppCompatActivity?): FragmentTransaction? {
            val t: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
            (activity?.supportFragmentManager?.findFragmentByTag(tag)?.takeIf { t != null })?.let { t?.remove(it) }
            t?.addToBackStack(null)
            return t
        }

        /**
         * Shows a notice with a title and a message and no confirm listener. A Context that is not
         * an AppCompatActivity makes beginReplace return null, so the call does nothing.
         */
        fun showIKnow(title: String, msg: CharSequence, activity: Context?) {
            val bt = beginReplace(activity as? AppCompatActivity)
            bt?.also {
                val dialog = newInstance(DialogParams(R.layout.mini_iknow_dialog, title, msg), null)
                dialog.showAndGetBackStackId(bt, tag)
            }

        }
    }

    /**
     * Each required child view missing from the inflated layout throws a NullPointerException that
     * names its resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val psPram = params
        if (psPram != null) {
            // Copies the host activity's system UI visibility flags onto the dialog window, so a
            // fullscreen activity keeps its look while the dialog is open.
            dialog?.window?.decorView?.systemUiVisibility = requireActivity().window.decorView.systemUiVisibility
            if (psPram.type == R.layout.mini_simple_dialog) {
                val view = inflater.inflate(R.layout.mini_simple_dialog, container)
                val cancelLabel = view.findViewById<TextView>(R.id.dialog_cancel)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_cancel))
                val closeLabel = view.findViewById<ImageView>(R.id.dialog_close)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_close))
                val rootView = view as FrameLayout
                val sureLabel = view.findViewById<TextView>(R.id.dialog_sure)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_sure))
                val title = view.findViewById<TextView>(R.id.dialog_title)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_title))

                // The close icon and the cancel button only dismiss; dismissAllowingStateLoss does
                // not throw if the host state has already been saved.
                val closeListener = View.OnClickListener {
                    dismissAllowingStateLoss()
                }
                // The layout has one text: the message (the question asked), else the title.
                title.text = psPram.message ?: psPram.title
                cancelLabel.text = psPram.cancelText
                sureLabel.text = psPram.sureText

                closeLabel.setOnClickListener(closeListener)
                cancelLabel.setOnClickListener(closeListener)
                // Dismisses before it calls the confirm listener; with a null listener this button
                // acts like cancel.
                sureLabel.setOnClickListener {
                    dismissAllowingStateLoss()
                    confirmListener?.onClick(it)
                }
                return view
            } else if (psPram.type == R.layout.mini_iknow_dialog) {
                val view = inflater.inflate(R.layout.mini_iknow_dialog, container)
                val closeLabel = view.findViewById<ImageView>(R.id.dialog_i_know_close)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_i_know_close))
                val messageLabel = view.findViewById<TextView>(R.id.dialog_i_know_message)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_i_know_message))
                val sureLabel = view.findViewById<TextView>(R.id.dialog_i_know_sure)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_i_know_sure))
                val title = view.findViewById<TextView>(R.id.dialog_i_know_title)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_i_know_title))
                val rootView = view as FrameLayout

                val closeListener = View.OnClickListener {
                    dismissAllowingStateLoss()
                }
                // The scroll view is optional in this layout. When present, its height is capped
                // at i_know_scroll_view_max_height so that long messages scroll inside it.
                val scroll_view: MaxHeightScrollView? = view.findViewById(R.id.dialog_i_know_scroll_view)
                closeLabel.setOnClickListener(closeListener)
                scroll_view?.setMaxHeight(getDimensionPixelSizeRes(R.dimen.i_know_scroll_view_max_height))
                // Both buttons only dismiss, and this layout never calls confirmListener.
                sureLabel.setOnClickListener(closeListener)
                // Title and message go into separate views here, unlike the simple layout.
                title.text = psPram.title
                messageLabel.text = psPram.message

                return view
            } else if (psPram.type == R.layout.mini_error_dialog) {
                val view = inflater.inflate(R.layout.mini_error_dialog, container)
                val rootView = view as FrameLayout
                val sureLabel = view.findViewById<TextView>(R.id.dialog_sure)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_sure))
                val title = view.findViewById<TextView>(R.id.dialog_title)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.dialog_title))


                // As in the simple layout, the message takes the place of the title:
                // DialogParams(type, "T", "M") shows "M", and a null message shows "T".
                title.text = psPram.message ?: psPram.title
                sureLabel.text = psPram.sureText
                sureLabel.setOnClickListener {
                    dismissAllowingStateLoss()
                    confirmListener?.onClick(it)
                }
                return view
            }
        }
        // Reached when params is null or type matches none of the three layouts, giving a blank
        // dialog instead of a crash.
        return TextView(inflater.context)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, and onCreate comes before
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_MPayDialog)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
