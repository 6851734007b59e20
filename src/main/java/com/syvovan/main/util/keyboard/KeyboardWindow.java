/*
 * Detects soft keyboard show, hide and height changes with a zero-width, full-height transparent
 * popup that resizes with the input method, comparing its visible frame bottom against the largest
 * bottom seen so far. The constructor builds the window and registers a global layout listener;
 * show attaches the popup to an activity's decor view, and later layout passes drive the listener.
 * State moves between shown and hidden through isShowKeyBoard, and events go to the public
 * callback field, which may stay null.
 */
package com.syvovan.main.util.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardWindow extends PopupWindow {

     public interface Callback{
        //键盘高度改变
        void keyboardHeightChange(int oldKeyBoardHeight,int newKeyBoardHeight);

        //键盘是否显示
        void keyboardStatusChange(boolean isShow,int keyboardHeight);
     }

    private View view;

    public KeyboardWindow(Context context) {
        super(context);

        // Zero width with full height lets the window follow vertical resizing without taking up
        // visible width.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //获取软键盘状态

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Resize mode plus INPUT_METHOD_NEEDED make this window shrink when the keyboard opens,
        // and that shrink is what the listener measures.
        setInputMethodMode(INPUT_METHOD_NEEDED);

        view = new View(context);
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(viewParams);

        setContentView(view);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Screen height is read once, here; a quarter of it is the threshold for treating a shrink
        // as a keyboard.
        screenHeight = wm.getDefaultDisplay().getHeight();

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                System.out.println("------------view:" + view.getMeasuredHeight());

                Rect rect = new Rect();
                getContentView().getWindowVisibleDisplayFrame(rect);
                System.out.println("-------rect:" + rect.toString());

                // maxHeight starts at 0 and never decreases, so the first layout sets it and it
                // then serves as the keyboard-closed baseline.
                if (rect.bottom > maxHeight){
                    maxHeight = rect.bottom;
                }

                //显示的键盘的height
                int keyboardHeight = maxHeight - rect.bottom;

                // Example: screenHeight 2000 gives a threshold of 500; maxHeight 2000 with
                // rect.bottom 1200 gives 800, counted as shown, while rect.bottom 1900 gives 100,
                // counted as hidden.
                if (keyboardHeight > (screenHeight / 4)) {

                    if (isShowKeyBoard){

                        // While already shown, only a different height is reported, with the old
                        // value passed before lastKeyBoardHeight is overwritten.
                        if (lastKeyBoardHeight != keyboardHeight) {

                            if (callback != null) {

                                callback.keyboardHeightChange(lastKeyBoardHeight,keyboardHeight);
                            }
                            lastKeyBoardHeight = keyboardHeight;
                            System.out.println("----------keyboard height change");
                        }
                    }
                    else {

                        // The height is stored before the callback, since the callback is passed
                        // lastKeyBoardHeight.
                        lastKeyBoardHeight = keyboardHeight;
                        isShowKeyBoard = true;

                        System.out.println("--------------show key board----height:" + keyboardHeight);
                        if (callback != null) {
                            callback.keyboardStatusChange(true, lastKeyBoardHeight);
                        }
                    }
                }
                else {   //隐藏键盘了
                    // Hide is reported once per shown period, with the last height seen while
                    // shown; later layouts below the threshold do nothing.
                    if (isShowKeyBoard) {

                        System.out.println("----------hide key board");

                        if (callback != null) {
                            callback.keyboardStatusChange(false, lastKeyBoardHeight);
                        }
                        isShowKeyBoard = false;
                    }
                }
            }
        });
    }

    public Callback callback;

    private int maxHeight;//最大height
    private int screenHeight;
    private boolean isShowKeyBoard = false; //显示键盘
    private int lastKeyBoardHeight = 0; //上一个keyboard的高度


    /**
     * Places the popup at the top-left, offset 0,0, of the activity's decor view, after which
     * layout passes start reaching the listener.
     */
    public void show(Activity activity){

        showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT|Gravity.TOP,0,0);;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
}
