/*
 * Holds four account strings and stores them in the "Account" SharedPreferences file through
 * static helpers. saveAccount writes only when all four are non-empty, and loadAccount reads them
 * back with "" for any missing key. isAccountSaved applies the same four-field test to the stored
 * values, and clearAccount empties the file. Every write uses commit, which blocks until the data
 * is stored and returns whether that worked.
 */
package com.lannomex.thermometer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Account {
    private String accountName;
    private String accountId;
    private String accountUuid;
    private String accountUdid;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getAccountUdid() {
        return accountUdid;
    }

    public void setAccountUdid(String accountUdid) {
        this.accountUdid = accountUdid;
    }

    public static boolean saveAccount(Context context, Account account) {
        boolean result = false;

        // If any field is null or empty, nothing is written and false is returned, so a partial
        // account never overwrites a stored one. A null account throws NullPointerException here.
        if (!TextUtils.isEmpty(account.getAccountName()) &&
                !TextUtils.isEmpty(account.getAccountId()) &&
                !TextUtils.isEmpty(account.getAccountUuid()) &&
                !TextUtils.isEmpty(account.getAccountUdid())) {
            SharedPreferences pref = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("AccountName", account.getAccountName());
            editor.putString("AccountID", account.getAccountId());
            editor.putString("AccountUUID", account.getAccountUuid());
            editor.putString("AccountUDID", account.getAccountUdid());

            result = editor.commit();
        }

        return result;
    }

    /**
     * Never returns null: on a fresh install it returns an Account whose four fields are "", and
     * isAccountSaved then returns false.
     */
    public static Account loadAccount(Context context) {
        Account account = new Account();

        SharedPreferences pref = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
        account.setAccountName(pref.getString("AccountName", ""));
        account.setAccountId(pref.getString("AccountID", ""));
        account.setAccountUuid(pref.getString("AccountUUID", ""));
        account.setAccountUdid(pref.getString("AccountUDID", ""));

        return account;
    }

    public static boolean isAccountSaved(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Account", Context.MODE_PRIVATE);

        String name = pref.getString("AccountName", "");
        String id = pref.getString("AccountID", "");
        String uuid = pref.getString("AccountUUID", "");
        String udid = pref.getString("AccountUDID", "");

        return (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(udid));
    }

    /**
     * clear removes every key in the "Account" file, not only the four that saveAccount writes.
     */
    public static boolean clearAccount(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Account", Context.MODE_PRIVATE).edit();
        editor.clear();
        return editor.commit();
    }
}
