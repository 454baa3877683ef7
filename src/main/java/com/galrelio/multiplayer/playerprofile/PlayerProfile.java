/*
 * Holds the signed-in multiplayer player for the whole process, in a single enum instance. A
 * platform login fills the account fields and tokens, the server's "player" data adds the server
 * id and the blocked-until values, and "profile" data refreshes only the name and avatar. The
 * avatar string is either a bundled avatar name or an image URL, and loadProfileImage resolves it
 * in that order. clear resets every field and also wipes the device copy kept by
 * GalrelioPlayerManager, so the two stay in step on logout.
 */
package com.galrelio.multiplayer.playerprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.buracoitaliano.R;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.rest.response.ServerInfo;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.server.model.LoginResponse;
import com.lormeren.buracoitaliano.model.BuracoItalianoType;

import java.io.InputStream;
import java.net.URL;

/**
 * The signed-in multiplayer player: filled by the login and by the server's "player" and
 * "profile" commands, emptied on logout.
 */
public enum PlayerProfile {
    /**
     * Enum singleton, so every screen reads and writes the same fields; nothing here is
     * synchronized.
     */
    INSTANCE;

    /**
     * True only between loadFromLogin and clear; loadFromPlayerData and loadFromProfile never
     * change it.
     */
    private boolean logged;
    private boolean autoLogin;
    /**
     * Server-side id from the "player" data, separate from platformUserId, which comes only from
     * the login.
     */
    private String id;
    private String platformUserId;
    private String siteAuthToken;
    private String username;
    private String avatar;
    /**
     * Values as received, read together with timeOfReceivedBlockedCommand; clear sets them to 0.
     */
    private long blockedToPlayUntil;
    private long blockedToPlayRankedMatchUntil;
    private long blockedToPlayGameAbandonedUntil;
    private long timeOfReceivedBlockedCommand;
    /**
     * Only set from outside through setGamesInfo; clear drops it.
     */
    private ServerInfo gamesInfo;
    private BuracoItalianoType currentInterruptedGame;

    /** Fills the profile from a platform login and keeps the player for the other screens. */
    public void loadFromLogin(Context context, LoginResponse login) {
        // The tokens come only from the login; the server data loads never overwrite them.
        platformUserId = login.getPlatformUserId();
        siteAuthToken = login.getSiteAuthToken();
        username = login.getUsername();
        avatar = login.getAvatar();
        logged = true;
        // The platform user id becomes the stored player id, so after this
        // GalrelioPlayerManager.isGuestUser is false whenever the login returned an id.
        GalrelioPlayerManager.INSTANCE.savePlayer(context, platformUserId, username, login.getEmail());
    }

    public void loadFromPlayerData(Context context, PlayerData playerData) {
        id = playerData.getId();
        username = playerData.getUsername();
        avatar = playerData.getAvatar();
        blockedToPlayUntil = playerData.getBlockedToPlayUntil();
        blockedToPlayRankedMatchUntil = playerData.getBlockedToPlayRankedMatchUntil();
        blockedToPlayGameAbandonedUntil = playerData.getBlockedToPlayGameAbandonedUntil();
        // Local clock in whole seconds, e.g. 90,500 ms becomes 90; integer division drops the
        // remainder.
        timeOfReceivedBlockedCommand = System.currentTimeMillis() / 1000;
    }

    public void loadFromProfile(Context context, ProfileData profileData) {
        // Only the name and avatar change; the id and blocked values from the last "player" data
        // stay.
        username = profileData.getUsername();
        avatar = profileData.getAvatar();
    }

    /**
     * A bundled avatar picked from the grid comes as avatarName; an uploaded image as avatarUrl.
     */
    public void setImageProfile(Context context, String avatarName, String avatarUrl) {
        // The grid name wins when both are given; when both are null the avatar becomes null and
        // loadProfileImage shows the no-photo image.
        avatar = avatarName != null ? avatarName : avatarUrl;
    }

    /**
     * Shows a bundled avatar from its drawable; any other avatar is downloaded as an image URL,
     * and a missing one shows the no-photo image.
     */
    public void loadProfileImage(Context context, final ImageView imageView) {
        // Copied into a final local so the download thread uses the avatar as it was at the call,
        // even if the field changes meanwhile.
        final String url = avatar;
        // A non-negative id is taken as a bundled avatar; anything else goes on to the URL path.
        int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(url);
        if (resourceId >= 0) {
            imageView.setImageResource(resourceId);
            return;
        }
        // Set before the download starts, so a slow, failed or undecodable download leaves this
        // image in place.
        imageView.setImageResource(R.drawable.avatar_nophoto);
        if (url == null) {
            return;
        }
        // The download runs on its own thread because Android does not allow network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream on success and on failure; any exception,
                // including a malformed URL, lands in the catch.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null when the bytes are not an image, and then nothing
                    // is posted.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // Views may only be changed on the main thread, so the bitmap is handed
                        // over through the view's queue.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // the no-photo image stays
                }
            }
        }).start();
    }

    /** Empties the profile and the kept player. */
    public void clear(Context context) {
        logged = false;
        id = null;
        platformUserId = null;
        siteAuthToken = null;
        username = null;
        avatar = null;
        blockedToPlayUntil = 0;
        blockedToPlayRankedMatchUntil = 0;
        blockedToPlayGameAbandonedUntil = 0;
        timeOfReceivedBlockedCommand = 0;
        gamesInfo = null;
        currentInterruptedGame = null;
        // Also removes the stored player, so isGuestUser turns true again afterwards.
        GalrelioPlayerManager.INSTANCE.clear(context);
    }

    public boolean isLogged() {
        return logged;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getId() {
        return id;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public String getSiteAuthToken() {
        return siteAuthToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBlockedToPlayUntil() {
        return blockedToPlayUntil;
    }

    public long getBlockedToPlayRankedMatchUntil() {
        return blockedToPlayRankedMatchUntil;
    }

    public long getBlockedToPlayGameAbandonedUntil() {
        return blockedToPlayGameAbandonedUntil;
    }

    /** Epoch seconds of the last "player" command, from which the blocked values count. */
    public long getTimeOfReceivedBlockedCommand() {
        return timeOfReceivedBlockedCommand;
    }

    public ServerInfo getGamesInfo() {
        return gamesInfo;
    }

    public void setGamesInfo(ServerInfo gamesInfo) {
        this.gamesInfo = gamesInfo;
    }

    public void setCurrentInterruptedGame(BuracoItalianoType currentInterruptedGame) {
        this.currentInterruptedGame = currentInterruptedGame;
    }
}
