/*
 * Fills a ListView with rows for a list of FileBean entries: name, formatted date, size read from
 * the file on disk, and either an operation icon or a checkbox. The fragment's select mode picks
 * which of those two is shown. Ticking a checkbox writes the choice back into its bean. Clicking
 * the icon forwards the bean and position to the registered listener.
 */
package com.valvolia.smart.record.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.ArrayList;
import java.util.Date;

public class FileListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount and getView read it directly, so it must not be
     * null, and later changes need notifyDataSetChanged to appear.
     */
    private ArrayList<FileBean> filelists = null;
    private MainFragment fragment;

    /**
     * The setter ignores null, and the icon click calls this without a check, so it must be set
     * before any row's icon is clicked.
     */
    private OnItemOprationClickListener mOnItemOprationClickListener;


    public interface OnItemOprationClickListener {
        //监听器的回调方法
        void onClickOpration(View v, FileBean fileBean, int position);

        void onLongClick(View v, FileBean fileBean, int position);
    }


    public void setOnItemOprationClickListener(OnItemOprationClickListener onItemOprationClickListener) {
        if (onItemOprationClickListener != null) {
            this.mOnItemOprationClickListener = onItemOprationClickListener;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tv_item_filename = null;
        TextView tv_item_filedate = null;
        TextView tv_item_filesize = null;
        LinearLayout ll_longpress = null;
        ImageView iv_item_opration = null;
        CheckBox cb_item_choise = null;
    }

    public FileListAdapter( MainFragment fragment,ArrayList<FileBean> filelists) {
        this.fragment = fragment;
        this.filelists = filelists;
    }

    @Override
    public int getCount() {
        return filelists.size();
    }

    @Override
    public Object getItem(int position) {
        return filelists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are removed
        // or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle: inflate one and cache its views.
        // Otherwise reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_files_list, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_item_filename = (TextView) convertView.findViewById(R.id.tv_item_filename);
            viewHolder.tv_item_filedate = (TextView) convertView.findViewById(R.id.tv_item_filedate);
            viewHolder.tv_item_filesize = (TextView) convertView.findViewById(R.id.tv_item_filesize);
            viewHolder.iv_item_opration = (ImageView) convertView.findViewById(R.id.iv_item_opration);
            viewHolder.ll_longpress=(LinearLayout) convertView.findViewById(R.id.ll_longpress);
            viewHolder.cb_item_choise = (CheckBox) convertView.findViewById(R.id.cb_item_choise);
            convertView.setTag(viewHolder);

        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_item_filename.setText(filelists.get(position).getFileName());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The bean's date is taken as milliseconds since the epoch, formatted in the device's time
        // zone.
        Date fileDate = new Date(filelists.get(position).getFileDate());
        String fileDateText = simpleDateFormat.format(fileDate);
        viewHolder.tv_item_filedate.setText(fileDateText);
        //计算文件大小

        File recorderFile = new File(filelists.get(position).getFilePath());
        // Example: 5,242,880 bytes is 5120 KB, which is not below 1024, so it shows 5120 / 1024 =
        // 5.00 MB. A missing file has length 0 and shows 0.00 KB.
        double sizeKb = ( recorderFile.length())/(double)1024;
        String sizeText;
        if (sizeKb <1024){
            sizeText = String.format("%.2f",sizeKb)+ " KB";
        }else if (sizeKb <1024*1024){
            sizeText = String.format("%.2f",sizeKb/1024)+ " MB";
        }else {
            sizeText = String.format("%.2f",(sizeKb/1024)/1024)+ " GB";
        }
        viewHolder.tv_item_filesize.setText(sizeText);

        // A new listener is attached on every bind so it captures this row's current position,
        // replacing the one left from the row's previous use.
        viewHolder.iv_item_opration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemOprationClickListener.onClickOpration(v, filelists.get(position), position);
            }
        });
        if(fragment.getModeSelect()){
            viewHolder.cb_item_choise.setVisibility(View.VISIBLE);
            viewHolder.iv_item_opration.setVisibility(View.GONE);
        }else{
            viewHolder.cb_item_choise.setVisibility(View.GONE);
            viewHolder.iv_item_opration.setVisibility(View.VISIBLE);
        }

        // The listener is attached before setChecked restores the bean's state. setChecked then
        // fires the new listener, which only writes the same value back. If it were attached
        // afterwards, a recycled row's old listener would write this bean's state into the
        // previous bean.
        viewHolder.cb_item_choise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean wether) {
            	filelists.get(position).setChiose(wether);
            }
        });
        
        viewHolder.cb_item_choise.setChecked(filelists.get(position).getisChiose());
        return convertView;
    }

}
