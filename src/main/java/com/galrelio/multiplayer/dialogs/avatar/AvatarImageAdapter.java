/*
 * Feeds a GridView with the bundled avatars, one ImageView per entry of AvatarManager's local id
 * array, reusing recycled cells. The cell at playerAvatarPos gets the border drawable and is
 * recorded in the static playerAvatar list. Any reused cell that now shows a different avatar
 * loses the border and leaves the list. Callers set playerAvatarPos before the grid draws, and can
 * read the list to reach the highlighted view.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.buracoitaliano.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled avatars as square cells of the given size and padding. The cell at the player's
 * avatar position gets the border, and its view is kept in the shared highlighted list.
 */
public class AvatarImageAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every adapter instance and keeps its views after an adapter is
     * gone.
     */
    private static final List<View> playerAvatar = new ArrayList<>();

    private final Context context;
    private final int cellSize;
    private final int padding;
    /**
     * -1 marks no cell as the player's, since no position equals it.
     */
    private int playerAvatarPos = -1;

    public AvatarImageAdapter(Context context, int cellSize, int padding) {
        this.context = context;
        this.cellSize = cellSize;
        this.padding = padding;
    }

    public static List<View> getPlayerAvatar() {
        return playerAvatar;
    }

    public int getPlayerAvatarPos() {
        return playerAvatarPos;
    }

    public void setPlayerAvatarPos(int playerAvatarPos) {
        this.playerAvatarPos = playerAvatarPos;
    }

    @Override
    public int getCount() {
        // The count and the items both read the same array, so a position always maps to the same
        // avatar.
        return AvatarManager.INSTANCE.getLocalAvatarIdArray().length;
    }

    @Override
    public Object getItem(int position) {
        return AvatarManager.INSTANCE.getLocalAvatarIdArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled ImageView already has its size, scale and padding, so only the image and the
        // border are set on it.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageResource(AvatarManager.INSTANCE.getAvatarIdFromArrayPosition(position));
        if (position == playerAvatarPos) {
            imageView.setBackgroundResource(R.drawable.image_border);
            // Checked so that a cell redrawn at the same position is not listed twice.
            if (!playerAvatar.contains(imageView)) {
                playerAvatar.add(imageView);
            }
        } else {
            imageView.setBackground(null);
            // A recycled view that held the highlight must drop both the border and its list
            // entry; otherwise the list would point at a cell showing another avatar.
            playerAvatar.remove(imageView);
        }
        return imageView;
    }
}
