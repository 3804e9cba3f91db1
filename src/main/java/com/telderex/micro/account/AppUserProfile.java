/*
 * Process-wide singleton holding the account list and its observers, and context must be set
 * before loadAccounts or saveAccounts. The list is guarded by its own lock and handed out as
 * copies. It is saved as Gson JSON under the key accounts, and every change reaches the observers
 * through notifyChanged.
 */
package com.telderex.micro.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts of the multi-account feature, kept in prefs (micro_accounts), and their observers.
 * Change codes: 1 created, 2 switched, 3 deleted (extras uuid, flowId, isActiveDel).
 */
public class AppUserProfile {
    private static final AppUserProfile INSTANCE = new AppUserProfile();

    public interface ChangeObserver {
        void onChanged(int what, Bundle data);
    }

    public Context context;
    public String captureDir;
    public String randomUserId;
    public Handler periodHandler;
    public final List<AccountInfo> accounts = new ArrayList<>();
    public final List<ChangeObserver> observers = new ArrayList<>();

    public static AppUserProfile getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a snapshot, so callers can iterate while another thread deletes.
     */
    public List<AccountInfo> getAccounts() {
        synchronized (accounts) {
            return new ArrayList<>(accounts);
        }
    }

    /**
     * Replaces the list from prefs, and when no JSON is saved the list ends up empty.
     */
    public void loadAccounts() {
        String json = context.getSharedPreferences("micro_accounts", Context.MODE_PRIVATE).getString("accounts", null);
        List<AccountInfo> list = json == null ? null : new Gson().fromJson(json, new TypeToken<List<AccountInfo>>() {}.getType());
        synchronized (accounts) {
            accounts.clear();
            if (list != null) accounts.addAll(list);
        }
    }

    /**
     * Serializes under the lock and writes outside it, and apply() persists asynchronously.
     */
    public void saveAccounts() {
        String json;
        synchronized (accounts) {
            json = new Gson().toJson(accounts);
        }
        context.getSharedPreferences("micro_accounts", Context.MODE_PRIVATE).edit().putString("accounts", json).apply();
    }

    /**
     * Gives the first account whose uuid equals the argument. Accounts with a null uuid never
     * match, and no match gives null.
     */
    public AccountInfo find(String uuid) {
        synchronized (accounts) {
            for (AccountInfo a : accounts) if (a.uuid != null && a.uuid.equals(uuid)) return a;
        }
        return null;
    }

    /** Removes an account and tells the observers (code 3). */
    public void delete(AccountInfo account) {
        // AccountInfo has no equals of its own, so only this exact object is removed.
        synchronized (accounts) {
            accounts.remove(account);
        }
        saveAccounts();
        Bundle data = new Bundle();
        data.putString("uuid", account.uuid);
        data.putString("flowId", account.flowId);
        // isActiveDel tells observers whether the deleted account was the active one.
        data.putBoolean("isActiveDel", account.active);
        notifyChanged(3, data);
    }

    /**
     * Observers run on the calling thread over a copy, so one of them can add or remove observers
     * during its callback.
     */
    public void notifyChanged(int what, Bundle data) {
        List<ChangeObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (ChangeObserver o : copy) o.onChanged(what, data);
    }
}
