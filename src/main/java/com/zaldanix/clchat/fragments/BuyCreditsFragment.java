/*
 * Credit shop screen: it shows the credit balance from the general prefs and a list of store
 * products, and tapping a row starts the purchase. Products load once billing is connected, and
 * the balance is redrawn on resume and on each Credits pref change while the screen is resumed.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentBuyCreditsBinding;
import com.zaldanix.clchat.databinding.FragmentBuyCreditsItemBinding;
import com.zaldanix.clchat.helpers.BillingHelper;
import com.zaldanix.clchat.helpers.RowAdapter;
import com.zaldanix.clchat.prefs.GeneralPrefs;

import java.text.NumberFormat;

public class BuyCreditsFragment extends BaseFragment {
    private FragmentBuyCreditsBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBuyCreditsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If billing is not connected yet, loadProducts runs as the callback once the connection
        // is made.
        if (BillingHelper.isStarted())
            loadProducts();
        else
            BillingHelper.startConnection(this::loadProducts);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pref changes are delivered only while resumed, so the balance is read again here to
        // catch changes made in the meantime.
        updateCredits();
    }

    @Override
    protected void onPrefChanged(String key) {
        if (GeneralPrefs.PrefNames.Credits.equals(key))
            updateCredits();
    }

    private void updateCredits() {
        // The balance is cut to a whole number and grouped for the locale, e.g. 1234.7 shows as
        // 1,234 in English.
        binding.textCredits.setText(getString(R.string.credits_balance, NumberFormat.getNumberInstance().format((long) App.Prefs.General.getCredits())));
    }

    /**
     * The store may answer on another thread.
     */
    private void loadProducts() {
        BillingHelper.queryProducts(products -> m_handler.post(() -> {
            // The view may be gone by the time the answer is posted, and a null list leaves the
            // screen without products.
            if (IsAttached && products != null)
                binding.list.setAdapter(new RowAdapter<>(products, FragmentBuyCreditsItemBinding::inflate, (row, product) -> {
                    row.name.setText(product.getName());
                    // The credit count shown comes from BillingHelper by product ID, not from the
                    // store's product data.
                    row.description.setText(getString(R.string.credits_count, NumberFormat.getNumberInstance().format(BillingHelper.getCreditsPerProduct(product.getProductId()))));
                    row.price.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    row.getRoot().setOnClickListener(v -> BillingHelper.purchaseProduct(requireActivity(), product));
                }));
        }));
    }
}
