/*
 * Supplies a media notification's title, text, large icon, sub text and tap action from the
 * player's current MediaMetadata, as PlayerNotificationManager asks for them. The title prefers
 * displayTitle, then title. The text prefers artist, then albumArtist. The icon is decoded at once
 * from embedded artwork bytes. The tap action is the fixed PendingIntent given to the constructor.
 */
package com.dalronia.carrytreasure.service;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.ui.PlayerNotificationManager;

import unnamed.DescriptionAdapterDefaults;

@UnstableApi
public final class NotificationInfoProvider implements PlayerNotificationManager.MediaDescriptionAdapter {

    @Nullable
    public final PendingIntent contentIntent;

    /**
     * contentIntent may be null, and in that case createCurrentContentIntent returns null for
     * every player.
     */
    public NotificationInfoProvider(@Nullable PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    @Nullable
    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        // Artwork is decoded synchronously from the embedded bytes and the callback is never used.
        // BitmapFactory returns null when the bytes are not a decodable image.
        byte[] imageByteArray = player.getMediaMetadata().artworkData;
        if (imageByteArray == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
    }

    @Nullable
    @Override
    public CharSequence getCurrentContentText(Player player) {
        CharSequence subText = player.getMediaMetadata().artist;
        // TextUtils.isEmpty treats null and "" alike, so an empty artist falls back to
        // albumArtist, which may itself be null.
        if (!TextUtils.isEmpty(subText)) {
            return subText;
        }
        return player.getMediaMetadata().albumArtist;
    }

    @Override
    public CharSequence getCurrentContentTitle(Player player) {
        CharSequence title = player.getMediaMetadata().displayTitle;
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            title = player.getMediaMetadata().title;
            // The title is never null: an empty displayTitle together with a null title gives "".
            return title == null ? "" : title;
        }
    }

    @Nullable
    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        return contentIntent;
    }

    @Override
    public CharSequence getCurrentSubText(Player player) {
        return DescriptionAdapterDefaults.getCurrentSubText(this, player);
    }
}
