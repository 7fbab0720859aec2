/*
 * Turns raw touch events on one shared view into start-turning and stop-turning calls on a level's
 * two boards. Each finger that lands inside one of four on-screen areas is matched to that area.
 * The first tracked finger is stored in firstPressed and firstId, and a second finger in
 * secondPressed and secondId, and these four fields carry state from one event to the next. A
 * second finger in the same row as the first is ignored. Lifting one finger stops only its row's
 * board, and lifting the last finger stops both boards and clears all tracking.
 */
package com.obbevel.ballance;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbevel.ballance.levels.LevelX;
import com.obbevel.common.vibro.VibroManager;

import java.util.ArrayList;

/**
 * Maps up to two touch pointers onto four control areas: b11 and b12 form the top row, which
 * drives updateLeft/updateRight and stopTurn with DOSKA_POSITION_1, and b21 and b22 form the
 * bottom row, which does the same with DOSKA_POSITION_2.
 */
public class MultiTouchHandler {
    /**
     * The tracked area views, null when no finger holds that slot.
     */
    private View firstPressed = null;
    private View secondPressed = null;
    /**
     * Pointer ids taken from getPointerId, where -1 means the slot is empty.
     */
    private int firstId = -1;
    private int secondId = -1;
    private LevelX level;
    private Activity activity;

    MultiTouchHandler(LevelX level, Activity activity) {
        this.level = level;
        this.activity = activity;
    }

