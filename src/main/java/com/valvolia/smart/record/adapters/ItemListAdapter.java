/*
 * Renders one list of recording options and applies a tapped option to a RecordSetting. getView
 * picks a branch by the row's item class. The check mark and background show whether the row's
 * value equals the current setting. The text color shows whether the value appears in the device
 * support parameters, read from the USB set when present and otherwise from the default set. That
 * color is also stored as the KeyWord tag, and the click handler reads the tag back to decide
 * between applying the value and showing a toast, after which the OnRecordSettingChang callback
 * usually fires.
 */
package com.valvolia.smart.record.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolia.libraryjiayzsdk.beans.DviceSuportParam;
import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.utils.LogUtil;
import com.valvolia.opensdk.utils.RecordSetting;
import com.valvolia.smart.record.R;
import com.valvolia.smart.record.beans.ListItem;
import com.valvolia.smart.record.listeners.OnRecordSettingChang;

import java.util.ArrayList;

/**
 * Rows of one settings list; each ListItem's getItemClass() picks how its value is shown and applied
 * to the recording settings.
 */
public class ItemListAdapter extends BaseAdapter {

	private ArrayList<ListItem> ListItems;
	private OnItemSlectClickListener mOnItemSlectClickListener;
	private Context mContext;
	private OnRecordSettingChang mOnRecordSettingChang;
	/**
	 * Text color for a value the device supports; also stored as the KeyWord tag so a click can
	 * tell supported rows apart.
	 */
	private int selectColor=Color.argb(255, 32, 178, 170);
	/**
	 * Text color for an unsupported value; compared against the tag the same way.
	 */
	private int noselectColor=Color.argb(255, 30, 30, 30);
	
	/**
	 * Each adapter creates its own AppConfig and RecordSetting; getView reads the current values
	 * from them and clicks write to them.
	 */
	private AppConfig mAppConfig=new AppConfig();
	private RecordSetting mRecordSetting=new RecordSetting();
	
	public ItemListAdapter(Context context, ArrayList<ListItem> items,OnRecordSettingChang onRecordSettingChang) {
		mContext=context;
		ListItems = items;
		mOnRecordSettingChang=onRecordSettingChang;
	}

