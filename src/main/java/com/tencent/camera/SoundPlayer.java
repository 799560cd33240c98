/*
 * Plays short sound resources through one shared SoundPool, loading each resource on its first
 * request and replaying the cached sample afterwards; a global silent setting suppresses all
 * playback.
 */
package com.tencent.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tencent.mojime.R;
import com.tencent.zebra.util.GlobalConfig;

import java.util.HashMap;

public class SoundPlayer {
    
    private static final String TAG = "SoundUtil";
    private Context                 context;
    private SoundPool               soundPool;
    private HashMap<Integer, Integer> soundIds;
    private static SoundPlayer instance = null;
    
    /**
     * Creates the single instance lazily with the application context, so holding it does not keep
     * an activity alive.
     */
    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context.getApplicationContext());
        }
        return instance;
    }
    
    private SoundPlayer(Context ctx) {
        this.context = ctx;
        soundIds = new HashMap<Integer, Integer>();
        // At most three streams play at once, on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // The first request for a resource plays once its sample has finished loading.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) {
                    // Full volume on both sides, priority 0, no loop, normal rate.
                    pool.play(sampleId, 1, 1, 0, 0, 1);
                }
            }
        });
    }
    
    public void playFocusResult(boolean focused) {
        if(focused) {
            playSound(R.raw.focus_success);
        } else {
            playSound(R.raw.focus_failed);
        }
    }
    
    public void release() {
    }
    
    public void playSound(int resId) {
        // A silent code of 1 skips both loading and playing.
        if(GlobalConfig.getSilentCode()==1) return;
        Integer soundId = soundIds.get(new Integer(resId));
        if (soundId == null) {
            try {
                // If load throws, soundId stays null, nothing is cached and the next request tries
                // again.
                soundId = soundPool.load(context, resId, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (soundId == null)
                return;
            soundIds.put(new Integer(resId), soundId);
            // Returns without playing; the load listener plays the sample once loading completes.
            return;
        }
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }
    
}
