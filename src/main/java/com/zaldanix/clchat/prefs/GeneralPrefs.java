/*
 * Gives typed getters and setters over a map of named preference entries handed to BasePrefs, one
 * pair per key in PrefNames. Each getter passes its key and a fallback value to a typed BasePrefs
 * read, and each setter writes the same key back. The password, trial email, API key and default
 * system command go through the encrypted read and write pair instead, so each of those must be
 * read with the same pair that wrote it. Ids such as account type and AI source are stored as
 * longs and compared against the int constants declared first.
 */
package com.zaldanix.clchat.prefs;

import java.util.HashMap;

public class GeneralPrefs extends BasePrefs {
    /**
     * Values stored under AccountType; getAccountType returns 0 when nothing is stored, which
     * equals ACCOUNT_TYPE_FREE.
     */
    public static final int ACCOUNT_TYPE_FREE = 0;
    public static final int ACCOUNT_TYPE_PAY_AS_YOU_GO = 1;

    /**
     * Values stored under AISource; the numbering does not follow the model order, since 0 and 2
     * are both ChatGPT and 1 is Gemini.
     */
    public static final int AI_SOURCE_CHATGPT_3_5 = 0;
    public static final int AI_SOURCE_GEMINI = 1;
    public static final int AI_SOURCE_CHATGPT_4 = 2;

    /**
     * These strings are the storage keys, so renaming one stops previously saved values from being
     * read back; each getter and its setter must use the same constant.
     */
    public static class PrefNames {
        public static final String LogEnabled = "logging";
        public static final String LastTopicID = "lastTopicID";
        public static final String Credits = "credits";
        public static final String AccountName = "accountName";
        public static final String AccountType = "accountType";
        public static final String AccountPublicID = "accountPublicID";
        public static final String AccountEmail = "accountEmail";
        public static final String AccountPassword = "accountPassword";
        public static final String DebugMode = "debugMode";
        public static final String LastVersionCode = "lastVersionCode";
        public static final String HasPurchases = "hasPurchases";
        public static final String LastCommandCheckTime = "lastCommandCheckTime";
        public static final String IsTrialAvailable = "isTrialAvailable";
        public static final String TrialEmail = "trialEmail";
        public static final String FontScale = "fontScale";
        public static String AISource = "aiSource";
        public static String APIKey = "apiKey";
        public static String UseAPIKey = "useAPIKey";
        public static String DefaultSystemCommand = "defaultSystemCommand";
        public static String LaunchCount = "launchCount";
        public static String InitialLaunchTime = "initialLaunchTime";
        public static String LastLaunchTime = "lastLaunchTime";
        public static String LastReviewDialogPromptTime = "lastReviewDialogPromptTime";
        public static String HasLeftReview = "hasLeftReview";
        public static String HasConfirmedGPT4 = "hasConfirmedGPT4";
        public static String ServerURL = "serverURL";
    }

