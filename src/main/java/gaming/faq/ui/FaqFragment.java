/*
 * Hosts a help and feedback flow in one container, swapping child fragments for the help list,
 * question detail, feedback creation, feedback history and feedback detail. View creation builds
 * shared click and selection listeners that are handed to each child, so every child routes its
 * back, history, create and selection actions through this fragment. The help list is pushed first
 * once the view exists, and each later screen replaces the container and joins the child back
 * stack. Back handling, whether it comes from a child's back button or a back-press bus event,
 * walks that stack before touching the activity. The static opener places the whole fragment on
 * top of a mini activity's base layout.
 */
package gaming.faq.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.data.Question;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;
import com.netease.android.cloudgame.gaming.faq.FaqHistoryFragment;
import com.netease.android.cloudgame.gaming.faq.FaqQuestionDetailFragment;
import com.netease.android.cloudgame.gaming.faq.HelpAndFaqFragment;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.base.activity.BaseMiniActivity;
import app.fragment.BaseMiniFragment;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.databinding.RootOnlyBinding;
import app.mobile.event.FragmentDestroyEvent;
import app.mobile.menu.BackPressEvent;
import gaming.touch.ActivityUtils;
import client.support.text.format.log.StringLog;

public class FaqFragment extends BaseMiniFragment {
  /**
   * Set in onCreateView and null until then; holds the inflated root and its fragment container.
   */
  public RootOnlyBinding binding = null;
  public View.OnClickListener backClickListener;
  public HelpAndFaqFragment.QuestionClickListener questionClickListener;
  /** 是否来自用户中心 */
  public boolean fromUserCenter = false;

