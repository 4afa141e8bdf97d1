package android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.L;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the ring tone of an outgoing call, looping, until it is released.
 */
public class RingUtil {
    private static final String TAG = "RingUtil";

    /**
     * A prepared looping player for the given sound, or for the raw resource when fileDescriptor is
     * null; null when neither can be played.
     */
    public static MediaPlayer init(Context context, AssetFileDescriptor fileDescriptor, int rawRes) {
        MediaPlayer player;
        if (fileDescriptor == null) {
            player = MediaPlayer.create(context, rawRes);
            if (player == null) {
                return null;
            }
        } else {
            player = new MediaPlayer();
            try {
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                player.prepare();
            } catch (IOException | IllegalStateException e) {
                L.e(TAG, "ring not prepared", e);
                player.release();
                return null;
            }
        }
        player.setLooping(true);
        return player;
    }

    public static void playRing(MediaPlayer player) {
        if (player != null) {
            player.start();
        }
    }

    public static void releaseRingtone(MediaPlayer player) {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }
}
