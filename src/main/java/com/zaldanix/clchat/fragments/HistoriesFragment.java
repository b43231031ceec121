/*
 * Shows the credits used today and in the current month, summed from DailyTokens, above a list of
 * every topic ordered by modification time, newest first. Each row shows a topic's name and time
 * and opens TopicFragment with the topic's id. getCreditsUsed is static, so it reads the database
 * without a fragment.
 */
package com.zaldanix.clchat.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.database.DailyTokens;
import com.zaldanix.clchat.database.Topics;
import com.zaldanix.clchat.databinding.FragmentHistoriesItemBinding;
import com.zaldanix.clchat.databinding.FragmentHistoriesListBinding;
import com.zaldanix.clchat.helpers.RowAdapter;

import java.text.DateFormat;

/**
 * The saved topics, newest first, and the credits used today and this month.
 */
public class HistoriesFragment extends BaseFragment {
    private FragmentHistoriesListBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHistoriesListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both ranges end at tomorrow's key, which is excluded, so the month total includes today.
        long lTomorrow = DailyTokens.getDateTomorrow();
        // Totals are rounded to whole numbers for display: 2.6 today and 14.4 this month show as 3
        // and 14.
        binding.textTokenSummary.setText(getString(R.string.credits_used_summary,
                Math.round(getCreditsUsed(DailyTokens.getDateToday(), lTomorrow)),
                Math.round(getCreditsUsed(DailyTokens.getDateStartOfMonth(), lTomorrow))));

        // One formatter is built here and shared by every row's bind.
        DateFormat format = App.getDateTimeFormatCL(requireContext());
        binding.list.setAdapter(new RowAdapter<>(App.DB.Topics.getRecordsAsValues(null, null, Topics.Fields.MODIFIED + " DESC"),
                FragmentHistoriesItemBinding::inflate, (row, values) -> {
            row.name.setText(values.getAsString(Topics.Fields.NAME));
            row.time.setText(format.format(values.getAsLong(Topics.Fields.MODIFIED)));
            row.getRoot().setOnClickListener(v -> {
                Bundle args = new Bundle();
                // The existing topic is passed as id, unlike the commandID key that
                // CommandsFragment passes from a command.
                args.putLong("id", values.getAsLong(Topics.Fields.ID));
                navigate(R.id.TopicFragment, args);
            });
        }));
    }

    /**
     * Credits of the DailyTokens rows whose day key is at least lFrom and before lTo.
     */
    public static double getCreditsUsed(long lFrom, long lTo) {
        // Sums CREDITS over the half-open range; with no matching rows the result is 0.
        double credits = 0;
        for (ContentValues values : App.DB.DailyTokens.getRecordsAsValues(DailyTokens.Fields.DATE + ">=? AND " + DailyTokens.Fields.DATE + "<?",
                new String[] {Long.toString(lFrom), Long.toString(lTo)}, null))
            credits += values.getAsDouble(DailyTokens.Fields.CREDITS);
        return credits;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