	@Override
	public int getCount() {
		return ListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Captured at bind time, so the click listener applies the value of the row as it was
		// rendered.
		final int values=ListItems.get(position).getValue();
		ViewHolder vHolder = null;
		// A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
		// gets its holder back from that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_item_list, null);
			vHolder = new ViewHolder();
			vHolder.KeyWord = (TextView) convertView.findViewById(R.id.tv_item_KeyWord);
			vHolder.choise=(ImageView) convertView.findViewById(R.id.iv_item_choise);
			vHolder.rl_item_list = (RelativeLayout) convertView.findViewById(R.id.rl_item_list);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder finalHolder = vHolder;
		// A fresh listener replaces the old one on every bind, so a recycled row acts for its
		// current position.
		vHolder.rl_item_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.e("点击了："+position);
				// Called before the setting is saved and without a null check, so the listener
				// must be registered before any row is tapped.
				mOnItemSlectClickListener.onClick(v, ListItems.get(position),position);
				//保存条目选择的数据
				if(ListItems.get(position).getItemClass().equals("sampling_rate")){
					// The tag holds the color set by the last getView; an unsupported rate shows a
					// toast but is still applied.
					if((Integer) finalHolder.KeyWord.getTag()==selectColor){
						mRecordSetting.setSampleRateInHz(values);
					}else if((Integer) finalHolder.KeyWord.getTag()==noselectColor){
						Toast.makeText(mContext, mContext.getString(R.string.app_sorry_tip), Toast.LENGTH_SHORT).show();
						mRecordSetting.setSampleRateInHz(values);
					}
				}else if(ListItems.get(position).getItemClass().equals("file_class")){
					//除第一项外的文件类型位数只能16
					if(position!=0){
						if(mAppConfig.getUSBSupportParam()==null){
							DviceSuportParam mDviceSuportParam=mAppConfig.getSupportParam();
							mDviceSuportParam.setBit(new int[]{16});
							mAppConfig.saveSupportParam(mDviceSuportParam);
						}else{
							DviceSuportParam mDviceSuportParam=mAppConfig.getUSBSupportParam();
							mDviceSuportParam.setBit(new int[]{16});
							mAppConfig.saveUSBSupportParam(mDviceSuportParam);
						}
						mRecordSetting.setFormat(16);
					}else{
						if(mAppConfig.getUSBSupportParam()==null){
							DviceSuportParam mDviceSuportParam=mAppConfig.getSupportParam();
							mDviceSuportParam.setBit(new int[]{8,16,24,32});
							mAppConfig.saveSupportParam(mDviceSuportParam);
						}else{
							DviceSuportParam mDviceSuportParam=mAppConfig.getUSBSupportParam();
							mDviceSuportParam.setBit(new int[]{16,24});
							mAppConfig.saveUSBSupportParam(mDviceSuportParam);
						}
					}
					// Applied for every file-type row, after the bit list has been adjusted.
					mRecordSetting.setFileType(values);
				}else if(ListItems.get(position).getItemClass().equals("bit_size")){
					// With file type 1003 or 1004 only the first bit-size row is accepted; any
					// other shows a toast and returns before the change callback.
					if(mRecordSetting.getFileType()==1003 || mRecordSetting.getFileType()==1004){
					//选择mp3只能16位
						if(position!=0){
							Toast.makeText(mContext, mContext.getString(R.string.app_sorry_mp3), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Without USB parameters the format is applied whatever its color; over USB an
					// unsupported one is refused with a toast and an early return.
					if(mAppConfig.getUSBSupportParam()==null){
						mRecordSetting.setFormat(values);
					}
					else{
						if((Integer) finalHolder.KeyWord.getTag()==selectColor){
							mRecordSetting.setFormat(values);
						}else if((Integer) finalHolder.KeyWord.getTag()==noselectColor){
							Toast.makeText(mContext, mContext.getString(R.string.app_sorry_tip), Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}else if(ListItems.get(position).getItemClass().equals("input_channel")){
					// An unsupported channel row shows a toast and leaves the setting unchanged,
					// yet the change callback below still fires.
					if((Integer) finalHolder.KeyWord.getTag()==selectColor){
						mRecordSetting.setChannelConfig(values);
					}else if((Integer) finalHolder.KeyWord.getTag()==noselectColor){
						Toast.makeText(mContext, mContext.getString(R.string.app_sorry_tip), Toast.LENGTH_SHORT).show();
					}
				}
				// Reached by every branch except the bit-size early returns, including item
				// classes that match none of the four.
				mOnRecordSettingChang.RecordSettingChanged();
			}
		});
		
		// A row with a null or unknown item class keeps the mark, background and color its
		// recycled view had; only the text is reset below.
		if(ListItems.get(position).getItemClass()!=null){
			boolean isShow=false;
			if(ListItems.get(position).getItemClass().equals("sampling_rate")){
				//改变选中标记位置。。。。。
				if(mRecordSetting.getSampleRateInHz()==values){
					vHolder.choise.setImageResource(R.drawable.bt_item_select);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_orange);
				}else{
					vHolder.choise.setImageResource(R.drawable.bt_item_noselect);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_nocolor);
				}
				// USB parameters take precedence. Example: with USB rates {44100, 48000}, a row
				// value of 48000 matches and is tagged selectColor, while 22050 stays
				// noselectColor.
				if(mAppConfig.getUSBSupportParam()!=null){
					int[] supportValue=mAppConfig.getUSBSupportParam().getSampleRates();
					for(int i:supportValue){
						if(i==values){
							isShow=true;
							break;
						}
					}
					if(isShow){
						vHolder.KeyWord.setTextColor(selectColor);
						vHolder.KeyWord.setTag(selectColor);
					}else{
						vHolder.KeyWord.setTextColor(noselectColor);
						vHolder.KeyWord.setTag(noselectColor);
					}
				}
				else{
					// With neither parameter set, isShow stays false and every rate row is shown
					// unsupported.
					if(mAppConfig.getSupportParam()!=null){
					int[] supportValue=mAppConfig.getSupportParam().getSampleRates();
					for(int i:supportValue){
						if(i==values){
							isShow=true;
							break;
						}
					}
					}
					if(isShow){
						vHolder.KeyWord.setTextColor(selectColor);
						vHolder.KeyWord.setTag(selectColor);
					}else{
						vHolder.KeyWord.setTextColor(noselectColor);
						vHolder.KeyWord.setTag(noselectColor);
					}
				}
			}else if(ListItems.get(position).getItemClass().equals("bit_size")){
				//改变选中标记位置。。。。。
				if(mRecordSetting.getFormat()==values){
					vHolder.choise.setImageResource(R.drawable.bt_item_select);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_orange);
				}else{
					vHolder.choise.setImageResource(R.drawable.bt_item_noselect);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_nocolor);
				}
				// The same lookup as for sample rates, but against the bit depths that file-type
				// clicks rewrite.
				if(mAppConfig.getUSBSupportParam()==null){
					if(mAppConfig.getSupportParam()!=null){
					int[] supportValue=mAppConfig.getSupportParam().getBit();
					for(int i:supportValue){
						if(i==values){
							isShow=true;
							break;
						}
					}
					}
				}
				else{
					int[] supportValue=mAppConfig.getUSBSupportParam().getBit();
					for(int i:supportValue){
						if(i==values){
							isShow=true;
							break;
						}
					}
				}
				if(isShow){
					vHolder.KeyWord.setTextColor(selectColor);
					vHolder.KeyWord.setTag(selectColor);
				}else{
					vHolder.KeyWord.setTextColor(noselectColor);
					vHolder.KeyWord.setTag(noselectColor);
				}
			}else if(ListItems.get(position).getItemClass().equals("file_class")){
				//改变选中标记位置。。。。。
				if(mRecordSetting.getFileType()==values){
					vHolder.choise.setImageResource(R.drawable.bt_item_select);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_orange);
				}else{
					vHolder.choise.setImageResource(R.drawable.bt_item_noselect);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_nocolor);
				}
				// File types are shown supported regardless of device parameters.
				vHolder.KeyWord.setTextColor(selectColor);
				vHolder.KeyWord.setTag(selectColor);
			}else if(ListItems.get(position).getItemClass().equals("input_channel")){
				//改变选中标记位置。。。。。
				if(mRecordSetting.getChannelConfig()==values){
					vHolder.choise.setImageResource(R.drawable.bt_item_select);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_orange);
				}else{
					vHolder.choise.setImageResource(R.drawable.bt_item_noselect);
					vHolder.rl_item_list.setBackgroundResource(R.drawable.bg_item_list_nocolor);
				}
				// Only the number of supported channel entries matters: with more than one every
				// row is enabled, otherwise the row at position 1 is grayed. Example: counts {1}
				// grays position 1 and keeps position 0 enabled.
				if(mAppConfig.getUSBSupportParam()!=null){
					int[] supportValue=mAppConfig.getUSBSupportParam().getChannelCounts();
					if(supportValue.length>1){
						vHolder.KeyWord.setTextColor(selectColor);
						vHolder.KeyWord.setTag(selectColor);
					}else{
						if(position==1){
							vHolder.KeyWord.setTextColor(noselectColor);
							vHolder.KeyWord.setTag(noselectColor);
						}else{
							vHolder.KeyWord.setTextColor(selectColor);
							vHolder.KeyWord.setTag(selectColor);
						}
					}
				}else{
					if(mAppConfig.getSupportParam()!=null){
						int[] supportValue=mAppConfig.getSupportParam().getChannelCounts();
						if(supportValue.length>1){
							vHolder.KeyWord.setTextColor(selectColor);
							vHolder.KeyWord.setTag(selectColor);
						}else{
							if(position==1){
								vHolder.KeyWord.setTextColor(noselectColor);
								vHolder.KeyWord.setTag(noselectColor);
							}else{
								vHolder.KeyWord.setTextColor(selectColor);
								vHolder.KeyWord.setTag(selectColor);
							}
						}
					}else{
						// No parameters for either input: like the sample rates, nothing is shown supported.
						vHolder.KeyWord.setTextColor(noselectColor);
						vHolder.KeyWord.setTag(noselectColor);
					}
				}
			}
		}
		
		// Text is set after styling for every row, including those with no item class.
		vHolder.KeyWord.setText(ListItems.get(position).getKeyWord());
		
		return convertView;
	}

	/**
	 * Holds a row's child views so a recycled row skips findViewById; KeyWord's tag doubles as the
	 * supported flag.
	 */
	public class ViewHolder {
		TextView KeyWord;
		ImageView choise;
		RelativeLayout rl_item_list;
	}

	/**
	 * A null argument is ignored, so a registered listener can't be cleared this way.
	 */
	public void setOnItemSlectClickListener(OnItemSlectClickListener onItemSlectClickListener) {
		if (onItemSlectClickListener != null) {
			this.mOnItemSlectClickListener = onItemSlectClickListener;
		}
	}
	/**
	 * Called on each row tap before the adapter applies the value, with the tapped view, its item
	 * and its position.
	 */
	public interface OnItemSlectClickListener {
		
		public void onClick(View v,ListItem item,int position);
	}
}
