/*
 * Stand-in for the Facebook SDK 3 Request (sign-in service, not rebuilt here).
 * /me answers the account of the setting facebook.user ("id|name|e-mail"), /me/friends the
 * friends of the setting facebook.friends ("id|name|e-mail,id|name|e-mail"). Callbacks run on
 * the main thread, as the SDK's do.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    /**
     * The parameters are dropped in this stub. The SDK sends them with the request, so any fields
     * asked for here have no effect.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * This stub returns nothing, whereas the SDK's executeAsync returns the RequestAsyncTask it
     * starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean open = session != null && session.getState().isOpened();
                Response response = new Response(open ? null : new FacebookException("Session is not open"));
                if (userCallback != null) {
                    List<GraphUser> me = parse(System.getProperty("facebook.user", ""));
                    userCallback.onCompleted(open && !me.isEmpty() ? me.get(0) : null, response);
                } else {
                    listCallback.onCompleted(open ? parse(System.getProperty("facebook.friends", "")) : null, response);
                }
            }
        });
    }

    private static List<GraphUser> parse(String accounts) {
        List<GraphUser> users = new ArrayList<GraphUser>();
        for (String account : accounts.split(",")) {
            if (account.trim().isEmpty()) {
                continue;
            }
            String[] parts = account.trim().split("\\|");
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", parts[0]);
            map.put("name", parts.length > 1 ? parts[1] : parts[0]);
            if (parts.length > 2) {
                map.put("email", parts[2]);
            }
            users.add(new GraphUser() {
                public String getId() {
                    return (String) map.get("id");
                }

                public String getName() {
                    return (String) map.get("name");
                }

                public Map<String, Object> asMap() {
                    return map;
                }
            });
        }
        return users;
    }
}
