/*
 * Footer view for a pull-to-refresh list that inflates a layout holding a hint text and a progress
 * bar. It lets the owning list switch between the hint and the spinner, change the hint text,
 * collapse or expand the content, and set its bottom margin. Two ways to switch state exist:
 * setState takes one of the three STATE_ constants and hides with INVISIBLE, while normal and
 * loading hide with GONE.
 */
package com.valvolia.libraryjiayzsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolia.libraryjiayzsdk.R;


public class PullToRefreshListFooter extends LinearLayout {

    /**
     * Values accepted by setState; any other integer is handled like STATE_NORMAL.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    private View mContentView;
    private View mProgressBar;
    private TextView mHintView;

    private Context mContext;


    public PullToRefreshListFooter(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setState(int state) {

        // Both children are hidden first so that exactly one of them is visible after the branch
        // below.
        mHintView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            // READY keeps whatever text the hint already has; only the default branch resets it to
            // the normal hint.
            mHintView.setVisibility(View.VISIBLE);
        } else if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Negative heights are ignored, so the margin keeps its last non-negative value; the cast
     * requires the content view to sit inside a LinearLayout.
     */
    public void setBottomMargin(int height) {
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * normal status
     */
    public void normal() {
        // Unlike setState, these use GONE, so the hidden child gives up its space in the layout.
        mHintView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * loading status
     */
    public void loading() {
        mHintView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * hide footer when disable pull load more
     */
    public void hide() {
        // Height 0 collapses the content while the footer itself stays attached; show restores
        // WRAP_CONTENT.
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    /**
     * show footer
     */
    public void show() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }

    /**
     * true selects the xlistview_footer_hint_normal string, false the
     * xlistview_footer_hint_normal_no string.
     */
    public void setTipText(boolean isEmpty) {
        if(isEmpty) {
            mHintView.setText(R.string.xlistview_footer_hint_normal);
        }  else {
            mHintView.setText(R.string.xlistview_footer_hint_normal_no);
        }
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated without a parent, so the root's XML layout params are dropped and the ones set
        // below give it full width and content height.
        LinearLayout moreView = (LinearLayout)
                LayoutInflater.from(mContext).inflate(
                        R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // These lookups must succeed, since every public method dereferences one of these fields
        // without a null check.
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }


}
