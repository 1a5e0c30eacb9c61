/*
 * Stand-in for the feedback SDK's conversation: a small local replacement. Replies are kept in
 * memory until sync(), which appends them to the SharedPreferences file "feedback", key "replies",
 * holding a JSON array (string) of every reply so far, and then clears the pending list.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {

    /** Told once a sync has stored the pending replies. */
    public interface SyncListener {
        /**
         * @param synced the replies this sync stored, in the order they were added
         * @param saved whether the preferences were written
         */
        void onSynced(List<String> synced, boolean saved);
    }

    static final String PREFS_NAME = "feedback";
    static final String KEY_REPLIES = "replies";

    private final Context mContext;
    private final List<String> mPending = new ArrayList<String>();

    public Conversation(Context context) {
        mContext = context;
    }

    public synchronized void addUserReply(String reply) {
        if (reply != null) {
            mPending.add(reply);
        }
    }

    public void sync(SyncListener listener) {
        List<String> synced;
        boolean saved;
        synchronized (this) {
            synced = Collections.unmodifiableList(new ArrayList<String>(mPending));
            saved = store(synced);
            if (saved) {
                mPending.clear();
            }
        }
        if (listener != null) {
            listener.onSynced(synced, saved);
        }
    }

    private boolean store(List<String> replies) {
        if (replies.isEmpty()) {
            return true;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        JSONArray all = read(prefs.getString(KEY_REPLIES, null));
        for (String reply : replies) {
            all.put(reply);
        }
        return prefs.edit().putString(KEY_REPLIES, all.toString()).commit();
    }

    private static JSONArray read(String stored) {
        if (stored != null) {
            try {
                return new JSONArray(stored);
            } catch (JSONException e) {
                // A damaged value is started afresh rather than blocking new feedback.
            }
        }
        return new JSONArray();
    }
}
