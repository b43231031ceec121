/*
 * Loads one command row by the id argument into a form (name, command text, three questions,
 * show-command box) and, on the save action, writes those fields back with a new modified time
 * before popping back. Both directions go through getQuestionViews, so the question fields stay
 * matched to question columns 1 to 3 in the same order. CommandID, set when the view is created,
 * is the key shared by loading and saving.
 */
package com.zaldanix.clchat.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.databinding.FragmentCommandsEditBinding;

/**
 * Edits the command in the "id" argument; the save action stores it and goes back.
 */
public class CommandsEditFragment extends BaseFragment {
    private FragmentCommandsEditBinding binding;
    /**
     * Row key of the command being edited; it stays 0 until onViewCreated reads the argument, and
     * save updates this row.
     */
    private long CommandID = 0;

    public CommandsEditFragment() {
        // Menu resource for this screen; its action_save item is handled in onMenuItem.
        MenuID = R.menu.menu_command_edit;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCommandsEditBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CommandID = requireArguments().getLong("id");
        ContentValues values = App.DB.Commands.getRecordAsValues(CommandID);
        // APP_ID is 1-based against the categories array: APP_ID 1 shows the first entry, APP_ID 3
        // the third.
        String sCategory = getResources().getStringArray(R.array.categories)[values.getAsInteger(Commands.Fields.APP_ID) - 1];
        binding.textCategory.setText(getString(R.string.category) + ": " + sCategory);
        binding.editTextName.setText(values.getAsString(Commands.Fields.NAME));
        binding.editTextCommand.setText(values.getAsString(Commands.Fields.COMMAND));
        EditText[] questions = getQuestionViews();
        for (int i = 0; i < questions.length; i++)
            questions[i].setText(values.getAsString(Commands.Fields.getQuestionColumn(i + 1)));
        // Stored as 1 or 0; any other value leaves the box unchecked.
        binding.checkShowCommand.setChecked(values.getAsLong(Commands.Fields.SHOW_COMMAND) == 1);
    }

    private EditText[] getQuestionViews() {
        // Array index is the question number minus one, so index 0 maps to question column 1 in
        // both loading and saving.
        return new EditText[] {binding.editTextQuestion1, binding.editTextQuestion2, binding.editTextQuestion3};
    }

    @Override
    protected boolean onMenuItem(int id) {
        if (id != R.id.action_save)
            return super.onMenuItem(id);

        // Only the editable fields and MODIFIED are put, so APP_ID is not among the values
        // written.
        ContentValues values = new ContentValues();
        values.put(Commands.Fields.NAME, binding.editTextName.getText().toString());
        values.put(Commands.Fields.COMMAND, binding.editTextCommand.getText().toString());
        EditText[] questions = getQuestionViews();
        for (int i = 0; i < questions.length; i++)
            values.put(Commands.Fields.getQuestionColumn(i + 1), questions[i].getText().toString());
        values.put(Commands.Fields.SHOW_COMMAND, binding.checkShowCommand.isChecked() ? 1 : 0);
        values.put(Commands.Fields.MODIFIED, System.currentTimeMillis());
        App.DB.Commands.updateRecord(CommandID, values);
        NavHostFragment.findNavController(this).popBackStack();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
