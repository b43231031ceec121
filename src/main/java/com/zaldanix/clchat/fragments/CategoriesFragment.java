/*
 * Category grid: it shows six cells built from the Images array and the categories string array,
 * and a tap opens the commands screen with that category's appID.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.CategoryGridItemBinding;
import com.zaldanix.clchat.databinding.FragmentCategoriesListBinding;
import com.zaldanix.clchat.helpers.RowAdapter;

import java.util.Arrays;

/**
 * The six command categories; a category's appID is its place in the list, 1 to 6.
 */
public class CategoriesFragment extends BaseFragment {
    /**
     * Indexed by appID - 1, so the order must match the categories string array: appID 1 uses
     * Images[0] and names[0].
     */
    private static final int[] Images = {R.drawable.answer_question, R.drawable.write_article, R.drawable.tell_story,
            R.drawable.translation, R.drawable.letter, R.drawable.game};

    private FragmentCategoriesListBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCategoriesListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] names = getResources().getStringArray(R.array.categories);
        // The list items are the appIDs themselves, and each one reaches the lambda together with
        // its inflated cell.
        binding.gridViewCategories.setAdapter(new RowAdapter<>(Arrays.asList(1, 2, 3, 4, 5, 6), CategoryGridItemBinding::inflate, (cell, appID) -> {
            cell.imageItem.setImageResource(Images[appID - 1]);
            cell.textItem.setText(names[appID - 1]);
            cell.getRoot().setOnClickListener(v -> {
                Bundle args = new Bundle();
                // Passed as a long under "appID" for the commands screen to read.
                args.putLong("appID", appID);
                navigate(R.id.CommandsFragment, args);
            });
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
