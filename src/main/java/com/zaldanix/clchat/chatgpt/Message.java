/*
 * Holds one chat message as a role string and its text, and converts it into two JSON shapes.
 * toJSON gives a role/content object with "model" renamed to "assistant". toJSONGemini gives a
 * role/parts object in which user and system both become "user" and every other role becomes
 * "model". toRoleType maps role names case-insensitively and also treats "model" as an assistant
 * role.
 */
package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.helpers.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private static final String TAG = "Message";

    public enum RoleType {
        Unknown,
        System,
        User,
        Assistant
    }

    /**
     * Unknown maps to null, and a null argument throws NullPointerException at the switch.
     */
    public static String toRole(RoleType role) {
        String result = null;
        switch(role) {
            case System: result = "system";break;
            case User: result = "user";break;
            case Assistant: result = "assistant";break;
        }

        return result;
    }

    /**
     * A null or unrecognised name gives Unknown.
     */
    public static RoleType toRoleType(String role) {
        RoleType result = RoleType.Unknown;
        if(role != null) {
            if (role.equalsIgnoreCase("system"))
                result = RoleType.System;
            else if (role.equalsIgnoreCase("user"))
                result = RoleType.User;
            else if (role.equalsIgnoreCase("assistant"))
                result = RoleType.Assistant;

            if (role.equalsIgnoreCase("model"))
                result = RoleType.Assistant;
        }

        return result;
    }

    public RoleType getRoleType() {
        return toRoleType(Role);
    }

    public String Role = null;
    public String Content = null;
    public boolean Ignore = false;

    public Message() {

    }

    public Message(String role, String message) {
        Role = role;
        Content = message;
    }

    public Message(RoleType role, String message) {
        Role = Message.toRole(role);
        Content = message;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            String roleString = Role;
            // Role must be non-null: only JSONException is caught, so a NullPointerException here
            // reaches the caller.
            if(roleString.equalsIgnoreCase("model"))
                roleString = "assistant";
            result.put("role", roleString);
            result.put("content", Content);
        } catch (JSONException e) {
            Log.e(TAG, "toJSON()", e);
        }

        return result;
    }

    public JSONObject toJSONGemini() {
        JSONObject result = new JSONObject();
        try {
            // System messages go out as "user", and Unknown roles, including a null Role, go out
            // as "model".
            if(getRoleType() == RoleType.User || getRoleType() == RoleType.System)
                result.put("role", "user");
            else
                result.put("role", "model");
            JSONArray partsArray = new JSONArray();
            JSONObject partObject = new JSONObject();
            // With a null Content, org.json's put removes the key, so the part has no text field.
            partObject.put("text", Content);
            partsArray.put(partObject);
            result.put("parts", partsArray);

        } catch (JSONException e) {
            Log.e(TAG, "toJSON()", e);
        }

        return result;
    }

    @Override
    public String toString() {
        JSONObject json = toJSON();
        return json.toString();
    }
}
