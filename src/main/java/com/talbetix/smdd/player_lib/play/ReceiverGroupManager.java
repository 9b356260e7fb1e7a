package com.talbetix.smdd.player_lib.play;

import android.content.Context;

import com.talbetix.smdd.player_lib.cover.ControllerCover;
import com.talbetix.smdd.player_lib.cover.ErrorCover;
import com.talbetix.smdd.player_lib.cover.MenuCover;
import com.talbetix.smdd.player_lib.cover.SpeedCover;
import com.talbetix.smdd.player_lib.cover.WaterMarkingCover;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

/**
 * Builds the covers of one player: watermark, controller, menu, speed and error.
 */
public class ReceiverGroupManager {
    private static final ReceiverGroupManager INSTANCE = new ReceiverGroupManager();

    private ReceiverGroupManager() {
    }

    public static ReceiverGroupManager get() {
        return INSTANCE;
    }

    /**
     * A new group each call; the context must be the Activity (MenuCover hides the soft keyboard through it).
     */
    public ReceiverGroup getReceiverGroup(Context context) {
        ReceiverGroup receiverGroup = new ReceiverGroup();
        receiverGroup.addReceiver("KEY_MARKING_COVER", new WaterMarkingCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("menu_cover", new MenuCover(context));
        receiverGroup.addReceiver("speed_cover", new SpeedCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
