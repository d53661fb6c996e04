/*
 * Lists the purchasable products as checkable rows showing name and price, and keeps one
 * selection. The checked state lives on the ProductVO objects themselves. Selecting clears the old
 * product's flag and sets the new one's, then redraws every row, and getSelected returns the
 * current choice.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP products; a tap selects one.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private List<ProductVO> data = new ArrayList<>();
    /**
     * The product whose checked flag was last set by a tap; null until the first tap or
     * setSelected call.
     */
    private ProductVO selected;

    public ProductAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public ProductVO getSelected() {
        return selected;
    }

    /**
     * Only clears the previous product's flag; it does not check the new one, so a caller outside
     * the tap handler also calls product.setChecked(true) if the row should show as checked.
     */
    public void setSelected(ProductVO product) {
        if (selected != null) {
            selected.setChecked(false);
        }
        selected = product;
    }

    public void setData(List<ProductVO> data) {
        // Keeps the caller's list, not a copy, and leaves selected as it was.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductVO product = data.get(position);
        // For example, name "VIP" and price 30 render "VIP  ¥30"; the price is printed through its
        // own string form.
        holder.nameView.setText(product.getName() + "  ¥" + product.getPrice());
        // Rebinds from the model's flag every time, because a recycled view still holds the
        // previous row's check mark.
        holder.nameView.setChecked(product.isChecked());
        holder.itemView.setOnClickListener(v -> {
            // Order matters: setSelected unchecks the old product before this one is checked, so
            // tapping the selected row again leaves it checked. Redrawing all rows refreshes both
            // the old and the new check mark.
            setSelected(product);
            product.setChecked(true);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            // The item_product layout's root must itself be a CheckedTextView, or this cast
            // throws.
            nameView = (CheckedTextView) itemView;
        }
    }
}
