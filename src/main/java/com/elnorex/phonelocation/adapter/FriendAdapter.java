/*
 * Shows the friend list in a RecyclerView, one row per UserVO, from the adapter's own copy of the
 * list it is given. A tap reports only the row's current position, so the listener looks the user
 * up through getItems().
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list: remark and number a row; a tap goes to the listener.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private List<UserVO> items = new ArrayList<>();
    /**
     * May stay null; taps are then ignored.
     */
    private OnFriendClickListener listener;

    public FriendAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnFriendClickListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own copy, so a position from the listener indexes it directly;
     * changing this list without calling setItems leaves the rows stale.
     */
    public List<UserVO> getItems() {
        return items;
    }

    public void setItems(List<UserVO> items) {
        // Copies the list so later changes to the caller's list cannot alter the rows behind
        // RecyclerView's back; null gives an empty list.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserVO user = items.get(position);
        // For example, remark "Work" and user name "user1" show "Work  user1" with two spaces; an
        // empty or null remark shows the user name alone.
        holder.nameView.setText(TextUtils.isEmpty(user.getFriendRemark()) ? user.getUserName()
                : user.getFriendRemark() + "  " + user.getUserName());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Reads the position at tap time instead of capturing position, because the row
                // may have moved since it was bound; right after notifyDataSetChanged this can be
                // RecyclerView.NO_POSITION (-1).
                listener.onFriendClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Called with the tapped row's position.
     */
    public interface OnFriendClickListener {
        void onFriendClick(int position);
    }
}