    /**
     * Every accessor below reads and writes through the map passed here to BasePrefs.
     */
    public GeneralPrefs(HashMap<String, Prefs.PrefData> prefs) {
        super(prefs);
    }
    public void setLogging(boolean bEnabled)            { setPref(PrefNames.LogEnabled, bEnabled); }
    /**
     * Logging falls back to true when unset, unlike debug mode and most other flags here, which
     * fall back to false.
     */
    public boolean getLogging()                         { return getPrefBool(PrefNames.LogEnabled, true); }
    public long getLastTopicID()                        { return getPrefLong(PrefNames.LastTopicID, 0); }
    public void setLastTopicID(long topicID)            { setPref(PrefNames.LastTopicID, topicID); }
    public double getCredits()                          { return getPrefDouble(PrefNames.Credits, 0); }
    public void setCredits(double credits)              { setPref(PrefNames.Credits, credits); }
    public String getAccountName()                      { return getPrefStr(PrefNames.AccountName, null); }
    public void setAccountName(String acountName)       { setPref(PrefNames.AccountName, acountName); }
    public long getAccountType()                        { return getPrefLong(PrefNames.AccountType, 0); }
    public void setAccountType(long type)               { setPref(PrefNames.AccountType, type); }
    public String getAccountPublicID()                  { return getPrefStr(PrefNames.AccountPublicID, null); }
    public void setAccountPublicID(String publicID)     { setPref(PrefNames.AccountPublicID, publicID); }
    public String getAccountEmail()                     { return getPrefStr(PrefNames.AccountEmail, null); }
    public void setAccountEmail(String email)           { setPref(PrefNames.AccountEmail, email); }
    /**
     * Written and read only through the encrypted pair; mixing it with the plain getPrefStr or
     * setPref for this key would not round-trip the same value.
     */
    public String getAccountPassword()                  { return getPrefStrEncrypted(PrefNames.AccountPassword, null); }
    public void setAccountPassword(String password)     { setPrefEncrypted(PrefNames.AccountPassword, password); }
    public boolean isDebugMode()                        { return getPrefBool(PrefNames.DebugMode, false); }
    public void setDebugMode(boolean enabled)           { setPref(PrefNames.DebugMode, enabled); }
    public long getLastVersionCode()                    { return getPrefLong(PrefNames.LastVersionCode, 0); }
    public void setLastVersionCode(long lastVersionCode){ setPref(PrefNames.LastVersionCode, lastVersionCode); }
    public boolean hasPurchases()                       { return getPrefBool(PrefNames.HasPurchases, false); }
    public void setHasPurchases(boolean hasPurchases)   { setPref(PrefNames.HasPurchases, hasPurchases); }
    public long getLastCommandCheckTime()               { return getPrefLong(PrefNames.LastCommandCheckTime, 0); }
    public void setLastCommandCheckTime(long time)      { setPref(PrefNames.LastCommandCheckTime, time); }
    /**
     * Falls back to true, so a fresh install reports a trial as available until
     * setIsTrialAvailable(false) has been stored.
     */
    public boolean isTrialAvailable()                   { return getPrefBool(PrefNames.IsTrialAvailable, true); }
    public void setIsTrialAvailable(boolean isAvailable){ setPref(PrefNames.IsTrialAvailable, isAvailable); }
    public String getTrialEmail()                       { return getPrefStrEncrypted(PrefNames.TrialEmail, null); }
    public void setTrialEmail(String email)             { setPrefEncrypted(PrefNames.TrialEmail, email); }
    /**
     * Unset gives 100, not 0, so callers get a non-zero scale before any value is saved.
     */
    public long getFontScale()                          { return getPrefLong(PrefNames.FontScale, 100); }
    public void setFontScale(long scale)                { setPref(PrefNames.FontScale, scale); }
    /**
     * Unset gives AI_SOURCE_GEMINI, that is 1, so Gemini is selected until setAISource stores 0 or
     * 2; the int constants widen to long, so a check such as getAISource() == AI_SOURCE_CHATGPT_4
     * compares 2L with 2 and is true.
     */
    public long getAISource()                           { return getPrefLong(PrefNames.AISource, AI_SOURCE_GEMINI); }
    public void setAISource(long source)                { setPref(PrefNames.AISource, source); }
    public String getAPIKey()                           { return getPrefStrEncrypted(PrefNames.APIKey, null); }
    public void setAPIKey(String apiKey)                { setPrefEncrypted(PrefNames.APIKey, apiKey); }
    /**
     * The key and the flag to use it are separate entries; setAPIKey does not change UseAPIKey,
     * which stays false until set here.
     */
    public boolean getUseAPIKey()                       { return getPrefBool(PrefNames.UseAPIKey, false); }
    public void setUseAPIKey(boolean use)               { setPref(PrefNames.UseAPIKey, use); }
    public String getDefaultSystemCommand()             {
        // Only the fallback passed when nothing is stored; it is never written back, so editing
        // this text changes the result for every user who has not called setDefaultSystemCommand.
        final String DEFAULT_SYSTEM_COMMAND = "Chat with me as a human. Do not be verbose. If I ask a short question, reply with a short answer. If I ask for more data then reply with a longer answer.";
        return getPrefStrEncrypted(PrefNames.DefaultSystemCommand, DEFAULT_SYSTEM_COMMAND); }
    public void setDefaultSystemCommand(String command) { setPrefEncrypted(PrefNames.DefaultSystemCommand, command); }
    /**
     * Nothing here increments the count; a caller must read it, add one and write it back, and 0
     * means no value stored yet.
     */
    public long getLaunchCount()                        { return getPrefLong(PrefNames.LaunchCount, 0); }
    public void setLaunchCount(long count)              { setPref(PrefNames.LaunchCount, count);}
    /**
     * The launch and review-prompt times all fall back to 0 when unset, so a caller can treat 0 as
     * never recorded.
     */
    public long getInitialLaunchTime()                  { return getPrefLong(PrefNames.InitialLaunchTime, 0); }
    public void setInitialLaunchTime(long time)         { setPref(PrefNames.InitialLaunchTime, time);}
    public long getLastLaunchTime()                     { return getPrefLong(PrefNames.LastLaunchTime, 0); }
    public void setLastLaunchTime(long time)            { setPref(PrefNames.LastLaunchTime, time);}
    public long getLastReviewDialogPromptTime()         { return getPrefLong(PrefNames.LastReviewDialogPromptTime, 0); }
    public void setLastReviewDialogPromptTime(long time){ setPref(PrefNames.LastReviewDialogPromptTime, time); }
    public boolean hasLeftReview()                      { return getPrefBool(PrefNames.HasLeftReview, false); }
    public void setHasLeftReview(boolean hasLeft)       { setPref(PrefNames.HasLeftReview, hasLeft);}
    public boolean hasConfirmedGPT4()                   { return getPrefBool(PrefNames.HasConfirmedGPT4, false); }
    public void setHasConfirmedGPT4(boolean hasConfirmed){ setPref(PrefNames.HasConfirmedGPT4, hasConfirmed);}
    /**
     * The base address of the AI servers, for example a local stand-in; unset means the real host
     * that the caller passes.
     */
    public String getServerURL(String defaultURL)       { return getPrefStr(PrefNames.ServerURL, defaultURL); }
    /**
     * Once a value is stored under ServerURL, getServerURL returns it in place of whatever default
     * the caller passes.
     */
    public void setServerURL(String url)                { setPref(PrefNames.ServerURL, url); }
}
