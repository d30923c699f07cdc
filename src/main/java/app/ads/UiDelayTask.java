/*
 * A Timer fires this task on the Timer's thread, so it moves onto the activity's UI thread. There
 * it starts AdManager with the given JSON unless the activity is finishing, then calls
 * RewardManager.saveRewardState with zero values and false in either case.
 */
package app.ads;

import brivelin.app.lee.MainActivity;

import java.util.TimerTask;

import org.json.JSONObject;

public class UiDelayTask extends TimerTask {
    public final MainActivity activity;
    public final JSONObject data;

    public UiDelayTask(MainActivity activity,JSONObject data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( !activity.isFinishing()) {
                    AdManager.init(activity, data);
                }
                RewardManager.saveRewardState(activity, 0, 0L, false);
            }
        });
    }
}
