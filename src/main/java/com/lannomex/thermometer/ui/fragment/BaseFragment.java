/*
 * Gives subclasses the host activity, the app's ThermApplication and its temperature DAO, and two
 * alert sound players. onAttach stores the activity, and onCreate depends on that having happened
 * first. onCreate also reapplies the hidden or shown flag that onSaveInstanceState wrote into the
 * bundle. playAlert and stopAlert share the player fields: type 0 uses a looping player and type 1
 * a one-shot player. onDestroyView stops both players, so no alert outlives the fragment's view.
 */
package com.lannomex.thermometer.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.ThermApplication;
import com.lannomex.thermometer.database.TemperatureDao;

public class BaseFragment extends Fragment {

    /**
     * Looping player for type 0. It is non-null from playAlert until stopAlert(0) clears it.
     */
    private MediaPlayer limitPlayer;
    /**
     * One-shot player for type 1. After its sound ends it stays non-null and is no longer playing,
     * which is why playAlert releases it before creating a new one.
     */
    private MediaPlayer disconnectPlayer;

    protected Activity activity;
    protected ThermApplication app;
    protected TemperatureDao database;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the context is an Activity; any other context throws ClassCastException
        // here.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is non-null only when the fragment is being recreated. The flag saved under
        // this key is applied through a transaction, so a fragment that was hidden before
        // recreation is hidden again.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_IS_HIDDEN");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (isHidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }

        // Requires activity to be set by onAttach already, because initApplication reads its
        // application.
        initApplication();
    }

    /**
     * The cast requires the application to be a ThermApplication. The DAO obtained here is what
     * subclasses use through the database field.
     */
    private void initApplication() {
        app = (ThermApplication) activity.getApplication();
        database = app.getDaoSession().getTemperatureDao();
    }

    /**
     * Type 0 loops until stopAlert(0) and type 1 plays once; any other type does nothing. If that
     * type's player is already playing, the call returns without restarting it. Creation or start
     * failures are printed and swallowed, so the caller never sees an exception.
     */
    protected void playAlert(int type) {
        switch (type) {
            case 0:
                if (limitPlayer != null && limitPlayer.isPlaying()) {
                    return;
                }
                try {
                    limitPlayer = MediaPlayer.create(activity, R.raw.limit);
                    limitPlayer.setLooping(true);
                    limitPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                if (disconnectPlayer != null && disconnectPlayer.isPlaying()) {
                    return;
                }
                try {
                    // A finished one-shot player is released before it is replaced.
                    if (disconnectPlayer != null) disconnectPlayer.release();
                    disconnectPlayer = MediaPlayer.create(activity, R.raw.disconnect);
                    disconnectPlayer.setLooping(false);
                    disconnectPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stopping, resetting and releasing, then nulling the field, makes the next playAlert build a
     * fresh player. The call does nothing if the player is already null or the type is not 0 or 1.
     */
    protected void stopAlert(int type) {
        switch (type) {
            case 0:
                if (limitPlayer != null) {
                    try {
                        limitPlayer.stop();
                        limitPlayer.reset();
                        limitPlayer.release();
                        limitPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (disconnectPlayer != null) {
                    try {
                        disconnectPlayer.stop();
                        disconnectPlayer.reset();
                        disconnectPlayer.release();
                        disconnectPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Written under the same key that onCreate reads back when the fragment is recreated.
        state.putBoolean("STATE_IS_HIDDEN", isHidden());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both types are stopped; each call does nothing if that player was never started.
        stopAlert(0);
        stopAlert(1);
    }
}
