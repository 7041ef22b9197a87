/*
 * Maps a View to one of four int states by testing attachment, then whether it is shown, then its
 * visible rectangle; the first failing test decides.
 */
package com.baidu.mobad.feeds.remote;

import android.graphics.Rect;
import android.view.View;

/**
 * Whether a view is on screen, for ImpressionCheckTask.
 */
class VisibilityChecker {

    static final int ON_SCREEN = 0;
    static final int NOT_ATTACHED = 1;
    static final int NOT_SHOWN = 2;
    static final int NO_VISIBLE_AREA = 3;

    /**
     * ON_SCREEN when the view is attached, shown and has a visible area, else the first reason it
     * is not.
     */
    static int getViewState(View view) {
        // A detached view would also fail the later tests, so this one goes first to report the
        // real cause.
        if (!view.isAttachedToWindow()) {
            return NOT_ATTACHED;
        }
        if (!view.isShown()) {
            return NOT_SHOWN;
        }
        // False when the view is fully clipped or off screen; the rectangle it fills is not used.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return NO_VISIBLE_AREA;
        }
        return ON_SCREEN;
    }
}
