// Stand-in for the SlidingMenu library's side menu view, written for this project: a plain side menu with no
// gestures and no animation. attachToActivity moves the activity's content into it; setMenu puts the menu layout
// in a container before (behind) the content; toggle opens or closes it at once, leaving behindOffset px of the
// content visible on the other side.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int behindOffset;
    private boolean open;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(GONE);
        menuFrame.setClickable(true);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (open) {
            place();
        }
    }

    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
        if (open) {
            place();
        }
    }

    public void setFadeDegree(float degree) {
        // no fade in this stand-in
    }

    /** Takes the activity's content view into this menu and puts this menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            contentFrame.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void toggle() {
        open = !open;
        place();
        if (open && openListener != null) {
            openListener.onOpen();
        } else if (!open && closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (open) {
            shiftContent();
        }
    }

    /** Shows the menu beside the visible strip of content, or hides it and puts the content back. */
    private void place() {
        LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuFrame.setLayoutParams(lp);
        menuFrame.setVisibility(open ? VISIBLE : GONE);
        if (open) {
            shiftContent();
        } else {
            contentFrame.setTranslationX(0);
        }
    }

    private void shiftContent() {
        int width = getWidth();
        if (width == 0 && getParent() instanceof View) {
            width = ((View) getParent()).getWidth();
        }
        int shift = Math.max(width - behindOffset, 0);
        contentFrame.setTranslationX(mode == RIGHT ? -shift : shift);
    }
}
