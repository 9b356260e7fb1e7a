/*
 * onReceiverBind finds the definition label and attaches one click listener to all five controls;
 * the listener then dispatches on view id. While the cover is attached, a group-value listener
 * keeps the label in step with "select_definition", and the label's current text is what a tap on
 * it sends. The cover reacts to no player, error or receiver events.
 */
package com.talbetix.smdd.player_lib.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbetix.smdd.player_lib.R;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

/**
 * The player's controls: back (-100), fullscreen (-104), the definition label, which shows the
 * "select_definition" group value and sends its text as "definition_quility" (-106), and the
 * buttons that open the menu and speed covers through "menu_show" and "speed_show".
 */
public class ControllerCover extends BaseCover {
    /**
     * Assigned in onReceiverBind. Both listeners read it, so they rely on binding having happened
     * first.
     */
    private TextView mDefinition;

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        mDefinition = findViewById(R.id.cover_player_controller_text_view_definition);
        int[] controls = {R.id.cover_player_controller_back, R.id.cover_player_controller_text_view_definition,
                R.id.cover_player_controller_speed, R.id.cover_player_controller_menu, R.id.cover_player_controller_full_screen};
        for (int id : controls) {
            // Every id must exist in layout_controller_cover, or findViewById returns null and
            // this line throws.
            findViewById(id).setOnClickListener(mOnClickListener);
        }
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        // Registered on attach, as the other covers do.
        getGroupValue().registerOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Mirrors the registration made on attach, so a detached cover stops receiving label
        // updates.
        getGroupValue().unregisterOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_controller_cover, null);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public int getCoverLevel() {
        // Low level, below ErrorCover, which uses levelHigh(1).
        return levelLow(1);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ids are distinct, so at most one of these independent checks matches a click.
            int id = v.getId();
            if (id == R.id.cover_player_controller_back) {
                notifyReceiverEvent(-100, null);
            }
            if (id == R.id.cover_player_controller_text_view_definition) {
                Bundle bundle = new Bundle();
                // Sends the label text as shown: the last "select_definition" value, or the
                // layout's initial text.
                bundle.putString("definition_quility", mDefinition.getText().toString());
                notifyReceiverEvent(-106, bundle);
            }
            if (id == R.id.cover_player_controller_full_screen) {
                notifyReceiverEvent(-104, null);
            }
            if (id == R.id.cover_player_controller_menu) {
                // These two only write true into the group value; nothing here sets them back to
                // false.
                getGroupValue().putBoolean("menu_show", true);
            }
            if (id == R.id.cover_player_controller_speed) {
                getGroupValue().putBoolean("speed_show", true);
            }
        }
    };

    private IReceiverGroup.OnGroupValueUpdateListener mOnGroupValueUpdateListener =
            new IReceiverGroup.OnGroupValueUpdateListener() {
                @Override
                public String[] filterKeys() {
                    // Limits callbacks to this one key.
                    return new String[]{
                            "select_definition"
                    };
                }

                @Override
                public void onValueUpdate(String key, Object value) {
                    if (key.equals("select_definition")) {
                        // The value must be a String, or the cast throws ClassCastException.
                        mDefinition.setText((String) value);
                    }
                }
            };
}
