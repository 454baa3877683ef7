/*
 * Keeps, for each Facebook friend id, the time that friend was last registered, and treats the
 * friend as unavailable until 12 hours have passed. One enum instance holds the map in memory and
 * saves it as JSON in default shared preferences after every change. initialize must run first,
 * because load and save read the context it stores; it loads saved data and drops expired entries.
 */
package com.galrelio.singleplayer.friendsrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.facebook.FacebookFriend;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public enum FriendTimeoutManager {
    
    INSTANCE;
                                      
    private static final String FRIENDS_TIMEOUT_KEY      = "spSavedFriendsTimeouts";
    /**
     * 1000 × 60 × 60 × 12 = 43,200,000 ms, which is 12 hours.
     */
    private static final Long FRIEND_TIMEOUT_IN_MS     = 1000L * 60 * 60 * 12;

    private static final Gson gson = new GsonBuilder().create();

    /**
     * Starts empty and is replaced as a whole by load whenever saved JSON exists.
     */
    private FriendTimeoutList friendList;
    private Context context;

    private FriendTimeoutManager()
    {
        friendList = new FriendTimeoutList();
    }

    public void initialize(Context context) {
        this.context = context;
        this.load();
        this.updateTimeoutList();
    }

    public void registerFriendNow(FacebookFriend friend)
    {
        // Overwrites any earlier timestamp, so the 12-hour wait restarts. Times are wall-clock
        // System.currentTimeMillis values, which a reboot does not reset.
        friendList.getFriendsTimeout().put(friend.getId(), System.currentTimeMillis());
        this.save();
    }

    public void registerFriendListNow(List<FacebookFriend> friendList)
    {
        // Each friend gets its own currentTimeMillis reading, but there is one save for the whole
        // list.
        for (FacebookFriend friend : friendList)
            this.friendList.getFriendsTimeout().put(friend.getId(), System.currentTimeMillis());
         this.save();
    }

    public boolean isFriendAvailable(FacebookFriend friend)
    {
        // Example: a friend registered at time T is unavailable at T+11h; at T+12h the entry is
        // removed and saved, and the friend is available. An id that was never registered is
        // always available.
        Long timeout = friendList.getFriendsTimeout().get(friend.getId());
        if (timeout != null) {
            // se limite ainda não tiver expirado, não pode  usar
            if (!hasExpired(timeout))
                return false;
            else {
                friendList.getFriendsTimeout().remove(friend.getId());
                this.save();
            }
        }
        return true;
    }

    private void load()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonFriendList = sharedPreferences.getString(FRIENDS_TIMEOUT_KEY, null);
        if (jsonFriendList != null)
            friendList = gson.fromJson(jsonFriendList, FriendTimeoutList.class);
    }

    private void save()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // An empty map removes the key instead of storing empty JSON, so a later load keeps the
        // fresh empty list.
        if (friendList.getFriendsTimeout().size() > 0) {
            String jsonFriendList = gson.toJson(friendList, FriendTimeoutList.class);
            editor.putString(FRIENDS_TIMEOUT_KEY, jsonFriendList);
        }
        else
            editor.remove(FRIENDS_TIMEOUT_KEY);

        // commit writes synchronously before returning.
        editor.commit();
    }

    private void updateTimeoutList()
    {
        Iterator<Map.Entry<String, Long>> iterator = friendList.getFriendsTimeout().entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Long> item = iterator.next();
            if (this.hasExpired(item.getValue()))
                iterator.remove();
        }
        this.save();
    }

    private boolean hasExpired(Long timestamp)
    {
        // The check uses >=, so exactly 12 hours counts as expired. If the clock moves back, the
        // difference goes negative and the entry stays unexpired.
        return (System.currentTimeMillis() - timestamp) >= FRIEND_TIMEOUT_IN_MS;
    }

}
