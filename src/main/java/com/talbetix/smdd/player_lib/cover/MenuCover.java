/*
 * Menu overlay for the player that offers download, share, a collection toggle and a note editor.
 * It appears whenever the receiver group updates "menu_show", which also requests a pause, and
 * most taps hide it again and request a resume. Group values "collection_state" and
 * "trailer_video" change the collection icon and hide the note and collection items. The group
 * listener is registered on attach and removed on detach. Views are looked up in onReceiverBind,
 * so binding must come before any click or group update that touches them.
 */
package com.talbetix.smdd.player_lib.cover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.smdd.player_lib.R;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;

public class MenuCover extends BaseCover {
    private RelativeLayout mMenuLayout;
    private LinearLayout mDownloadLayout,mShareLayout,mCollectionLayout,mNoteLayout,mNoteEditLayout,mMenuItemLayout;
    private EditText mNoteEditText;
    private TextView mSaveNote,mCancel;
    private ImageView mCollectionState;
    /**
     * Last value received through "collection_state". A click sends its negation but does not
     * change it, so the icon only changes when the group sends a new value back.
     */
    private boolean bCollection = false;

    public MenuCover(Context context) {
        super(context);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        getGroupValue().registerOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Leaving the menu layout hidden means a later attach starts with it closed. This relies
        // on onReceiverBind having set mMenuLayout.
        mMenuLayout.setVisibility(View.GONE);
        getGroupValue().unregisterOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();

        // Each field read by the click listener and the setters below is assigned here and nowhere
        // else.
        mDownloadLayout = findViewById(R.id.download_layout);
        mShareLayout = findViewById(R.id.share_layout);
        mCollectionLayout = findViewById(R.id.collection_layout);
        mCollectionState = findViewById(R.id.collection_state);
        mNoteLayout = findViewById(R.id.note_layout);
        mMenuLayout = findViewById(R.id.menu_layout);
        //edit note layout
        mNoteEditLayout = findViewById(R.id.note_edit_layout);
        mMenuItemLayout = findViewById(R.id.menu_item_layout);
        mNoteEditText = findViewById(R.id.note_edit_text);
        mSaveNote = findViewById(R.id.save_note);
        mCancel = findViewById(R.id.cancel);
        mDownloadLayout.setOnClickListener(mOnClickListener);
        mShareLayout.setOnClickListener(mOnClickListener);
        mNoteLayout.setOnClickListener(mOnClickListener);
        mCollectionLayout.setOnClickListener(mOnClickListener);
        // The background also gets the listener. A tap on it matches none of the id checks and
        // falls through to setMenuShowState(false), which dismisses the menu and requests a
        // resume.
        mMenuLayout.setOnClickListener(mOnClickListener);
        mSaveNote.setOnClickListener(mOnClickListener);
        mCancel.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The checks are separate ifs rather than else-if. Every branch except the note entry
            // falls through to hide the menu.
            if (v.getId() == R.id.collection_layout){
                Bundle bundle = new Bundle();
                // For example, if bCollection is false, this sends "collection" = true with event
                // -210.
                bundle.putBoolean("collection",!bCollection);
                notifyReceiverEvent(-210, bundle);
            }
            if (v.getId() == R.id.share_layout){
                notifyReceiverEvent(-212, null);
            }
            if (v.getId() == R.id.download_layout){
                notifyReceiverEvent(-211, null);
            }
            if (v.getId() == R.id.note_layout){
                mMenuItemLayout.setVisibility(View.GONE);
                mNoteEditLayout.setVisibility(View.VISIBLE);
                // Returning early keeps the menu visible and playback paused while a note is being
                // typed.
                return;
            }
            if (v.getId() == R.id.save_note){
                Bundle bundle = new Bundle();
                // The text is trimmed but sent even when empty.
                bundle.putString("add_note",mNoteEditText.getText().toString().trim());
                notifyReceiverEvent(-213,bundle);
                mNoteEditText.setText("");
                hideInput();
            }
            if (v.getId() == R.id.cancel){
                mNoteEditText.setText("");
                hideInput();
            }
            setMenuShowState(false);
        }
    };

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_menu_cover, null);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public int getCoverLevel() {
        // Uses playerbase's medium level band with offset 1.
        return levelMedium(1);
    }

    /**
     * Showing always resets the menu to the item list, so an unfinished note editor does not
     * reappear, and then requests a pause. Hiding requests a resume whether or not this cover
     * caused the pause.
     */
    private void setMenuShowState(boolean isShow) {
        if (isShow) {
            mMenuItemLayout.setVisibility(View.VISIBLE);
            mNoteEditLayout.setVisibility(View.GONE);
            requestPause(null);
        } else {
            requestResume(null);
        }
        setCoverVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private IReceiverGroup.OnGroupValueUpdateListener mOnGroupValueUpdateListener =
            new IReceiverGroup.OnGroupValueUpdateListener() {
                @Override
                public String[] filterKeys() {
                    return new String[]{
                            "menu_show",
                            "trailer_video",
                            "collection_state"
                    };
                }

                @Override
                public void onValueUpdate(String key, Object value) {
                    if (key.equals("menu_show")) {
                        // Any update of this key opens the menu, and its value is ignored.
                        setMenuShowState(true);
                    }
                    if (key.equals("collection_state")) {
                        // The value must be a non-null Boolean, because it is unboxed into a
                        // boolean.
                        setCollectionState((Boolean)value);
                    }
                    if (key.equals("trailer_video")) {
                        setTrailerVideoState((Boolean)value);
                    }
                }
            };

    private void setTrailerVideoState(boolean bTrailer) {
        // A trailer hides the note and collection items but keeps download and share.
        mNoteLayout.setVisibility(bTrailer?View.GONE:View.VISIBLE);
        mCollectionLayout.setVisibility(bTrailer?View.GONE:View.VISIBLE);

    }

    private void setCollectionState(boolean bCollection) {
        this.bCollection = bCollection;
        mCollectionState.setImageResource(bCollection?R.mipmap.collection_icon:R.mipmap.uncollection_icon);
    }

    protected void hideInput() {
        InputMethodManager ipmgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Casts the context to Activity, so this cover must be built with an Activity context. If
        // peekDecorView returns null because no decor view exists yet, nothing is hidden.
        View view = ((Activity)getContext()).getWindow().peekDecorView();
        if(view != null) {
            ipmgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
