/*
 * Fills an AlertDialog the caller built with this library's own layouts. Each public method first
 * calls showLayout, which shows the dialog and swaps its window content. It then finds the title,
 * message or edit box and the two button views in that layout and wires them up. Cancel buttons
 * close the dialog here. In the input dialog the confirm button reports the typed text together
 * with the starting text before closing, so the caller can tell whether it changed.
 */
package com.valvolia.libraryjiayzsdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.R;

/**
 * 通用对话框：提示框（一个或两个按钮）和输入框。
 * The caller passes an AlertDialog made by its Builder; it is shown here and its window gets our layout.
 * The confirm listener of the two prompt dialogs does not cancel the dialog: the callers do that.
 */
public class DialogUtils {

    /**
     * 输入框确认回调：新输入的文字，和打开时的原文字
     */
    public interface onMyClickListener {
        /**
         * text is what the box held when confirmed and oldText is the text passed when the dialog
         * opened, so equal strings mean nothing was edited.
         */
        void onClick(String text, String oldText);
    }

    /**
     * 只有确认按钮的提示框
     */
    public static void showDialogConfigOneButton(Context context, AlertDialog dialog, String title, String message, View.OnClickListener onSure) {
        Window window = showLayout(dialog, R.layout.dialog_config);
        ((TextView) window.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) window.findViewById(R.id.tv_dialog_message)).setText(message);
        // GONE takes the cancel view out of the layout, so onSure is the only button left, and it
        // has to close the dialog itself.
        window.findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
        window.findViewById(R.id.tv_dialog_sure).setOnClickListener(onSure);
    }

    /**
     * 确认/取消提示框，取消只关闭对话框
     */
    public static void showDialogConfig(Context context, final AlertDialog dialog, String title, String message, View.OnClickListener onSure) {
        Window window = showLayout(dialog, R.layout.dialog_config);
        ((TextView) window.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) window.findViewById(R.id.tv_dialog_message)).setText(message);
        window.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tv_dialog_sure).setOnClickListener(onSure);
    }

    /**
     * 输入框：显示 text，确认时回调 onClick(输入的文字, text) 并关闭对话框
     */
    public static void showDialogEdit(Context context, final AlertDialog dialog, String title, final String text, final onMyClickListener listener) {
        Window window = showLayout(dialog, R.layout.dialog_edit);
        // AlertDialog 默认不让窗口获取输入法，EditText 需要清掉这两个标志才能输入
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ((TextView) window.findViewById(R.id.tv_dialog_title)).setText(title);
        // The dialog_edit layout must contain et_dialog_edit, tv_dialog_title and both button ids;
        // otherwise these lookups return null.
        final EditText editText = window.findViewById(R.id.et_dialog_edit);
        editText.setText(text);
        // Puts the cursor after the existing text so typing continues it.
        editText.setSelection(editText.getText().length());
        window.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.findViewById(R.id.tv_dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(editText.getText().toString(), text);
                dialog.cancel();
            }
        });
    }

    /**
     * AlertDialog 要先 show()，之后才能替换窗口内容
     */
    private static Window showLayout(AlertDialog dialog, int layoutId) {
        dialog.show();
        // The window is read after show(), so every view found later comes from the layout set
        // here.
        Window window = dialog.getWindow();
        window.setContentView(layoutId);
        // 布局自带背景，去掉对话框默认背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        return window;
    }
}
