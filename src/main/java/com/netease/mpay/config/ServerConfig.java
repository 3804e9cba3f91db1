/*
 * Holds server-supplied settings, such as service links, rule texts, polling limits and deposit
 * and one-pass JSON, and persists them as a flat map under readable keys. readFrom supplies a
 * default for anything missing: most strings become "", JSON fields become empty objects or
 * arrays, and a few fields keep their current value. The getters interpret the stored values: they
 * convert polling seconds to milliseconds, read links and point lists out of the JSON, and compare
 * versions.
 */
package com.netease.mpay.config;

import com.netease.mpay.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig extends ConfigSerializer {
    public enum PayResultType {
        PAY_RESULT,
        MCARD_PAY_RESULT,
        QR_CODE_PAY_RESULT
    }

    public long version = 0;
    public long structVersion = 0;

    /**
     * Static, so it is shared by all instances and is not persisted by writeTo. When it is
     * positive, getPointList appends it after the configured points.
     */
    public static Integer extraPoint = null;

    public ArrayList<String> uppayPackages = new ArrayList<String>();

    /**
     * readFrom restores these same defaults when the keys are missing, so a fresh instance and a
     * load without these keys agree.
     */
    public int netTestLimitTime = 3;
    public long netTestLimitInterval = 600000L;

    public String serviceMailbox = "";
    public String ursFindPwd = "";
    public String ursAppeal = "";

    public String ydAppeal = "";
    public String ydRegAgreement = "";
    public String ydPrivacyAgreement = "";

    public String privacyAgreement = "";

    public JSONObject escapeDictionary = null;
    public long pollingInterval = 0;
    public long pollingTimeout = 0;

    public long payPollingInterval = 0;
    public long payPollingTimeout = 0;

    public long mcardPollingInterval = 0;
    public long mcardPollingTimeout = 0;

    public int recentAccounts = 0;
    public String qrcodeRemember = null;

    public String rulesSummary = null;
    public String rulesDetail = null;
    public String rulesDeposit = null;
    public String rulesPayment = null;
    public JSONArray aasCountryCodes = null;

    public JSONObject depositJson = null;
    public JSONObject onePass = null;

    public String ownershipConfirm = null;
    public String overseaConfirm = null;
    public String invalidRealnameRuleHeader = null;

    @Override
    public void writeTo(HashMap<String, String> bytes) {
        putLong(bytes, "version", version);
        putLong(bytes, "struct_version", structVersion);

        // Read back with the same typeA codec. An empty list writes no key and reads back as an
        // empty list.
        putStringList(bytes, "uppay_package", uppayPackages, Encoding.typeA);

        putInt(bytes, "net_test_limit_time", netTestLimitTime);
        putLong(bytes, "net_test_limit_interval", netTestLimitInterval);

        bytes.put("service_mailbox", serviceMailbox);
        bytes.put("service_urs_find_pwd", ursFindPwd);
        bytes.put("service_urs_appeal", ursAppeal);
        bytes.put("service_yd_appeal", ydAppeal);
        bytes.put("service_yd_reg_agreement", ydRegAgreement);
        bytes.put("service_yd_privacy_agreement", ydPrivacyAgreement);

        bytes.put("service_privacy_agreement", privacyAgreement);

        putJsonObject(bytes, "escape_dictionary", escapeDictionary);
        putLong(bytes, "polling_interval", pollingInterval);
        putLong(bytes, "polling_timeout", pollingTimeout);
        putLong(bytes, "polling_interval_of_mcard_result", mcardPollingInterval);
        putLong(bytes, "polling_timeout_of_mcard_result", mcardPollingTimeout);
        putLong(bytes, "polling_interval_of_pay_result", payPollingInterval);
        putLong(bytes, "polling_timeout_of_pay_result", payPollingTimeout);
        putInt(bytes, "recent_accounts", recentAccounts);
        bytes.put("qrcode_remember", qrcodeRemember);

        bytes.put("rules_summary", rulesSummary);
        bytes.put("rules_detail", rulesDetail);
        bytes.put("rules_deposit", rulesDeposit);
        bytes.put("rules_payment", rulesPayment);
        putJsonArray(bytes, "aas_country_codes", aasCountryCodes);

        putJsonObject(bytes, "deposit_json", depositJson);
        putJsonObject(bytes, "one_pass", onePass);

        bytes.put("ownership_confirm", ownershipConfirm);
        bytes.put("oversea_confirm", overseaConfirm);
        bytes.put("invalid_realname_rule_header", invalidRealnameRuleHeader);
    }

    @Override
    public void readFrom(HashMap<String, String> bytes, ConfigLoader.LoadContext context) {
        version = removeLong(bytes, "version", 0L);
        // A missing key keeps the current value instead of resetting to zero; on a freshly built
        // instance that value is 0.
        structVersion = removeLong(bytes, "struct_version", structVersion);

        uppayPackages = removeStringList(bytes, "uppay_package", Encoding.typeA);

        netTestLimitTime = removeInt(bytes, "net_test_limit_time", 3);
        netTestLimitInterval = removeLong(bytes, "net_test_limit_interval", 600000L);
        serviceMailbox = bytes.remove("service_mailbox");
        // Missing strings are normalized to "", so these fields are non-null after readFrom.
        serviceMailbox = null == serviceMailbox ? "" : serviceMailbox;
        ursFindPwd = bytes.remove("service_urs_find_pwd");
        ursFindPwd = null == ursFindPwd ? "" : ursFindPwd;
        ursAppeal = bytes.remove("service_urs_appeal");
        ursAppeal = null == ursAppeal ? "" : ursAppeal;
        ydAppeal = bytes.remove("service_yd_appeal");
        ydAppeal = null == ydAppeal ? "" : ydAppeal;
        ydRegAgreement = bytes.remove("service_yd_reg_agreement");
        ydRegAgreement = null == ydRegAgreement ? "" : ydRegAgreement;
        ydPrivacyAgreement = bytes.remove("service_yd_privacy_agreement");
        ydPrivacyAgreement = null == ydPrivacyAgreement ? "" : ydPrivacyAgreement;

        privacyAgreement = bytes.remove("service_privacy_agreement");
        privacyAgreement = null == privacyAgreement ? "" : privacyAgreement;

        pollingInterval = removeLong(bytes, "polling_interval", 0);
        pollingTimeout = removeLong(bytes, "polling_timeout", 0);

        mcardPollingInterval = removeLong(bytes, "polling_interval_of_mcard_result", 0);
        mcardPollingTimeout = removeLong(bytes, "polling_timeout_of_mcard_result", 0);
        payPollingInterval = removeLong(bytes, "polling_interval_of_pay_result", 0);
        payPollingTimeout = removeLong(bytes, "polling_timeout_of_pay_result", 0);

        // Missing or malformed JSON yields a new empty object, so escapeDictionary, depositJson
        // and onePass are non-null after readFrom.
        escapeDictionary = removeJsonObject(bytes, "escape_dictionary", new JSONObject());

        recentAccounts = removeInt(bytes, "recent_accounts", recentAccounts);
        // Unlike the other strings, qrcodeRemember keeps its previous value when the key is
        // absent, and recentAccounts does the same just above.
        String _qrcodeRemember = qrcodeRemember;
        qrcodeRemember = bytes.remove("qrcode_remember");
        qrcodeRemember = null == qrcodeRemember ? _qrcodeRemember : qrcodeRemember;

        this.rulesSummary = bytes.remove("rules_summary");
        this.rulesSummary = null == this.rulesSummary ? "" : this.rulesSummary;
        this.rulesDetail = bytes.remove("rules_detail");
        this.rulesDetail = null == this.rulesDetail ? "" : this.rulesDetail;
        this.rulesDeposit = bytes.remove("rules_deposit");
        this.rulesDeposit = null == this.rulesDeposit ? "" : this.rulesDeposit;
        this.rulesPayment = bytes.remove("rules_payment");
        this.rulesPayment = null == this.rulesPayment ? "" : this.rulesPayment;

        this.aasCountryCodes = removeJsonArray(bytes, "aas_country_codes", new JSONArray());

        depositJson = removeJsonObject(bytes, "deposit_json", new JSONObject());
        onePass = removeJsonObject(bytes, "one_pass", new JSONObject());

        ownershipConfirm = bytes.remove("ownership_confirm");
        ownershipConfirm = null == ownershipConfirm ? "" : ownershipConfirm;
        overseaConfirm = bytes.remove("oversea_confirm");
        overseaConfirm = null == overseaConfirm ? "" : overseaConfirm;
        invalidRealnameRuleHeader = bytes.remove("invalid_realname_rule_header");
        invalidRealnameRuleHeader = null == invalidRealnameRuleHeader ? "" : invalidRealnameRuleHeader;
    }

    // return mil sec
    public long getPollingInterval(PayResultType type) {
        // Picks the stored seconds for the result type and returns milliseconds, with 2000 when
        // the value is zero or negative. For example, payPollingInterval 3 gives 3000 and 0 gives
        // 2000. QR-code results use the generic pollingInterval fields. A null type throws
        // NullPointerException at the switch.
        long r = 0;
        switch (type) {
            case QR_CODE_PAY_RESULT:
                r = pollingInterval;
                break;
            case MCARD_PAY_RESULT:
                r = mcardPollingInterval;
                break;
            case PAY_RESULT:
            default:
                r = payPollingInterval;
                break;
        }
        return r > 0 ? r * 1000 : 2000;
    }

    // return mil sec
    public long getPollingTimeout(PayResultType type) {
        long r = 0;
        switch (type) {
            case QR_CODE_PAY_RESULT:
                r = pollingTimeout;
                break;
            case MCARD_PAY_RESULT:
                r = mcardPollingTimeout;
                break;
            case PAY_RESULT:
            default:
                r = payPollingTimeout;
                break;
        }
        // The fallback is 3600000 ms. For example, payPollingTimeout 120 gives 120000.
        return r > 0 ? r * 1000 : 1000 * 3600;
    }

    public static class ServiceLink {
        public String title;
        public String url;
    }

    /**
     * onePass must hold an object under key with string fields title and url. A null onePass or a
     * missing key or field logs the error and returns null.
     */
    public ServiceLink getLink(String key) {
        try {
            JSONObject one = onePass.getJSONObject(key);
            ServiceLink link = new ServiceLink();
            link.title = one.getString("title");
            link.url = one.getString("url");
            return link;
        } catch (NullPointerException | JSONException e) {
            Logger.logException(e);
        }
        return null;
    }

    public boolean isEcardEnabled() {
        // A missing or non-boolean ecard_enabled reads as false.
        return null != depositJson && depositJson.optBoolean("ecard_enabled");
    }

    public boolean isSameVersion(long versionFromConfig) {
        Logger.log("versionFromConfig: " + versionFromConfig + ", localCommonConfigVersion: " + version);
        // Matches only when the given version equals the stored one and the stored structVersion
        // is 9. A config saved with any other struct version counts as different even when the
        // versions agree.
        return versionFromConfig == version
                && 9 == structVersion;
    }

    // nullable
    public int[] getPointList() {
        // Returns null when depositJson or its point_list is absent or empty, or when an element
        // is not an int. Otherwise it copies the list and appends extraPoint if that is positive:
        // [6, 30] with extraPoint 98 gives [6, 30, 98].
        int[] r = null;
        JSONArray jsonPointList = depositJson != null ? depositJson.optJSONArray("point_list") : null;

        int listLen = jsonPointList != null ? jsonPointList.length() : 0;
        if (listLen > 0) {
            try {
                boolean pointExtra = null != extraPoint
                        && extraPoint > 0;
                r = pointExtra ? new int[listLen + 1] : new int[listLen];
                for (int i = 0; i < listLen; ++i) {
                    r[i] = jsonPointList.getInt(i);
                }
                if (pointExtra) {
                    r[listLen] = extraPoint;
                }
            } catch (JSONException e) {
                Logger.logException(e);
                return null;
            }
        }
        return r;
    }

    // nullable
    public ArrayList<CountryCode> getAasCountryCodes() {
        // Each element must itself be a two-item array of code and name, converted with
        // String.valueOf so that 86 becomes "86". Arrays of other lengths are skipped, but a
        // non-array element makes the cast throw and the whole result becomes null. For example,
        // [["1","A"],["2"]] gives one entry with code "1" and name "A".
        if (null == aasCountryCodes) return null;
        try {
            ArrayList<CountryCode> list = new ArrayList<>();
            for (int i = 0; i < aasCountryCodes.length(); i++) {
                JSONArray jsonOne = (JSONArray) aasCountryCodes.get(i);
                if (null != jsonOne && 2 == jsonOne.length()) {
                    CountryCode one = new CountryCode();
                    one.code = String.valueOf(jsonOne.get(0));
                    one.name = String.valueOf(jsonOne.get(1));
                    list.add(one);
                }
            }
            return list;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
