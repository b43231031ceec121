/*
 * Holds one chat request and writes it in two request forms, toJSON for chat completions and
 * toJSONGemini for Gemini's generateContent. Both leave out Ignore messages, keep the others in
 * list order and add a token limit only when MaxTokens is above 0.
 */
package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.helpers.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat request: the model, the messages so far and the reply's token limit. Messages with
 * Ignore set are left out of what is sent.
 */
public class Completion {
    private static final String TAG = "Completion";

    public String Model;
    public List<Message> Messages = new ArrayList<Message>();
    /**
     * 0 or less means no limit is sent, and the service's own default applies.
     */
    public int MaxTokens = 0;

    public Completion(String model) {
        Model = model;
    }

    public void addMessage(Message message) {
        Messages.add(message);
    }

    /**
     * The OpenAI chat completions form.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("model", Model);
            JSONArray messages = new JSONArray();
            for (Message message : Messages) {
                if (!message.Ignore)
                    messages.put(message.toJSON());
            }
            result.put("messages", messages);
            if (MaxTokens > 0)
                result.put("max_tokens", MaxTokens);
        } catch (JSONException e) {
            Log.e(TAG, "toJSON()", e);
        }
        return result;
    }

    /**
     * The Gemini generateContent form.
     */
    public JSONObject toJSONGemini() {
        JSONObject result = new JSONObject();
        try {
            JSONArray contents = new JSONArray();
            for (Message message : Messages) {
                if (!message.Ignore)
                    contents.put(message.toJSONGemini());
            }
            result.put("contents", contents);
            // Gemini takes the limit inside generationConfig as maxOutputTokens, where the chat
            // completions form uses a top-level max_tokens.
            if (MaxTokens > 0)
                result.put("generationConfig", new JSONObject().put("maxOutputTokens", MaxTokens));
        } catch (JSONException e) {
            Log.e(TAG, "toJSONGemini()", e);
        }
        return result;
    }
}
