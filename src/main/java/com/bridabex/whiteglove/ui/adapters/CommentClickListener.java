/*
 * Opens the comment detail screen for a tapped comment icon, using the comment list and start
 * index carried in the clicked view's tag.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.ui.CustomerCommentDetailsActivity;

class CommentClickListener implements View.OnClickListener {

    final CommentsAdapter adapter;

    CommentClickListener(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        // The tag must be a CommentsAdapter.CommentIconTag set by the adapter; any other tag type
        // makes this cast throw ClassCastException.
        CommentsAdapter.CommentIconTag tag = (CommentsAdapter.CommentIconTag) v.getTag();

        Intent i = new Intent(adapter.context, CustomerCommentDetailsActivity.class);
        i.putExtra("start", tag.index);
        ((WhiteGloveApp) adapter.context.getApplicationContext()).setGeofences(tag.comments);
        adapter.context.startActivity(i);
    }
}
