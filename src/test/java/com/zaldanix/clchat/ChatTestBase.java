/*
 * Helpers over the chat screen and lists for tests: read bubble texts, send, read the title, tap,
 * run toolbar menu items and read RecyclerView rows, with tap and menu running the main looper
 * afterwards.
 */
package com.zaldanix.clchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the chat's bubbles and list rows, sends and taps.
 */
public abstract class ChatTestBase extends AppTestBase {
    protected ViewGroup messages() {
        return view(R.id.linearLayoutMessages);
    }

    protected List<String> bubbles() {
        List<String> texts = new ArrayList<>();
        ViewGroup messages = messages();
        // Returns an empty list when the message layout isn't on screen, so callers can check
        // sizes on any screen.
        for (int i = 0; messages != null && i < messages.getChildCount(); i++)
            texts.add(((TextView) messages.getChildAt(i).findViewById(R.id.textViewMessage)).getText().toString());
        return texts;
    }

    /**
     * Types and sends; the reply comes later, so callers wait for it.
     */
    protected void send(String text) {
        ((EditText) view(R.id.editTextSend)).setText(text);
        // Doesn't idle the looper; the question bubble appears during the click itself.
        view(R.id.buttonSend).performClick();
    }

    protected String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    protected void menu(int id) {
        ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected View row(int listID, int index) {
        // The index counts laid-out rows, not adapter positions.
        return ((RecyclerView) view(listID)).getChildAt(index);
    }

    protected String rowText(int listID, int index, int textID) {
        return ((TextView) row(listID, index).findViewById(textID)).getText().toString();
    }
}
