/*
 * Draws one precomputed text page and turns touches into page turns or link clicks on the attached
 * ProtocolDialog. setLayout supplies the page, caches its height and schedules a redraw. setDialog
 * must run before touches arrive, because onTouch reads the dialog's links, content, offset,
 * controller and activity directly. A swipe of 50 pixels or more flips pages; a shorter tap is
 * mapped to a character, shifted into the dialog's full content and matched against its URLSpan
 * ranges, then opened either as another protocol item or through a VIEW intent.
 */
package com.netease.android.cloudgame.protocol.protocol.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import protocol.ui.ProtocolController;
import protocol.ui.config.ProtocolItem;
import protocol.ui.dialog.ProtocolDialog;

public class ProtocolView extends View implements View.OnTouchListener {
    /**
     * Holds the current page's text; while it is null, onDraw draws nothing.
     */
    public StaticLayout layout;
    public ProtocolDialog dialog;

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public StaticLayout getLayout() {
        return layout;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (layout != null) {
            layout.draw(canvas);
        }

        canvas.restore();
    }

    public float touchDownX;
    /**
     * Height of the layout, cached by setLayout; it stays 0 until then, so taps before a layout is
     * set never reach the layout lookup.
     */
    public int layoutHeight;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getRawX();
                break;
            case MotionEvent.ACTION_UP:

                // 翻页
                float xUp = motionEvent.getRawX() - touchDownX;
                // Raw screen coordinates are used, so the swipe distance does not depend on where
                // the view sits. Example: down at 300 and up at 240 gives -60, which is at least
                // 50 and negative, so nextPage runs; up at 340 gives +40, which falls through to
                // tap handling.
                if (Math.abs(xUp) >= 50) {
                    if (xUp > 0) {
                        dialog.prevPage();
                    } else {
                        dialog.nextPage();
                    }
                    return true;
                }

                // 查找touch位置文字
                int charIndex = -1;
                int x = (int)motionEvent.getX();
                int y = (int)motionEvent.getY();
                // Taps below the text are ignored. getOffsetForHorizontal can return the text
                // length past the last character, and that offset is rejected as not a real
                // character.
                if (y < layoutHeight) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    if (off < layout.getText().length()) {
                        charIndex = off;
                    }
                }
                if (charIndex < 0) {
                    return true;
                }

                // 查找touch到的超链接
                if (dialog.links == null || dialog.links.length == 0) {
                    return true;
                }
                // charOffset turns the page-local index into an index within dialog.content, where
                // the spans live; textLength bounds the result.
                charIndex += dialog.charOffset;
                if (charIndex >= dialog.textLength) {
                    return true;
                }
                URLSpan clickedLink = null;
                for (URLSpan link : dialog.links) {
                    int start = dialog.content.getSpanStart(link);
                    int end = dialog.content.getSpanEnd(link);
                    // Both span bounds are compared inclusively, so an index equal to the span end
                    // also matches; the first span in array order wins.
                    if (charIndex >= start && charIndex <= end) {
                        clickedLink = link;
                        break;
                    }
                }
                if (clickedLink == null) {
                    return true;
                }

                // click
                String textUrl = clickedLink.getURL();
                // Only non-empty URLs are trimmed, so a null URL stays null.
                if(!TextUtils.isEmpty(textUrl)){
                    textUrl = textUrl.trim();
                }
                // A URL that matches a configured protocol item closes this dialog and shows that
                // item through the controller with argument 1, launched on a new thread rather
                // than the touch thread.
                boolean protocolUrl = dialog.controller.findItemByUrl(textUrl) != null;
                if (protocolUrl) {
                    dialog.dismissDialog();
                    final ProtocolController controller = dialog.controller;
                    final ProtocolItem item = controller.findItemByUrl(textUrl);
                    if (item == null) {
                        return true;
                    }
                    new Thread(() -> {
                        controller.showDialog(item, 1);
                    }).start();
                    return true;
                }
                try {
                    // Any other URL goes to a VIEW intent that carries this app's package as the
                    // browser application id; an exception from parsing or starting the activity
                    // is dropped, and the touch still counts as handled.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(textUrl));
                    intent.putExtra("com.android.browser.application_id", dialog.activity.getPackageName());
                    dialog.activity.startActivity(intent);
                } catch (Exception e) {
                    // the link cannot be opened; ignore the click
                }
                return true;
            default:
                break;
        }
        // Every event is consumed, whether or not it matched anything.
        return true;
    }

    public void setDialog(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The layout must be non-null because its height is read at once; postInvalidate lets this be
     * called off the UI thread.
     */
    public void setLayout(StaticLayout layout) {
        this.layout = layout;
        this.layoutHeight = layout.getHeight();
        postInvalidate();
    }

}
