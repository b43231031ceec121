/*
 * Lists the commands whose APP_ID equals the appID argument, sorted by name, one row each through
 * RowAdapter. A tap opens TopicFragment with the command's id as commandID, and a long press opens
 * CommandsEditFragment with it as id.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.databinding.FragmentCommandsItemBinding;
import com.zaldanix.clchat.databinding.FragmentCommandsListBinding;
import com.zaldanix.clchat.helpers.RowAdapter;

/**
 * The commands of the category in the "appID" argument: a tap starts a chat from the command, a
 * long press edits it.
 */
public class CommandsFragment extends BaseFragment {
    private FragmentCommandsListBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCommandsListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The argument is passed as text to fill the APP_ID=? placeholder.
        String[] args = {Long.toString(requireArguments().getLong("appID"))};
        binding.list.setAdapter(new RowAdapter<>(App.DB.Commands.getRecordsAsValues(Commands.Fields.APP_ID + "=?", args, Commands.Fields.NAME),
                FragmentCommandsItemBinding::inflate, (row, values) -> {
            // Captured per row, so each row's listeners carry their own command id.
            long lCommandID = values.getAsLong(Commands.Fields.ID);
            row.name.setText(values.getAsString(Commands.Fields.NAME));
            row.getRoot().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putLong("commandID", lCommandID);
                navigate(R.id.TopicFragment, bundle);
            });
            row.getRoot().setOnLongClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putLong("id", lCommandID);
                navigate(R.id.CommandsEditFragment, bundle);
                // Returning true consumes the long press, so the click listener does not also run.
                return true;
            });
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view on the back stack; clearing the binding lets the
        // destroyed views go.
        binding = null;
    }
}
