/*
 * Lets the user pick an idle-suspend timeout from a chooser and applies it when the dialog closes.
 * The OK and Cancel buttons only record confirmed, and the dismiss listener acts on it: on confirm
 * it maps selectedIndex to seconds, sets the session timeout on the presenter, shows a toast,
 * stores the value and marks suspend as started. On cancel it unchecks the panel switch unless
 * suspend is already running. The listener field must be a FloatSettingPanel.SuspendCallback,
 * because both dismiss branches cast it.
 */
package com.telderex.micro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vrviu.common.dialog.VrBaseDialog;
import com.telderex.micro.R;
import com.telderex.micro.launch.FloatSettingPanel;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenterImpl;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.view.ChooseView;
import com.telderex.sdk.YiKeProperties;

import java.util.Arrays;
import java.util.List;

public class SuspendTimeoutDialog extends VrBaseDialog implements ChooseView.OnItemSelectListener{
    /**
     * Index into the chooser list. setupView sets it to 1, and onItemSelected overwrites it.
     */
    public int selectedIndex;
    /**
     * Written only by the two buttons. A dismiss that comes from neither button leaves its
     * previous value.
     */
    public boolean confirmed;

    public interface SuspendSelectListener {
    }

    public SuspendSelectListener listener;

    /**
     * The buttons hold no logic beyond setting confirmed. All the effects happen in the dismiss
     * listener, which runs after the button sets the flag.
     */
    public SuspendTimeoutDialog(Context context) {
        super(context);

        setNegativeButton(getDialogContext().getString(R.string.yike_dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmed = false;
            }
        });

        setPositiveButton(getDialogContext().getString(R.string.yike_dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmed = true;
            }
        });

        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (confirmed) {
                    // 选项下标换算为超时秒数
                    int timeoutSeconds = 3600;
                    // Index 0 gives 1800, index 1 keeps the default 3600, index 2 gives 10800 and
                    // index 3 gives 21600. Any other index also keeps 3600.
                    if (selectedIndex == 0) {
                        timeoutSeconds = 1800;
                    } else if (selectedIndex != 1) {
                        if (selectedIndex == 2) {
                            timeoutSeconds = 10800;
                        } else if (selectedIndex == 3) {
                            timeoutSeconds = 21600;
                        }
                    }
                    // The panel is reached through the callback's outer field, and the panel's
                    // listener in turn must be a GameActivity.FloatPanelCallback.
                    FloatSettingPanel panel = ((FloatSettingPanel.SuspendCallback) listener).outer;
                    FloatSettingPanel.Listener panelListener = panel.panelListener;
                    if (panelListener != null) {
                        GameFragment fragment = ((GameActivity.FloatPanelCallback) panelListener).outer.mGameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onSuspendTimeoutSelected: " + timeoutSeconds);
                        GamePresenterImpl presenter = (GamePresenterImpl) fragment.presenter;
                        // A released presenter skips only the session timeout call. The toast and
                        // the stored suspendTimeout value still happen.
                        if (!presenter.released) {
                            presenter.yiKe.setSessionTimeout(timeoutSeconds, timeoutSeconds, timeoutSeconds);
                        }
                        // For 1800 seconds, minutes is 30 and hours is 0, so the toast uses the
                        // first suffix with 30. For 10800 seconds, minutes is 180 and hours is 3,
                        // so it uses the second suffix with 3.
                        int minutes = timeoutSeconds / 60;
                        int hours = minutes / 60;
                        String toastPrefix = fragment.getString(R.string.suspend_start_toast_text);
                        Toast.makeText(fragment.getActivity(),
                                hours < 1 ? toastPrefix + minutes + "\u5206\u949f" : toastPrefix + hours + "\u5c0f\u65f6", Toast.LENGTH_LONG).show();
                        YiKeProperties.putInt("suspendTimeout", timeoutSeconds);
                    }
                    // Runs even when the panel has no listener, so the suspend state and the
                    // suspend_start property are set on every confirm.
                    FloatSettingPanel.updateSuspendState(panel, true);
                    YiKeProperties.putBoolean("suspend_start", true);
                } else {
                    // On cancel the switch is turned back off only if suspend was not already
                    // started, so cancelling leaves a running suspend's switch on.
                    FloatSettingPanel panel = ((FloatSettingPanel.SuspendCallback) listener).outer;
                    if (!panel.suspendStarted) {
                        panel.suspendSwitch.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public View createView(ViewGroup parent) {
        // With attachToRoot true, inflate returns parent rather than the layout's own root, so
        // setupView searches within parent.
        View root = LayoutInflater.from(context).inflate(R.layout.yike_dialog_suspend_timeout, parent, true);
        return root;
    }

    @Override
    public void setupView(View view) {
        List<CharSequence> titles = Arrays.asList(context.getResources().getTextArray(R.array.suspend_time_values));
        ChooseView timeChoose = (ChooseView) view.findViewById(R.id.suspend_timeout);
        timeChoose.setItems(titles);
        timeChoose.setOnItemSelectListener(this);
        // Setting the field as well as the chooser makes a confirm without touching the chooser
        // use index 1, which maps to 3600 seconds.
        selectedIndex = 1;
        timeChoose.setSelectIndex(1);

        view.findViewById(R.id.help_image).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(View view, int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and the help icon then adds a toast.
        super.onClick(v);
        if (v.getId() == R.id.help_image) {
            Toast.makeText(context, context.getResources().getString(R.string.suspend_help_toast_text), Toast.LENGTH_LONG).show();
        }
    }
}
