/*
 * Builds a dialog with one button per account of the profile. The observer registered at
 * construction calls refresh whenever the profile invokes it, so the rows follow the profile. A
 * tap sends change code 2 with the account's uuid and flowId. The + button adds and saves a new
 * account, then sends code 1. A long press deletes through the profile.
 */
package com.telderex.micro.multi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telderex.micro.account.AccountInfo;
import com.telderex.micro.account.AppUserProfile;

import java.util.UUID;

/**
 * Multi-account panel: one row per account (tap = switch to it, long tap = delete it) and an
 * "add" row that creates a new account. Changes go out through AppUserProfile's observers.
 */
public class MultiOptionPanel {
    public interface ActionListener {
    }

    public final AppUserProfile userProfile = AppUserProfile.getInstance();
    public final Dialog dialog;
    private final LinearLayout list;
    /**
     * Ignores what and data and rebuilds the whole list.
     */
    public final AppUserProfile.ChangeObserver accountObserver = (what, data) -> refresh();

    public MultiOptionPanel(Activity activity) {
        dialog = new Dialog(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(list);
        // Added under the observer list's own lock.
        synchronized (userProfile.observers) {
            userProfile.observers.add(accountObserver);
        }
        refresh();
    }

    public void show() {
        // Rebuilt first, so the rows match the profile even if no change arrived since
        // construction.
        refresh();
        dialog.show();
    }

    public void refresh() {
        // Starts empty so that repeated refreshes don't duplicate rows.
        list.removeAllViews();
        for (AccountInfo a : userProfile.getAccounts()) {
            Button row = new Button(list.getContext());
            // '* ' marks the active account and a trailing ' !' marks status 2; e.g. an active
            // uuid abc with status 2 shows '* abc !'.
            row.setText((a.active ? "* " : "") + a.uuid + (a.status == 2 ? " !" : ""));
            row.setOnClickListener(v -> change(2, a));
            row.setOnLongClickListener(v -> {
                userProfile.delete(a);
                return true;
            });
            list.addView(row);
        }
        Button add = new Button(list.getContext());
        add.setText("+");
        add.setOnClickListener(v -> {
            AccountInfo a = new AccountInfo();
            // A random UUID names the new account, and the current time in milliseconds, as text,
            // is its flow id.
            a.uuid = UUID.randomUUID().toString();
            a.flowId = String.valueOf(System.currentTimeMillis());
            // Appended under the list's lock and saved before change announces it, so anything
            // reacting to code 1 already finds it in the profile.
            synchronized (userProfile.accounts) {
                userProfile.accounts.add(a);
            }
            userProfile.saveAccounts();
            change(1, a);
        });
        list.addView(add);
    }

    private void change(int what, AccountInfo a) {
        // The panel closes before the profile is notified.
        dialog.dismiss();
        Bundle data = new Bundle();
        data.putString("uuid", a.uuid);
        data.putString("flowId", a.flowId);
        userProfile.notifyChanged(what, data);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
