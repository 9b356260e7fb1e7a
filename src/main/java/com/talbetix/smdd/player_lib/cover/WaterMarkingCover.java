/*
 * Watermark overlay that blinks a text label over the player at random spots. Every INTERVAL_TIME
 * ms, the text view is alternately added to and removed from its container. Each time it is added,
 * it gets a random color from three, a random position, and a 30° rotation about its center. The
 * text comes from the group value "water_marking_string", and an "isLandscape" update repositions
 * it. The loop starts on bind and is driven by MHandler, and unbind clears the pending messages.
 */
package com.talbetix.smdd.player_lib.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.smdd.player_lib.R;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

import java.lang.ref.WeakReference;
import java.util.Random;

public class WaterMarkingCover extends BaseCover {
    private static final int LOOP_MARKING = 101;
    private static final int INTERVAL_TIME = 5000;

    private RelativeLayout marking_layout;
    private TextView marking_text_view;
    private Handler handler;
    /**
     * ARGB strings parsed by Color.parseColor. random.nextInt(3) indexes into them, so the array
     * must keep at least three entries.
     */
    private final String[] colors = {"#8827408B","#88EE0000","#88D1D1D1"};
    private String markingString = "";

    Random random = new Random();

    public WaterMarkingCover(Context context) {
        super(context);
    }

    private IReceiverGroup.OnGroupValueUpdateListener mOnGroupValueUpdateListener = new IReceiverGroup.OnGroupValueUpdateListener() {

        @Override

        public String[] filterKeys() {

            return new String[]{

                    "isLandscape",
                    "water_marking_string"

            };

        }


        @Override

        public void onValueUpdate(String key, Object value) {
            if (key.equals("water_marking_string")) {
                // Only stored here. The text shows on the next setMarking call.
                markingString =  (String)value;
            }
            if (key.equals("isLandscape")) {
                // This recolors and repositions even while the text view is out of the layout.
                setMarking();
            }
        }

    };

    @Override

    public View onCreateCoverView(Context context) {
        Log.e("WaterMarkingCover","onCreateCoverView");
        View view = View.inflate(context, R.layout.layout_marking_cover, null);
        marking_layout = view.findViewById(R.id.marking_layout);
        marking_text_view = view.findViewById(R.id.marking_text_view);
        // loopMarking and onReceiverUnBind both use this handler, so the cover view must be
        // created before bind. A no-argument Handler uses the looper of the calling thread.
        handler = new MHandler(this);

        return view;

    }



    @Override

    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }



    @Override

    public void onErrorEvent(int eventCode, Bundle bundle) {
        Log.e("WaterMarkingCover","onErrorEvent");

    }

    @Override

    public void onReceiverEvent(int eventCode, Bundle bundle) {
        Log.e("WaterMarkingCover","onReceiverEvent");

    }



    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        loopMarking();
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // removeCallbacksAndMessages(null) clears every pending message, which ends the loop.
        handler.removeMessages(LOOP_MARKING);
        handler.removeCallbacksAndMessages(null);
    }

    // Toggles the watermark on and off every INTERVAL_TIME ms
    private void loopMarking() {
        // Zero children means the text is currently out, so it is added. Otherwise it is removed.
        // The result is 5 s visible, then 5 s hidden.
        if (marking_layout.getChildCount() == 0) {
            addMarking();
        } else {
            marking_layout.removeAllViews();
        }
        // Each call reschedules itself, so the loop runs until unbind removes the message.
        handler.sendEmptyMessageDelayed(LOOP_MARKING,INTERVAL_TIME);
    }

    private void addMarking() {
        marking_layout.addView(marking_text_view);
        setMarking();
    }

    private void setMarking() {
        marking_text_view.setText(markingString);
        marking_text_view.setTextColor(Color.parseColor(colors[random.nextInt(3)]));
        int parentWidth = marking_layout.getWidth();
        int parentHeight = marking_layout.getHeight();
        int viewWidth = marking_text_view.getWidth();
        int viewHeight = marking_text_view.getHeight();
        // A layout not yet measured, or too small for the text, leaves a range of 1 (offset 0).
        int x = random.nextInt(Math.max(1, parentWidth - viewWidth));
        // The range also subtracts the text width and the offset adds half the width and height,
        // leaving room for the rotated text. For example, with a 1000x600 parent and a 200x40
        // text, x falls in 0..799 and y in 120..479.
        int y = random.nextInt(Math.max(1, parentHeight - viewHeight - viewWidth)) + viewHeight/2 + viewWidth/2;
        marking_text_view.setX(x);
        marking_text_view.setY(y);
        // The pivot is at the center, so the 30° rotation turns the text about its middle.
        marking_text_view.setPivotX(viewWidth/2);
        marking_text_view.setPivotY(viewHeight/2);
        marking_text_view.setRotation(30);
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

    private static class MHandler extends Handler{
        /**
         * A weak reference lets a queued message avoid keeping the cover reachable. If the cover
         * is collected, the message is ignored and the loop stops.
         */
        private WeakReference<WaterMarkingCover> weakReference;
        public MHandler(WaterMarkingCover waterMarkingCover) {
            weakReference = new WeakReference<>(waterMarkingCover);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOOP_MARKING && weakReference.get() != null) {
                weakReference.get().loopMarking();
            }
        }
    }

}
