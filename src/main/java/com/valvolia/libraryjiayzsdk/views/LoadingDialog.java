/*
 * Shows a modal loading dialog with a message and a progress view. The constructors only store the
 * text and the cancel flag. onCreate builds the translucent window and looks up the views, after
 * which setPosition drives the progress and dismiss resets it to 0.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.R;

public class LoadingDialog extends Dialog {
    private String  mMessage;//显示的文字
    private TextView tv_loading;
    private ValvoliaProgressView jp_loading;

    // 是否cancelable
    private boolean mCancelable;

    /**
     * Uses the R.style.LoadingDialog theme and makes the dialog non-cancelable.
     */
    public LoadingDialog(Context context, String message, int progress) {
        this(context, R.style.LoadingDialog, message, progress, false);  // 默认 false
    }

    public LoadingDialog(Context context, int theme, String message, int progress, boolean cancelable) {
        super(context, theme);
        this.mMessage = message;
        this.mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_loading);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Window alpha 0.3 makes the whole dialog, content included, mostly see-through; the
        // height is a fixed 300 pixels while the width follows the content.
        attributes.alpha=0.3f;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = 300;
        getWindow().setAttributes(attributes);

        // Dialog applies this flag to Back presses and outside touches, so a non-cancelable dialog
        // closes only through dismiss.
        setCancelable(mCancelable);
        jp_loading=(ValvoliaProgressView) findViewById(R.id.jp_loading);

        jp_loading.setmCurrent(0);
        tv_loading=(TextView) findViewById(R.id.tv_loading);
        tv_loading.setText(mMessage);


    }

    @Override
    public void dismiss() {

        if(jp_loading!=null){
            // Resetting to 0 before closing means a dialog shown again starts from an empty bar
            // instead of the last value.
            jp_loading.setmCurrent(0);
        }

        super.dismiss();
    }

    /**
     * Takes a fraction and scales it by 100, e.g. 0.425 becomes 42 because the cast truncates;
     * call it only after the dialog is shown, as jp_loading is looked up in onCreate.
     */
    public void setPosition(double position){

        jp_loading.setmCurrent((int)(position*100));
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // For Back, the super handler runs only when cancelable; otherwise the short-circuit
        // returns false without calling it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return mCancelable && super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
