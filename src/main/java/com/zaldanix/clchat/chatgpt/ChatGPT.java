/*
 * Sends a chat request as JSON to the chat completions endpoint and turns the reply into a
 * CompletionResult, or fills the caller's ChatGPTError from an error reply. Each successful call
 * adds its duration to a running average, and text to speech times come in through
 * addTextToSpeechLatency. addLatency recomputes all three averages on every addition and hands
 * them to the one registered listener, on the thread that added the time.
 */
package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.helpers.Inet;
import com.zaldanix.clchat.helpers.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Wraps OpenAI's chat completions call, and keeps the average latencies of completions, text to
 * speech and speech to text for the latency listener.
 */
public class ChatGPT {
    private static final String TAG = "ChatGPT";

    /**
     * getCompletions clears it at the start of each call, so one object can be reused across calls
     * and only shows the last call's error.
     */
    public static class ChatGPTError {
        public boolean HasError = false;
        public String ErrorMessage = null;
        public String ErrorCode = null;
    }

    public interface OnLatencyListener {
        void onLatency(long lCompletionMS, long lTextToSpeechMS, long lSpeechToTextMS);
    }

    private static OnLatencyListener LatencyListener = null;

    /**
     * Totals and counts of the latencies, in the order completion, text to speech, speech to text.
     */
    private static final long[] LatencyTotalMS = new long[3];
    private static final long[] LatencyCount = new long[3];

    public static void setLatencyListener(OnLatencyListener listener) {
        LatencyListener = listener;
    }

    public static void addTextToSpeechLatency(long lMS) {
        addLatency(1, lMS);
    }

    /**
     * synchronized so a total and its count change together and every caller reads matching
     * averages.
     */
    private static synchronized void addLatency(int nIndex, long lMS) {
        LatencyTotalMS[nIndex] += lMS;
        LatencyCount[nIndex]++;

        long[] average = new long[3];
        // Example: completions of 400 ms and 600 ms give a total of 1000 and a count of 2, so the
        // listener gets 500; a kind with count 0 is reported as 0, not divided.
        for (int i = 0; i < 3; i++)
            average[i] = LatencyCount[i] > 0 ? LatencyTotalMS[i] / LatencyCount[i] : 0;

        // The listener is read once into a local, so a setLatencyListener(null) from another
        // thread cannot clear it between the check and the call.
        OnLatencyListener listener = LatencyListener;
        if (listener != null)
            listener.onLatency(average[0], average[1], average[2]);
    }

    public static void clearError(ChatGPTError error) {
        error.HasError = false;
        error.ErrorMessage = null;
        error.ErrorCode = null;
    }

    public static int getDefaultTimeoutMS() {
        return 10 * 1000;
    }

    /**
     * OpenAI's host, or the server the serverURL setting names.
     */
    public static String getServerURL() {
        return App.Prefs.General.getServerURL("https://api.openai.com");
    }

    public static String getURL() {
        return getServerURL() + "/v1/chat/completions";
    }

    public static String getAPIKey() {
        return "YOUR_OPENAI_API_KEY";
    }

    /**
     * Returns null for a null completion, an error response (described in error), or a response
     * that fails to parse. Otherwise it returns the first choice's message.
     */
    public static CompletionResult getCompletions(Completion completion, ChatGPTError error, int timeoutMS) {
        if (error != null)
            clearError(error);
        if (completion == null) {
            Log.d(TAG, "getCompletions() failed, invalid completion");
            return null;
        }

        // The clock starts before the request body is built and stops after the reply is parsed,
        // so the latency includes the JSON work as well as the network.
        long startTicks = System.currentTimeMillis();
        try {
            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Authorization", "Bearer " + getAPIKey());

            String jsonData = completion.toJSON().toString();
            Log.d(TAG, "getCompletions()\r\n" + jsonData);

            Inet.InetParams inetParams = new Inet.InetParams(getURL(), jsonData, header);
            inetParams.TimeoutMS = timeoutMS;
            // The outcome is read back from inetParams after the call: a parsed result, an error
            // body, or neither.
            Inet.getInetData(inetParams);

            JSONObject resultObject = inetParams.getResultJSONObject();
            if (resultObject != null) {
                Log.d(TAG, "getCompletions() Result: " + resultObject);
                JSONArray choicesArray = resultObject.getJSONArray("choices");
                // Only the first choice is used; a reply without choices throws, is logged below
                // and gives null.
                JSONObject messageObject = choicesArray.getJSONObject(0).getJSONObject("message");
                Message message = new Message(messageObject.getString("role"), messageObject.getString("content"));

                JSONObject usageObject = resultObject.optJSONObject("usage");
                // A missing usage object or a missing count gives 0 tokens rather than an error.
                int completionTokens = usageObject != null ? usageObject.optInt("completion_tokens") : 0;
                int promptTokens = usageObject != null ? usageObject.optInt("prompt_tokens") : 0;

                long endTicks = System.currentTimeMillis();
                addLatency(0, endTicks - startTicks);
                return new CompletionResult(message, completionTokens, promptTokens, startTicks, endTicks, jsonData, inetParams.getResultString());
            } else if (inetParams.ResponseError != null && inetParams.ResponseError.length > 0) {
                Log.d(TAG, "Error: " + inetParams.getResponseErrorString());
                // An error body that is not JSON or has no error object throws and is only logged,
                // so error stays cleared.
                JSONObject errorObject = new JSONObject(inetParams.getResponseErrorString()).getJSONObject("error");
                if (error != null) {
                    error.HasError = true;
                    error.ErrorMessage = errorObject.optString("message", null);
                    // code is JSON null for some errors, and type names them then.
                    error.ErrorCode = errorObject.isNull("code") ? errorObject.optString("type", null) : errorObject.getString("code");
                }
            } else {
                Log.e(TAG, "getCompletions() failed, null response");
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompletions()", e);
        }

        return null;
    }
}
