/*
 * Playback-speed picker offering six fixed rates. Its group listener opens it when "speed_show" is
 * updated. Any click inside it highlights the chosen rate if one was tapped, sends event -108 with
 * the rate under "speed_select", and closes the picker. The listener is registered on attach and
 * removed on detach. The views are bound in onReceiverBind, which must run before any click or
 * show request.
 */
package com.talbetix.smdd.player_lib.cover;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.smdd.player_lib.R;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

public class SpeedCover extends BaseCover {

    private RelativeLayout mSpeedMenuLayout,mCoverLayout;
    private TextView speed_2_0,speed_1_5,speed_1_25,speed_1_0,speed_0_75,speed_0_5;
    private ValueAnimator mSpeedMenuAnimator;

    public SpeedCover(Context context) {
        super(context);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        mSpeedMenuLayout = findViewById(R.id.cover_menu_layout);
        mCoverLayout = findViewById(R.id.cover_layout);
        speed_2_0 = findViewById(R.id.speed_2_0);
        speed_1_5 = findViewById(R.id.speed_1_5);
        speed_1_25 = findViewById(R.id.speed_1_25);
        speed_1_0 = findViewById(R.id.speed_1_0);
        speed_0_75 = findViewById(R.id.speed_0_75);
        speed_0_5 = findViewById(R.id.speed_0_5);
        // The outer and menu layouts share the listener, so a tap outside the buttons also closes
        // the picker. Such a tap still sends -108, but with a bundle that has no "speed_select".
        mCoverLayout.setOnClickListener(mOnClickListener);
        mSpeedMenuLayout.setOnClickListener(mOnClickListener);
        speed_2_0.setOnClickListener(mOnClickListener);
        speed_1_5.setOnClickListener(mOnClickListener);
        speed_1_25.setOnClickListener(mOnClickListener);
        speed_1_0.setOnClickListener(mOnClickListener);
        speed_0_75.setOnClickListener(mOnClickListener);
        speed_0_5.setOnClickListener(mOnClickListener);
    }

    /**
     * Every option is reset to white before the chosen one gets the theme color, so exactly one
     * option stays highlighted. The highlight persists across openings because the views are kept.
     */
    void selectSpeed(TextView textView){
        speed_2_0.setTextColor(getContext().getResources().getColor(R.color.base_white_color));
        speed_1_5.setTextColor(getContext().getResources().getColor(R.color.base_white_color));
        speed_1_25.setTextColor(getContext().getResources().getColor(R.color.base_white_color));
        speed_1_0.setTextColor(getContext().getResources().getColor(R.color.base_white_color));
        speed_0_75.setTextColor(getContext().getResources().getColor(R.color.base_white_color));
        speed_0_5.setTextColor(getContext().getResources().getColor(R.color.base_white_color));
        textView.setTextColor(getContext().getResources().getColor(R.color.base_theme_color));

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        getGroupValue().registerOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        getGroupValue().unregisterOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_speed_cover, null);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public int getCoverLevel() {
        return levelMedium(1);
    }

    private void setSpeedMenuState(boolean isShow) {
        // Both the cover and its inner menu layout are toggled together. The click handler hides
        // both of them directly instead of calling this.
        setCoverVisibility(isShow?View.VISIBLE:View.GONE);
        mSpeedMenuLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids are distinct, so at most one branch below fills the bundle.
            int id = v.getId();
            Bundle bundle = new Bundle();
            if (id == R.id.speed_2_0){
                selectSpeed(speed_2_0);
                bundle.putFloat("speed_select", 2.0f);
            }
            if (id == R.id.speed_1_5){
                selectSpeed(speed_1_5);
                bundle.putFloat("speed_select", 1.5f);
            }
            if (id == R.id.speed_1_25){
                selectSpeed(speed_1_25);
                bundle.putFloat("speed_select", 1.25f);
            }
            if (id == R.id.speed_1_0){
                selectSpeed(speed_1_0);
                bundle.putFloat("speed_select", 1.0f);
            }
            if (id == R.id.speed_0_75){
                selectSpeed(speed_0_75);
                bundle.putFloat("speed_select", 0.75f);
            }
            if (id == R.id.speed_0_5){
                selectSpeed(speed_0_5);
                bundle.putFloat("speed_select", 0.5f);
            }
            // For example, tapping the 1.25 option sends -108 with "speed_select" = 1.25f.
            notifyReceiverEvent(-108, bundle);
            setCoverVisibility(View.GONE);
            mSpeedMenuLayout.setVisibility(View.GONE);
        }
    };

    private IReceiverGroup.OnGroupValueUpdateListener mOnGroupValueUpdateListener =
            new IReceiverGroup.OnGroupValueUpdateListener() {
                @Override
                public String[] filterKeys() {
                    return new String[]{
                            "speed_show"
                    };
                }

                @Override
                public void onValueUpdate(String key, Object value) {
                    if (key.equals("speed_show")) {
                        // Only opens the picker, and the value is ignored. Closing happens through
                        // the click handler.
                        setSpeedMenuState(true);
                    }
                }
            };

    private void cancelMenuAnimation() {
        // Cancelling first and then removing the listeners keeps the cancelled animator from
        // calling back into this cover.
        if (mSpeedMenuAnimator != null) {
            mSpeedMenuAnimator.cancel();
            mSpeedMenuAnimator.removeAllListeners();
            mSpeedMenuAnimator.removeAllUpdateListeners();
        }
    }

}
