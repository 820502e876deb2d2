/*
 * Lists groups as RecyclerView rows showing each group's name and an unread-count badge, and opens
 * ChatActivity for a group when its row is tapped. Each group is held as a User, whose id and name
 * identify the group in the chat intent. The list is held by reference, so the caller's changes
 * show only after it notifies the adapter.
 */
package com.lorvinia.djim.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.djim.activity.ChatActivity;
import com.lorvinia.model.User;

import java.util.List;

/**
 * 群组适配器
 */

public class GroupListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<User> groupList;

    public GroupListAdapter(Context context, List<User> groupList) {
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder ho = (ViewHolder) holder;
        final User user = groupList.get(position);
        ho.groupName.setText(user.getUserName());

        // The badge is hidden only for the exact string "0"; any other value, including null or an
        // empty string, keeps it visible with that text.
        if ("0".equals(user.getUnreadcount())) {
            ho.unreadCount.setVisibility(View.GONE);
        } else {
            ho.unreadCount.setVisibility(View.VISIBLE);
            ho.unreadCount.setText(user.getUnreadcount());
        }

        // Set again on each bind so a recycled row opens the group it now shows.
        ho.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                // The group's id travels as friendName1 and its name under both receiveName and
                // username.
                intent.putExtra("friendName1", user.getUserId());
                intent.putExtra("receiveName", user.getUserName());
                intent.putExtra("avatarid", user.getAvatarid());
                intent.putExtra("username", user.getUserName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return groupList == null ? 0 : groupList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView groupName;
        private TextView unreadCount;

        public ViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.group_name);
            unreadCount = (TextView) itemView.findViewById(R.id.unread_count);
        }
    }
}
