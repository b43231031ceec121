/*
 * Sends a chat completion to a generative-language REST endpoint and turns the JSON reply into a
 * CompletionResult. All state is static: the model name, an optional user key, a rotating index
 * into five app keys and a region picked from the device locale. getCompletions builds the URL,
 * which carries the current key, posts the Completion serialized by toJSONGemini through Inet, and
 * reads the first candidate and the token usage. When a quota error comes back and no user key is
 * set, it moves to the next app key and calls itself again. Other failures are written into the
 * caller's ChatGPTError, and the method returns null.
 */
package com.zaldanix.clchat.chatgpt;

import android.content.Context;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.helpers.Inet;
import com.zaldanix.clchat.helpers.Log;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gemini {
    private static final String TAG = "Gemini";

    public static final String MODEL_GEMINI_PRO = "gemini-pro";
    public static final String MODEL_GEMINI_PRO_VISION = "gemini-pro-vision";

    /**
     * Model name placed into the request path by getURL(String, String).
     */
    private static String Model = MODEL_GEMINI_PRO;

    /**
     * A non-empty user key takes precedence over the app keys in getAPIKey and turns off key
     * rotation on quota errors.
     */
    private static String UserAPIKey = null;

    /**
     * -1 means no app key has been picked yet. IndexAPIKeyStart remembers the first key tried, or
     * the last key that answered, so nextAPIKey() can tell when every key has been used once.
     */
    private static int IndexAPIKey = -1;
    private static int IndexAPIKeyStart = -1;

    private static final String REGION_IOWA = "us-central1";
    private static final String REGION_LAS_VEGAS = "us-west4";
    private static final String REGION_MONTREAL = "northamerica-northeast1";
    private static final String REGION_NORTH_VIRGINIA = "us-east4";
    private static final String REGION_OREGON = "us-west1";
    private static final String REGION_SEOUL = "asia-northeast3";
    private static final String REGION_SINGAPORE = "asia-southeast1";
    private static final String REGION_TOKYO = "asia-northeast1";

    /**
     * Default region, replaced by initialize from the locale's country code.
     */
    private static String Region = REGION_OREGON;

    /**
     * Compares the country case-insensitively: JP maps to Tokyo, KR to Seoul, SG to Singapore, and
     * anything else, including an empty country, to Oregon. The context argument is not read.
     */
    public static void initialize(Context context) {
        Locale locale = Locale.getDefault();
        if(locale != null) {
            String country = locale.getCountry();
            if(country.equalsIgnoreCase("jp"))
                Region = REGION_TOKYO;
            else
            if(country.equalsIgnoreCase("kr"))
                Region = REGION_SEOUL;
            else if(country.equalsIgnoreCase("sg"))
                Region = REGION_SINGAPORE;
            else
                Region = REGION_OREGON;
        }
    }

    public static boolean isUserAPIKey() {
        if(UserAPIKey != null && UserAPIKey.length() > 0)
            return true;
        return false;
    }

    /**
     * The first call without a user key seeds the index from the clock, e.g. 1003 ms % 5 = 3
     * selects getAPIKey4(). An index outside 0..4 returns null.
     */
    public static String getAPIKey() {
        if(UserAPIKey != null && UserAPIKey.length() > 0)
            return UserAPIKey;

        if(IndexAPIKey == -1) {
            IndexAPIKeyStart = (int) (System.currentTimeMillis() % getAPIKeyCount());
            IndexAPIKey = IndexAPIKeyStart;
        }

        switch(IndexAPIKey) {
            case 0:return getAPIKey1();
            case 1:return getAPIKey2();
            case 2:return getAPIKey3();
            case 3:return getAPIKey4();
            case 4:return getAPIKey5();
        }

        return null;
    }

    /**
     * Advances to the next app key, wrapping to 0. It returns false once the index comes back to
     * IndexAPIKeyStart, e.g. start 3 with 5 keys tries 4, 0, 1, 2 and then stops. The index is
     * left at the start key, and a key that answers becomes the start, so a later exhaustion can
     * cycle through them all again.
     */
    private static boolean nextAPIKey() {
        // With no key picked yet, getAPIKey seeds both indexes, and the caller retries with that
        // key.
        if(IndexAPIKey == -1) {
            getAPIKey();
            return true;
        }

        IndexAPIKey++;
        if(IndexAPIKey >= getAPIKeyCount())
            IndexAPIKey = 0;

        if(IndexAPIKey == IndexAPIKeyStart) {
            Log.d(TAG, "nextAPIKey() returning false");
            return false;
        }

        Log.d(TAG, "nextAPIKey() returning true");
        return true;
    }

    public static String getURL() {
        return getURL(Region, getProjectID());
    }

    private static String getProjectID() {
        return "";
    }

    public static String getURL(String region, String projectID) {
        // The key is read at call time, so a URL built after nextAPIKey() carries the new key. The
        // public endpoint is passed to the prefs as the default server.
        return App.Prefs.General.getServerURL("https://generativelanguage.googleapis.com") + "/v1beta/models/" + Model + ":generateContent?key=" + getAPIKey();
    }

    /**
     * Null-safe wrapper, so callers may pass a null error holder.
     */
    private static void clearError(ChatGPT.ChatGPTError error) {
        if(error == null)
            return;

        ChatGPT.clearError(error);
    }

    public static CompletionResult getCompletions(Completion completion, ChatGPT.ChatGPTError error) {
        return getCompletions(completion,error, getDefaultTimeoutMS());
    }

    public static int getDefaultTimeoutMS() {
        return 10 * 1000;
    }

    /**
     * Returns null for a null completion, on any network or JSON failure, and after every app key
     * has hit its quota. The error holder is cleared first, so a result never carries a stale
     * error.
     */
    public static CompletionResult getCompletions(Completion completion, ChatGPT.ChatGPTError error, int timeoutMS) {
        clearError(error);
        if (completion == null) {
            Log.d(TAG, "getCompletions() failed, invalid completion");
            return null;
        }

        // Taken before the request is built, so the recorded duration includes serialization as
        // well as network time.
        long startTicks = System.currentTimeMillis();

        String url = getURL();


        HashMap<String,String> header = new HashMap<>();
        try {
            header.put("Content-Type", "application/json");

            String jsonData = completion.toJSONGemini().toString();
            if (isUserAPIKey()) {
                Log.d(TAG, "Using User API Key");
            } else {
                Log.d(TAG, "Using App API Key");
            }

            // The query string carries the API key, keep it out of the log
            String logURL = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
            Log.d(TAG, "getCompletions(" + logURL + ")\r\n" + jsonData);

            Inet.InetParams inetParams = new Inet.InetParams(url, jsonData, header);
            inetParams.TimeoutMS = timeoutMS;
            long ticks = System.currentTimeMillis();
            Inet.getInetData(inetParams);

            String resultString = inetParams.getResultString();
            JSONObject resultObject = inetParams.getResultJSONObject();
            // A parsed JSON body counts as success. Otherwise the error body in ResponseError is
            // examined.
            if(resultObject != null) {
                Log.d(TAG, "getCompletions() Result: " + resultObject.toString());
                Message message = null;
                if(resultObject.has("candidates")) {
                    // Only the first candidate and its first part are used. A missing content,
                    // role, parts or text key makes getJSONObject or getString throw, and the
                    // catch below returns null.
                    JSONArray choicesArray = resultObject.getJSONArray("candidates");
                    if (choicesArray != null && choicesArray.length() > 0) {
                        JSONObject messageObject = choicesArray.getJSONObject(0);
                        if (messageObject != null) {
                            JSONObject contentObject = messageObject.getJSONObject("content");
                            if(contentObject != null) {
                                String roleString = contentObject.getString("role");
                                JSONArray partsArray = contentObject.getJSONArray("parts");
                                JSONObject partObject = partsArray.getJSONObject(0);
                                String textString = partObject.getString("text");
                                message = new Message(roleString, textString);
                            }
                        }
                    }
                }

                int promptTokens = 0;
                int completionTokens = 0;
                if(resultObject.has("usageMetadata")) {
                    JSONObject usageObject = resultObject.getJSONObject("usageMetadata");
                    if(usageObject != null) {
                        completionTokens = usageObject.getInt("candidatesTokenCount");
                        promptTokens = usageObject.getInt("promptTokenCount");
                    }
                }

                // Falls back to about four characters per token, e.g. a 400-character request and
                // an 800-character reply give 100 prompt and 200 completion tokens.
                if(completionTokens == 0 && promptTokens == 0 && resultString != null && resultString.length() > 0) {
                    if(jsonData != null)
                        promptTokens = jsonData.length() / 4;

                    if(resultString != null)
                        completionTokens = resultString.length() / 4;
                }


                // The key that answered becomes the new start, so a later quota failure cycles
                // through every key once from here.
                IndexAPIKeyStart = IndexAPIKey;
                return new CompletionResult(message, completionTokens, promptTokens, startTicks, System.currentTimeMillis(), jsonData, resultString);
            } else {
                if(inetParams.ResponseError != null && inetParams.ResponseError.length > 0) {
                    Log.d(TAG,"Error: " + inetParams.getResponseErrorString());
                    // A body that is not JSON throws here and is only logged by the catch.
                    JSONObject errorObject = new JSONObject(inetParams.getResponseErrorString());
                    if(errorObject.has("error")) {
                        errorObject = errorObject.getJSONObject("error");
                        if(errorObject.has("status")) {
                            String status = errorObject.getString("status");
                            if(status != null) {
                                if(status.equalsIgnoreCase("RESOURCE_EXHAUSTED")) {
                                    // The retry goes through the two-argument overload, so it uses
                                    // the default timeout. Recursion ends because nextAPIKey
                                    // returns false after a full cycle.
                                    if(!isUserAPIKey() && nextAPIKey())
                                        return getCompletions(completion, error);
                                }
                            }
                        }

                        // ErrorCode is overwritten in order by code, status and details reason, so
                        // the last of these present wins, e.g. code 429 plus status
                        // RESOURCE_EXHAUSTED and no details leaves RESOURCE_EXHAUSTED.
                        if(error != null) {
                            error.HasError = true;
                            if (errorObject.has("message"))
                                error.ErrorMessage = errorObject.getString("message");

                            if (errorObject.has("code"))
                                error.ErrorCode = errorObject.getString("code");

                            if (errorObject.has("status"))
                                error.ErrorCode = errorObject.getString("status");

                            if (errorObject.has("details")) {
                                Object object = errorObject.get("details");
                                JSONObject detailsObject = null;
                                // When details is an array, only its first element is inspected.
                                if(object instanceof JSONArray)
                                    detailsObject = ((JSONArray)object).getJSONObject(0);
                                else if(object instanceof JSONObject)
                                    detailsObject = (JSONObject)object;

                                if(detailsObject != null) {
                                    if (detailsObject.has("reason")) error.ErrorCode = detailsObject.getString("reason");
                                }
                            }
                        }
                    }
                } else {
                    // With neither a body nor an error body, the error holder stays cleared, and
                    // null is returned.
                    Log.e(TAG, "getCompletions() failed, null response");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompletions()", e);
        }

        return null;
    }

    /**
     * Must match the number of cases in the switch in getAPIKey and the modulo there.
     */
    private static int getAPIKeyCount() {
        return 5;
    }

    public static String getAPIKey1() {
        return "YOUR_GEMINI_API_KEY_1";
    }

    public static String getAPIKey2() {
        return "YOUR_GEMINI_API_KEY_2";
    }

    public static String getAPIKey3() {
        return "YOUR_GEMINI_API_KEY_3";
    }

    public static String getAPIKey4() {
        return "YOUR_GEMINI_API_KEY_4";
    }

    public static String getAPIKey5() {
        return "YOUR_GEMINI_API_KEY_5";
    }

    /**
     * Passing null or an empty string makes getAPIKey fall back to the app keys.
     */
    public static void setUserAPIKey(String userAPIKey) {
        UserAPIKey = userAPIKey;
    }
}
