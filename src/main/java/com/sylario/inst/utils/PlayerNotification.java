/*
 * Shows one ongoing media-style notification with previous, play/pause and next buttons for the
 * current track. Each startNewNotification call releases the prior MediaSession, builds a new one
 * carrying the title and artwork, and posts under the fixed NOTIFICATION_ID so the earlier
 * notification is replaced. Each button sends a RECEIVER_SERVICE broadcast whose
 * NOTIFICATION_EXTRA value names the pressed button, built by retreivePlaybackAction from codes 1,
 * 2 and 3. The constructor fetches the notification manager once for all later calls.
 */
package com.sylario.inst.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Build;

import com.sylario.inst.R;

/**
 * Notification to display controls to control the playback using the notification bar
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PlayerNotification extends Notification {

    public static final String RECEIVER_SERVICE = "action_player";
    public static final String APP_EXTRA = "appExtra";
    public static final String NOTIFICATION_EXTRA = "myNotification";
    public static final String NEXT_BUTTON_EXTRA = "nextButton";
    public static final String BACK_BUTTON_EXTRA = "backButton";
    public static final String PAUSE_BUTTON_EXTRA = "pauseButton";
    public static final int NOTIFICATION_ID = 213312;
    NotificationManager mNotificationManager;
    Context mContext;
    /**
     * Null until the first startNewNotification call, then released and replaced on each later
     * call.
     */
    MediaSession mMediaSession;

    public PlayerNotification(Context mContext) {
        this.mContext = mContext;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Create a new notification when the music starts playing
     * Removes the last one and releases its media session
     */
    public void startNewNotification(String title, Bitmap image, boolean isPause) {
        // Releasing before re-creating keeps only one session alive across repeated calls.
        if (mMediaSession != null) {
            mMediaSession.release();
        }
        mMediaSession = new MediaSession(mContext, "debug tag");
        MediaMetadata metadata = new MediaMetadata.Builder()
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, image)
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .build();
        mMediaSession.setMetadata(metadata);
        mMediaSession.setActive(true);
        mMediaSession.setCallback(new MediaSession.Callback() {

        });
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Indices 0, 1 and 2 follow the order the actions are added below: previous, play/pause,
        // next.
        Notification.MediaStyle style = new Notification.MediaStyle()
                .setMediaSession(mMediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2);
        int resource_id;
        // True means playback is paused, so the middle button shows the play icon; otherwise it
        // shows pause.
        if (isPause) {
            resource_id = R.drawable.ic_play;
        } else {
            resource_id = R.drawable.ic_pause;
        }
        Notification noti = new Notification.Builder(mContext)
                .setShowWhen(false)
                .setOngoing(true)
                .setStyle(style)
                .setColor(mContext.getResources().getColor(R.color.colorPrimaryDark))
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(title)
                .addAction(R.drawable.ic_back, "prev", retreivePlaybackAction(3))
                .addAction(resource_id, "pause", retreivePlaybackAction(1))
                .addAction(R.drawable.ic_next, "next", retreivePlaybackAction(2))
                .build();
        // Reusing the same ID replaces the notification already shown instead of adding another.
        mNotificationManager.notify(NOTIFICATION_ID, noti);
    }

    /**
     * Create a playback action to handle the click from user
     */
    private PendingIntent retreivePlaybackAction(int which) {
        Intent action;
        // Code 1 is play/pause, 2 is next and 3 is previous; the request codes 1, 2 and 0 differ
        // so the three PendingIntents stay separate even though their intents share one action.
        switch (which) {
            case 1:
                // Play and pause
                action = new Intent(RECEIVER_SERVICE);
                action.putExtra(NOTIFICATION_EXTRA, PAUSE_BUTTON_EXTRA);
                return PendingIntent.getBroadcast(mContext, 1, action, 0);
            case 2:
                // Skip tracks
                action = new Intent(RECEIVER_SERVICE);
                action.putExtra(NOTIFICATION_EXTRA, NEXT_BUTTON_EXTRA);
                return PendingIntent.getBroadcast(mContext, 2, action, 0);
            case 3:
                // Previous track
                action = new Intent(RECEIVER_SERVICE);
                action.putExtra(NOTIFICATION_EXTRA, BACK_BUTTON_EXTRA);
                return PendingIntent.getBroadcast(mContext, 0, action, 0);
            default:
                break;
        }
        // Any code other than 1, 2 or 3 reaches here and yields null.
        return null;

    }

}
