/*
 * Caches a row's child views by id so repeated lookups skip findViewById.
 */
package com.valvolia.smart.record.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews = new SparseArray<View>();

    RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A missing id caches null, which get can't tell from absent, so it's searched again next
     * call.
     */
    View getView(int resId) {
        View v = mViews.get(resId);
        if (v == null) {
            v = itemView.findViewById(resId);
            mViews.put(resId, v);
        }
        return v;
    }
}
