package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentBuyCreditsBinding;
import com.zaldanix.clchat.databinding.FragmentBuyCreditsItemBinding;
import com.zaldanix.clchat.helpers.BillingHelper;
import com.zaldanix.clchat.prefs.GeneralPrefs;

import java.text.NumberFormat;
import java.util.List;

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
        updateCredits();
    }

    @Override
    protected void onPrefChanged(String key) {
        if (GeneralPrefs.PrefNames.Credits.equals(key))
            updateCredits();
    }

    private void updateCredits() {
        binding.textCredits.setText(getString(R.string.credits_balance, NumberFormat.getNumberInstance().format((long) App.Prefs.General.getCredits())));
    }

    /**
     * The store may answer on another thread.
     */
    private void loadProducts() {
        BillingHelper.queryProducts(products -> m_handler.post(() -> {
            if (IsAttached && products != null)
                binding.list.setAdapter(new ProductAdapter(products));
        }));
    }

    private static class ProductHolder extends RecyclerView.ViewHolder {
        final FragmentBuyCreditsItemBinding Item;

        ProductHolder(FragmentBuyCreditsItemBinding item) {
            super(item.getRoot());
            Item = item;
        }
    }

    private class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {
        private final List<ProductDetails> Products;

        ProductAdapter(List<ProductDetails> products) {
            Products = products;
        }

        @NonNull
        @Override
        public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProductHolder(FragmentBuyCreditsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
            ProductDetails product = Products.get(position);
            holder.Item.name.setText(product.getName());
            holder.Item.description.setText(getString(R.string.credits_count, NumberFormat.getNumberInstance().format(BillingHelper.getCreditsPerProduct(product.getProductId()))));
            holder.Item.price.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
            holder.itemView.setOnClickListener(v -> BillingHelper.purchaseProduct(requireActivity(), product));
        }

        @Override
        public int getItemCount() {
            return Products.size();
        }
    }
}
