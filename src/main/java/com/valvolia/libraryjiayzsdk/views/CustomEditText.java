/*
 * Compound view that builds its two children in code rather than from a layout: a single-line
 * EditText that takes all remaining width, and a clear icon at its end. The owner drives it: it
 * decides when input starts through setInputMode, shows or hides the icon, and handles the icon
 * click and text changes through the listeners it adds. The view itself neither clears the text
 * nor toggles the icon.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvolia.libraryjiayzsdk.R;

/**
 * 带清除图标的输入框：左边一个单行 EditText，右边清除图标（默认隐藏）。
 * The edit box is not focusable until setInputMode() is called. android:hint is taken from the XML.
 */
public class CustomEditText extends LinearLayout {

    private EditText mEditText;
    private ImageView mClearIcon;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEditText = new EditText(context);
        // No background, so the edit box blends into whatever the outer layout draws.
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        // Reads only android:hint from the XML attributes; when no hint is given, the hint stays
        // empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mEditText.setHint(a.getText(0));
        a.recycle();
        // Width 0 with weight 1 lets the box fill whatever the row has left after the icon.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mClearIcon = new ImageView(context);
        mClearIcon.setImageResource(R.drawable.icon_clear);
        mClearIcon.setVisibility(GONE);
        addView(mClearIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 进入输入状态：可获取焦点并获取焦点
     */
    public void setInputMode() {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        // requestFocus succeeds only after both focusable flags are on, so this order matters.
        mEditText.requestFocus();
    }

    public void setFirstHandleIconClick(OnClickListener listener) {
        mClearIcon.setOnClickListener(listener);
    }

    public void setFirstHandleIconVisibility(int visibility) {
        mClearIcon.setVisibility(visibility);
    }

    public void addInputTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * @param colorRes 颜色资源 id（调用处传的是 R.color.xxx）
     */
    public void setTextColor(int colorRes) {
        // Takes a color resource id, unlike setHintColor, which takes an already resolved color
        // value.
        mEditText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setHintColor(int color) {
        mEditText.setHintTextColor(color);
    }
}
