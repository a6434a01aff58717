/*
 * Binds FileBean entries to RecyclerView rows built from the item_files_list layout. Each row
 * shows the name, formatted date and on-disk size, plus either an operation icon or a checkbox,
 * depending on the fragment's select mode. Row clicks, long presses and icon clicks go to one
 * listener with the bean and position. A separate delete control reports its row position to a
 * delete listener. Checkbox changes are written back into the bean.
 */
package com.valvolia.smart.record.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvolia.opensdk.bean.FileBean;
import com.valvolia.smart.record.R;
import com.valvolia.smart.record.fragments.MainFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InventoryAdapter extends BaseRecyclerViewAdapter<FileBean> {

    private MainFragment fragment;

    /**
     * The setter ignores null. The icon, row click and long press handlers call this without a
     * check, so it must be set before any row is touched.
     */
    private OnItemOprationClickListener mOnItemOprationClickListener;

    /**
     * May be set to null. The delete click checks for null before calling it.
     */
    private OnDeleteClickLister mDeleteClickListener;

    public interface OnItemOprationClickListener {
        //监听器的回调方法
        void onClickOpration(View v, FileBean fileBean, int position);
        void onItemClick(View v, FileBean fileBean, int position);

        void onLongClick(View v, FileBean fileBean, int position);
    }

    public interface OnDeleteClickLister{
        void onDeleteClick(View v,int position);
    }



    public void setOnDeleteClickListener(OnDeleteClickLister deleteClickListener) {
        mDeleteClickListener = deleteClickListener;
    }

    public void setOnItemOprationClickListener(OnItemOprationClickListener onItemOprationClickListener) {
        if (onItemOprationClickListener != null) {
            this.mOnItemOprationClickListener = onItemOprationClickListener;
        }
    }


    public InventoryAdapter(MainFragment fragment, Context context, List<FileBean> beanList){
        // Passes the list and the shared row layout to the base class; only the fragment is kept
        // here.
        super(context, beanList, R.layout.item_files_list);
        this.fragment = fragment;

    }




    @Override
    protected void onBindData(RecyclerViewHolder holder, FileBean mFileBean, int position) {
        // The tag is refreshed with the current position on every bind, but the click listener is
        // set only once per view. Because the listener reads the tag when clicked, a recycled view
        // still reports the position of the row it shows now.
        final View deleteView =  holder.getView(R.id.delete_file);
        deleteView.setTag(position);
        if(!deleteView.hasOnClickListeners()){
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteClickListener!=null){
                        mDeleteClickListener.onDeleteClick(v,(int)v.getTag());
                    }
                }
            });
        }

        TextView tvFileName = (TextView) holder.getView(R.id.tv_item_filename);
        TextView tvFileTime = (TextView) holder.getView(R.id.tv_item_filedate);
        TextView tvFileSize = (TextView) holder.getView(R.id.tv_item_filesize);
        LinearLayout llItemLongPress = (LinearLayout) holder.getView(R.id.ll_longpress);
        ImageView ivOpration = (ImageView) holder.getView(R.id.iv_item_opration);
        CheckBox cbChoise = (CheckBox) holder.getView(R.id.cb_item_choise);


        tvFileName.setText(mFileBean.getFileName());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fileDate = new Date(mFileBean.getFileDate());
        String fileDateText = simpleDateFormat.format(fileDate);
        tvFileTime.setText(fileDateText);
        //计算文件大小

        File recorderFile = new File(mFileBean.getFilePath());
        // Example: 1536 bytes is 1.5 KB and shows 1.50 KB. From 1024 × 1024 KB upward, the text
        // switches to GB.
        double sizeKb = ( recorderFile.length())/(double)1024;
        String sizeText;
        if (sizeKb <1024){
            sizeText = String.format("%.2f",sizeKb)+ " KB";
        }else if (sizeKb <1024*1024){
            sizeText = String.format("%.2f",sizeKb/1024)+ " MB";
        }else {
            sizeText = String.format("%.2f",(sizeKb/1024)/1024)+ " GB";
        }
        tvFileSize.setText(sizeText);


        // Recreated on each bind so it captures this row's bean and position.
        ivOpration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemOprationClickListener.onClickOpration(v, mFileBean, position);
            }
        });

        llItemLongPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the click and the long press pass the row's delete view, not the view that
                // was touched, as the view argument.
                mOnItemOprationClickListener.onItemClick(deleteView, mFileBean, position);
            }
        });

        llItemLongPress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemOprationClickListener.onLongClick(  deleteView,mFileBean, position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        if(fragment.getModeSelect()){
            cbChoise.setVisibility(View.VISIBLE);
            ivOpration.setVisibility(View.GONE);
        }else{
            cbChoise.setVisibility(View.GONE);
            ivOpration.setVisibility(View.VISIBLE);
        }

        // This is attached before setChecked below. Restoring the state then fires this row's own
        // listener, not one left over from the view's previous bean.
        cbChoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean wether) {
                mFileBean.setChiose(wether);
            }
        });

        cbChoise.setChecked(mFileBean.getisChiose());
    }

}
