/*
 * Adapts a list of items to a RecyclerView. onCreateViewHolder inflates a fresh row binding
 * through the supplied Inflater, and onBindViewHolder hands that binding and the item at the
 * position to the Binder. The list is held by reference, and getItemCount reads its size on each
 * call.
 */
package com.zaldanix.clchat.helpers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.List;

/**
 * A RecyclerView adapter showing each item of a list on a row ViewBinding.
 */
public class RowAdapter<B extends ViewBinding, T> extends RecyclerView.Adapter<RowAdapter.Holder<B>> {
    public interface Inflater<B> {
        /**
         * Matches the static inflate method of generated ViewBinding classes, so a reference such
         * as FragmentCommandsItemBinding::inflate fits.
         */
        B inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent);
    }

    public interface Binder<B, T> {
        void bind(B row, T item);
    }

    public static class Holder<B extends ViewBinding> extends RecyclerView.ViewHolder {
        final B Row;

        Holder(B row) {
            super(row.getRoot());
            Row = row;
        }
    }

    private final List<T> Items;
    private final Inflater<B> RowInflater;
    private final Binder<B, T> RowBinder;

    public RowAdapter(List<T> items, Inflater<B> inflater, Binder<B, T> binder) {
        Items = items;
        RowInflater = inflater;
        RowBinder = binder;
    }

    @NonNull
    @Override
    public Holder<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        return new Holder<>(RowInflater.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder<B> holder, int position) {
        // A recycled row is bound again here, so the Binder must set every view and listener it
        // uses.
        RowBinder.bind(holder.Row, Items.get(position));
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }
}
