/*
 * Process-wide mutable static settings: attribution keys, channel and agent identifiers, feature
 * switches and SIM and locale values. Other classes fill the empty fields at startup and read them
 * later, so a read before that sees the initial value.
 */
package com.selvitia.rummy;

public class Config {
    public static String af_dev_key = "YOUR_APPSFLYER_DEV_KEY";
    public static String af_one_link_id = "sUaL";

    public static String channel = "20003";
    /**
     * GameApplication replaces this with the JSON text of the conversion data once it arrives.
     */
    public static String agentID = "organic";

    /**
     * Filled by a background task started in MainActivity.onCreate.
     */
    public static String advertisingID = "";

    //投放代码
    public static final String AF_INVITE_USER_KEY = "invite_source";
    public static final String AF_INVITE_ID_KEY = "af_referrer_uid";
    public static final String AF_INVITE_CHANNEL = "User_invite";

    public static String inviteSource = "";
    public static String inviteSourceAFID = "";

    public static boolean SupportInAppUpgrade = true;      //是否支持sdk升级
    public static boolean SupportNewWebView = true;        //是否支持新webView渲染

    public static String mcc = "";
    public static String mnc = "";
    public static String country = "";
    public static String sysLanguage = "";
    public static String simOperator = "";
    public static String simNetOperator = "";
    public static String simOperatorName = "";
    public static String simCountry = "";
}