    public void initMultiTouch(View commonView) {
        commonView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits from getAction, so POINTER_DOWN and
                // POINTER_UP match whichever finger caused them.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        debugAction("first down");
                        resolveButton(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        debugAction("second down");
                        resolveButton2(event);
                        // After the new finger is handled, the action for the first tracked area
                        // is applied again (or for the second if the first is null), so that board
                        // gets another update call.
                        stillPressedOne();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        debugAction("prelast up");
                        determineUnpressedButton(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        debugAction("last up");
                        // The last finger is up, so both boards are stopped whatever was tracked,
                        // and every slot is reset so the next ACTION_DOWN starts from a clean
                        // state.
                        stopActionsForEveryButton();
                        firstPressed = null;
                        secondPressed = null;
                        firstId = -1;
                        secondId = -1;
                        break;
                }
                // Returning true consumes the event, which Android needs on ACTION_DOWN before it
                // delivers the rest of the gesture to this listener.
                return true;

            }
        });
    }

    private void stillPressedOne() {
        // If neither slot is set, doActionForPressedButton receives null and does nothing.
        View pressed = firstPressed != null ? firstPressed : secondPressed;
        doActionForPressedButton(pressed);
    }

    private void determineUnpressedButton(MotionEvent event) {
        // The lifted finger's action index is compared with the stored firstId, and any mismatch
        // counts as releasing the second slot. For example, with firstId 0, lifting index 0
        // releases the first slot and lifting index 1 releases the second.
        int index = event.getActionIndex();
        if (index != firstId) {
            debugAction("                   second released");
            releaseSecondButton();
        } else {
            debugAction("                   first released");
            releaseFirstButton();
        }
    }

    private void releaseFirstButton() {
        // An empty slot makes release a no-op, so a finger that landed outside all four areas
        // lifts without stopping anything.
        if (firstPressed != null) {
            undoActionForPressedButton(firstPressed);
            firstPressed = null;
            firstId = -1;
        }
    }

    private void releaseSecondButton() {
        if (secondPressed != null) {
            undoActionForPressedButton(secondPressed);
            secondPressed = null;
            secondId = -1;
        }
    }

    private void stopActionsForEveryButton() {
        level.stopTurn(LevelX.DOSKA_POSITION_1);//first left
        level.stopTurn(LevelX.DOSKA_POSITION_1);//first right
        level.stopTurn(LevelX.DOSKA_POSITION_2);//second left
        level.stopTurn(LevelX.DOSKA_POSITION_2);//second right
    }

    private void resolveButton(MotionEvent event) {
        // A touch outside every area leaves the state unchanged and gives no vibration.
        View view = findPressedButton(event, event.getActionIndex());
        if (view != null) {
            firstPressed = view;
            firstId = event.getPointerId(event.getActionIndex());
            VibroManager.getInstance().vibrate();
            doActionForPressedButton(view);
        }
    }

    private void resolveButton2(MotionEvent event) {
        View view = findPressedButton(event, event.getActionIndex());
        if (view != null) {
            // When the second slot is already taken, the new finger is handled as a first press
            // instead, which overwrites firstPressed and firstId.
            if (secondPressed != null) {
                resolveButton(event);
            } else {
                // A second finger is accepted only in the other row. If firstPressed is null,
                // neither list contains it, so the press is accepted.
                if (!isOppositeButtons(firstPressed, view)) {
                    secondPressed = view;
                    secondId = event.getPointerId(event.getActionIndex());
                    VibroManager.getInstance().vibrate();
                    doActionForPressedButton(view);
                }
            }
        }
    }

    /**
     * Returns true when both views sit in the same row, meaning both are in b11/b12 or both are in
     * b21/b22. The area views are looked up again with findViewById on every call.
     */
    private boolean isOppositeButtons(View button1, View button2) {
        RelativeLayout b11 = ((RelativeLayout) activity.findViewById(R.id.b11));
        RelativeLayout b12 = ((RelativeLayout) activity.findViewById(R.id.b12));
        RelativeLayout b21 = ((RelativeLayout) activity.findViewById(R.id.b21));
        RelativeLayout b22 = ((RelativeLayout) activity.findViewById(R.id.b22));
        ArrayList<RelativeLayout> topButtons = new ArrayList<RelativeLayout>();
        topButtons.add(b11);
        topButtons.add(b12);
        ArrayList<RelativeLayout> botButtons = new ArrayList<RelativeLayout>();
        botButtons.add(b21);
        botButtons.add(b22);
        return (botButtons.contains(button1) && botButtons.contains(button2)) ||
                (topButtons.contains(button1) && topButtons.contains(button2));
    }

    private void debugAction(String message) {
    }

    /**
     * The left column (b11, b21) calls updateLeft and the right column (b12, b22) calls
     * updateRight, each on its row's board. Any other id is ignored.
     */
    private void doActionForPressedButton(View pressedButton) {
        if (pressedButton != null) {
            switch (pressedButton.getId()) {
                case R.id.b11:
                    Log.w("screen touched", "top left");
                    level.updateLeft(LevelX.DOSKA_POSITION_1);
                    break;
                case R.id.b12:
                    Log.w("screen touched", "top right");
                    level.updateRight(LevelX.DOSKA_POSITION_1);
                    break;
                case R.id.b21:
                    Log.w("screen touched", "bottom left");
                    level.updateLeft(LevelX.DOSKA_POSITION_2);
                    break;
                case R.id.b22:
                    Log.w("screen touched", "bottom right");
                    level.updateRight(LevelX.DOSKA_POSITION_2);
                    break;
            }
        }
    }

    /**
     * Both areas in a row stop the same board, so the direction that was held does not matter on
     * release.
     */
    private void undoActionForPressedButton(View unpressedButton) {
        switch (unpressedButton.getId()) {
            case R.id.b11:
                level.stopTurn(LevelX.DOSKA_POSITION_1);
                break;
            case R.id.b12:
                level.stopTurn(LevelX.DOSKA_POSITION_1);
                break;
            case R.id.b21:
                level.stopTurn(LevelX.DOSKA_POSITION_2);
                break;
            case R.id.b22:
                level.stopTurn(LevelX.DOSKA_POSITION_2);
                break;
        }
    }

    /**
     * Checks the areas in the order b11, b12, b21, b22 and returns the first whose on-screen
     * bounds contain the pointer's getX/getY at the given index, or null if none does.
     */
    private View findPressedButton(MotionEvent event, int number) {
        RelativeLayout b11 = ((RelativeLayout) activity.findViewById(R.id.b11));
        RelativeLayout b12 = ((RelativeLayout) activity.findViewById(R.id.b12));
        RelativeLayout b21 = ((RelativeLayout) activity.findViewById(R.id.b21));
        RelativeLayout b22 = ((RelativeLayout) activity.findViewById(R.id.b22));
        RelativeLayout[] buttons = new RelativeLayout[]{b11, b12, b21, b22};
        RelativeLayout button = null;
        float x = event.getX(number);
        float y = event.getY(number);
        for (RelativeLayout b : buttons) {
            if (isPointInsideView(x, y, b)) {
                button = b;
                break;
            }
        }
        return button;
    }

    private boolean isPointInsideView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // The bounds are strict, so edges count as outside. For example, a view at screen x 100
        // with width 50 rejects x 100 and x 150 but accepts 100.5.
        return x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight());
    }
}
