package com.zaldanix.clchat.helpers;

/**
 * An option of a SettingSpinner: the spinner shows Name, and ID and Tag identify the choice.
 */
public class BaseOption {
    public long ID = 0;
    public String Name = null;
    public Object Tag = null;

    public BaseOption(long id, String name) {
        this(id, name, null);
    }

    public BaseOption(long id, String name, Object tag) {
        ID = id;
        Name = name;
        Tag = tag;
    }

    @Override
    public String toString() {
        return Name;
    }
}