  @Override
  public boolean onBackPressed() {
    // Back pops this fragment's child stack first, then the activity's stack (this help included,
    // so a game screen under it stays), and finishes the activity only when neither branch applies.
    // Returns false on every path.
    if(getChildFragmentManager().getBackStackEntryCount() > 1) {
      // The threshold is more than one because the help list pushed in onViewCreated is itself a
      // child entry. Popping it would leave the container empty, so with a single entry back falls
      // through to the activity stack.
      ExtFunctionsKt.popBackStackAllowingLossState(getChildFragmentManager());
    } else if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
      ExtFunctionsKt.popBackStackAllowingLossState(requireActivity().getSupportFragmentManager());
    } else {
      requireActivity().finish();
    }
    return false;
  }

  public final void showQuestionDetail(Question question) {
    FaqQuestionDetailFragment fragment = new FaqQuestionDetailFragment();
    Bundle arguments = new Bundle();
    // The question travels as a parcelable under argument_question. The detail screen gets only
    // the back listener, so its back press runs through this fragment's onBackPressed.
    arguments.putParcelable("argument_question", question);
    fragment.setArguments(arguments);
    fragment.backClickListener = backClickListener;

    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, fragment);
    transaction.addToBackStack(fragment.toString());
    transaction.commit();
  }

  /**
   * Bus events named on_back_press are handled exactly like a child back click, and the boolean
   * result is ignored.
   */
  @Subscribe("on_back_press")
  public void on(BackPressEvent event) {
    onBackPressed();
  }

  @Override
  public void onDestroy() {
    EventBusHolder.eventBus.post(new FragmentDestroyEvent());
    // Pairs with the registration in onCreateView, so back-press events stop reaching this
    // fragment once it is destroyed.
    EventBusHolder.eventBus.unregister(this);
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    if(arguments != null) {
      // Missing arguments or a missing key leave fromUserCenter false, which is also the value
      // open always passes.
      fromUserCenter = arguments.getBoolean("from_user_center", false);
    }

    StringLog.appendAndLog(StringLog.newBuilder("onCreate isFromUserCenter: "), fromUserCenter, "FaqFragment");
    // Registration happens on every view creation and is undone only in onDestroy.
    EventBusHolder.eventBus.register(this);
    View root = inflater.inflate(R.layout.gaming_activity_faq, container, false);

    int id = R.id.fragment_container;
    FrameLayout containerId = root.findViewById(id);
    // Fails fast when the layout lacks the container, rather than later when child transactions
    // target that id.
    if (containerId == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          root.getResources().getResourceName(id)));
    }
    binding = new RootOnlyBinding((ConstraintLayout) root, containerId);

    // These listeners must exist before onViewCreated hands them to the first child, and later
    // screens reuse the same instances.
    backClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    };

    historyClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showHistory();
      }
    };

    createFaqClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCreateFaq();
      }
    };

    // faqListener turns a history selection into a feedback detail screen, and
    // questionClickListener turns a help-list question into a question detail screen.
    faqListener = this::showFaqDetail;

    questionClickListener = this::showQuestionDetail;

    return binding.rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    HelpAndFaqFragment fragment = HelpAndFaqFragment.newInstance(fromUserCenter);
    // The first child gets the back, create and question listeners but not the history one, so
    // history is reachable only from the create screen.
    fragment.onBackClickListener = backClickListener;
    fragment.onCreateFaqClickListener = createFaqClickListener;

    fragment.questionClickListener = questionClickListener;
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    int containerViewId = R.id.fragment_container;
    if (containerViewId == 0) {
      throw new IllegalArgumentException("Must use non-zero containerViewId");
    }
    // 2: replace operation
    transaction.replace(containerViewId, fragment, null);
    transaction.addToBackStack(fragment.toString());
    transaction.commit();

  }

  private void showCreateFaq() {
    // Passes the same back-stack name this method records below, together with 1, the value
    // FragmentManager uses for an inclusive pop. This targets any earlier create screen before a
    // new one is pushed.
    ExtFunctionsKt.popBackStackNoException(getChildFragmentManager(), "CreateFaqFragment", 1);
    CreateFaqFragment fragment = new CreateFaqFragment();
    fragment.backClickListener = backClickListener;
    fragment.historyClickListener = historyClickListener;
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, fragment);
    transaction.addToBackStack("CreateFaqFragment");
    transaction.commit();
  }

  private void showFaqDetail(FeedbacksResponse.Item item) {
    FaqDetailFragment fragment = new FaqDetailFragment();
    Bundle arguments = new Bundle();

    // The item goes in as a Serializable under FAQ_DETAIL. The detail screen gets the back and
    // create listeners, so it can open a new feedback form from there.
    arguments.putSerializable("FAQ_DETAIL", item);
    fragment.setArguments(arguments);
    fragment.backClickListener = backClickListener;
    fragment.createFaqClickListener = createFaqClickListener;

    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, fragment);
    transaction.addToBackStack(fragment.toString());
    transaction.commit();
  }

  private void showHistory() {
    FaqHistoryFragment fragment = new FaqHistoryFragment();

    // The history screen gets back handling and faqListener, so picking an entry opens
    // showFaqDetail in this same container.
    fragment.clickListener = backClickListener;
    fragment.listener = faqListener;
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, fragment);
    transaction.addToBackStack(fragment.toString());
    transaction.commit();
  }



  /**
   * Assigned in onCreateView together with the other listeners.
   */
  public FaqListener faqListener;
  public View.OnClickListener historyClickListener;
  public View.OnClickListener createFaqClickListener;

  /**
   * Implemented by showFaqDetail through a method reference, and called with the feedback item
   * chosen in the history list.
   */
  public interface FaqListener {
    void onFeedbackSelected(FeedbacksResponse.Item item);

  }

  public static void open(Context context, boolean isFromUserCenter) {
    Activity activity = ActivityUtils.getActivity(context);
    // Does nothing unless the context resolves to a BaseMiniActivity and the caller is not the
    // user center. Otherwise the fragment is added over the base layout instead of replacing it,
    // so the screen beneath stays, and the activity back-stack entry this creates is what the
    // middle branch of onBackPressed pops.
    if (activity instanceof BaseMiniActivity && !isFromUserCenter) {
      BaseMiniActivity baseActivity = (BaseMiniActivity) activity;
      FaqFragment faqFragment = new FaqFragment();
      Bundle arguments = new Bundle();
      // The hardcoded false matches the guard above, since only callers outside the user center
      // reach this branch.
      arguments.putBoolean("from_user_center", false);
      faqFragment.setArguments(arguments);
      FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      // 1: add operation
      transaction.add(
          com.netease.android.cloudgame.plugin.R.id.base_fragment_layout_id,
          faqFragment,
          FaqFragment.class.getName());
      transaction.addToBackStack(faqFragment.getTag());
      transaction.commit();
    }
  }
}
