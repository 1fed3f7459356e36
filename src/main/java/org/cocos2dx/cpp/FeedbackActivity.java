/*
 * Shows the feedback agent's default conversation as a list and lets the user append replies to
 * it. Layouts and ids are found by name at run time through resource. Every sync, the first one at
 * create and one after each send, ends in ReplyAdapter.refresh. That call re-reads the
 * conversation's reply list and redraws it, whether the sync brought developer replies or
 * confirmed sent ones.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback screen: the default conversation's replies, the user's and the developer's each in
 * its own row, and a field to send a new one.
 */
public class FeedbackActivity extends Activity {
    private Conversation mConversation;
    private EditText mContent;
    private final ReplyAdapter mAdapter = new ReplyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resource("activity_feedback", "layout"));
        // Taken once per activity; send, sync and ReplyAdapter.refresh all work on this same
        // conversation object.
        mConversation = new FeedbackAgent(this).getDefaultConversation();
        mContent = (EditText) findViewById(resource("feedback_send_content", "id"));
        ListView list = (ListView) findViewById(resource("feedback_reply_list", "id"));
        list.setAdapter(mAdapter);
        findViewById(resource("feedback_send", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The list shows nothing until this first sync answers, because mReplies starts as an
        // empty list.
        sync();
    }

    /**
     * Adds the typed text as a user reply and syncs. An empty text sends nothing.
     */
    private void send() {
        // Trimmed before the check, so text made only of spaces also counts as empty.
        String text = mContent.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        mConversation.addUserReply(text);
        // Cleared once the reply is added, so a second tap on send with the field still empty
        // sends nothing.
        mContent.setText("");
        sync();
    }

    private void sync() {
        mConversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replies) {
                mAdapter.refresh();
            }

            @Override
            public void onSendUserReply(List<Reply> replies) {
                mAdapter.refresh();
            }
        });
    }

    /**
     * getIdentifier answers 0 when this package has no resource of that name and type.
     */
    private int resource(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private class ReplyAdapter extends BaseAdapter {
        private List<Reply> mReplies = new ArrayList<Reply>();

        void refresh() {
            // Swaps in the conversation's current list as a whole, and the row count and rows
            // follow it after notifyDataSetChanged.
            mReplies = mConversation.getReplyList();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mReplies.size();
        }

        @Override
        public Reply getItem(int position) {
            return mReplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // User rows are type 0 and developer rows type 1. The list therefore only recycles a
            // row into getView from a row of the same sender's layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).fromUser ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Reply reply = getItem(position);
            View row = convertView;
            // Only a new row is inflated. A recycled row already has the matching layout because
            // of getItemViewType, so just its two texts are set below.
            if (row == null) {
                String layout = reply.fromUser ? "feedback_user_reply" : "feedback_dev_reply";
                row = getLayoutInflater().inflate(resource(layout, "layout"), parent, false);
            }
            ((TextView) row.findViewById(resource("fb_reply_content", "id"))).setText(reply.content);
            ((TextView) row.findViewById(resource("fb_reply_date", "id")))
                    .setText(DateFormat.format("yyyy-MM-dd HH:mm", reply.time));
            return row;
        }
    }
}
