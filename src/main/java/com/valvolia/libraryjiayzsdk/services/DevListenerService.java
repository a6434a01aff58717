/*
 * Keeps a foreground service that detects which microphone input is available (wired headset, USB
 * audio or Bluetooth), records the choice and the supported recording parameters in AppConfig, and
 * tells the UI through broadcasts on TAG_ACTION. Every detection pass runs getDeviceConnect, which
 * calls getUsb, getBleDevice, getUsbDeviceConnect and getNow in that order. Each step writes
 * shared fields (isUsbConnect, isbleconnect, LineAudioDeviceConnect, mUsbDevice) and AppConfig
 * values that later steps read, so the order decides the result. Passes start from onCreate, from
 * onStartCommand with ACTION_CHACK_DEV, and from the registered broadcasts. Toasts go through a
 * Handler so passes running on the executor thread can show them.
 */
package com.valvolia.libraryjiayzsdk.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valvolia.libraryjiayzsdk.R;
import com.valvolia.libraryjiayzsdk.beans.DviceSuportParam;
import com.valvolia.libraryjiayzsdk.db.AppConfig;
import com.valvolia.libraryjiayzsdk.receiver.NotificationBroadcastReceiver;
import com.valvolia.libraryjiayzsdk.utils.BluetoothUtil;
import com.valvolia.libraryjiayzsdk.utils.LogUtil;
import com.valvolia.opensdk.utils.RecordSetting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DevListenerService extends Service {

    /**
     * Action of every broadcast this service sends to the UI, from sendtoUI and sendMICChange;
     * TAG_UI_ACTION is only received and starts a detection pass.
     */
    private String TAG_ACTION = "android.intent.action.record.service";
    private String TAG_UI_ACTION = "android.intent.action.record.ui";
    private String TAGLISTEN = "android.intent.action.HEADSET_PLUG"; //有线麦克风插入广播
    /**
     * STATE_CHANGED and TAGBLE hold the same action, so the filter gets it twice. onReceive tests
     * STATE_CHANGED first, so adapter state changes never reach the detection branch.
     */
    private String STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED"; //蓝牙开关状态改变广播
    private String TAGBLELISTEN = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
    private String TAGBLE = "android.bluetooth.adapter.action.STATE_CHANGED";
    private String TAGIN = "android.hardware.usb.action.USB_DEVICE_ATTACHED";//usb设备插入广播
    private String TAGOUT = "android.hardware.usb.action.USB_DEVICE_DETACHED";//usb设备拔出广播

    /**
     * Set from AudioManager.isWiredHeadsetOn inside getUsbDeviceConnect and read later in the same
     * method to pick fallback and fixed parameters.
     */
    private boolean LineAudioDeviceConnect = false;
    /**
     * Written by getBleDevice and read by getUsbDeviceConnect and getNow in the same pass, which
     * is why Bluetooth is checked before them.
     */
    private boolean isbleconnect = false;
    /**
     * Its file type decides bit depths: 1004 limits the saved bits to 16.
     */
    private RecordSetting mRecordSetting = new RecordSetting();

    private DeviceConnetReceiver mDeviceConnetReceiver;
    /**
     * One id shared by notify, startForeground and cancel, so the service replaces and removes a
     * single notification.
     */
    private int NOTIFICATION = 6000;
    private NotificationManager notificationManager;
    private AppConfig mAppConfig = new AppConfig();
    /**
     * A single worker, so detection passes started by broadcasts run one after another in arrival
     * order.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Snapshot of UsbManager's device list, rebuilt on each pass by getUsbDeviceConnect; getNow
     * reads its first entry for the USB name.
     */
    private ArrayList<UsbDevice> mUsbDevice=new ArrayList<>();
    /**
     * Set by getUsb from the wired headset state; when true, getBleDevice closes SCO instead of
     * making Bluetooth the current MIC.
     */
    private boolean isUsbConnect=false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onCreate() {

        super.onCreate();
        mDeviceConnetReceiver = new DeviceConnetReceiver();

        // The receiver is registered before the first detection, so changes during startup still
        // start a pass.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TAG_UI_ACTION);
        filter.addAction(TAGLISTEN);
        filter.addAction(TAGIN);
        filter.addAction(TAGOUT);
        filter.addAction(TAGBLELISTEN);
        filter.addAction(TAGBLE);
        filter.addAction(STATE_CHANGED);
        this.registerReceiver(mDeviceConnetReceiver, filter);
        // false: the first pass sends no originChange broadcast.
        getDeviceConnect(false);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Also calls startForeground, so the service runs in the foreground from creation.
        showNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start the service.
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACTION_CHACK_DEV starts a new pass, run on the calling thread. Null or empty
        // actions are ignored, and the restart mode is whatever Service returns by default.
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()){
            if(intent.getAction().equals(ACTION_CHACK_DEV)){
                getDeviceConnect(false);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final String ACTION_CHACK_DEV = "com.valvolia.smart.record.audio.ACTION_CHACK_DEV";


    /**
     * Runs on the main thread. Adapter-off events only send a change notice, and all other
     * registered actions queue a full detection pass.
     */
    private class DeviceConnetReceiver extends BroadcastReceiver {

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceive(Context context, final Intent intent) {
            LogUtil.e("action=" + intent.getAction());
            if (intent.getAction().equals(STATE_CHANGED)) {
                // A missing extra gives 0, which is not STATE_OFF, so nothing is sent.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    LogUtil.e("STATE_OFF");
                    sendMICChange();
                }
            } else {
                // Other actions run detection on the single-thread executor, so these runs never
                // overlap each other. Runs started from onCreate and onStartCommand happen on the
                // calling thread instead; getDeviceConnect is synchronized, so those wait for a
                // running detection to finish.
                singleThreadExecutor.execute(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void run() {
                        // Only a headset plug event passes true, which adds an originChange
                        // broadcast after detection.
                        getDeviceConnect(intent.getAction().equals(TAGLISTEN));
                    }
                });
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private synchronized void getDeviceConnect(boolean isNotice) {
        getUsb();
        getBleDevice();
        getUsbDeviceConnect();
        getNow();
        if(isNotice) {
            sendMICChange();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getBleDevice() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Calls the hidden BluetoothAdapter.getConnectionState by reflection. Any exception is
            // caught and printed; if it happens before isbleconnect is reset, the previous value
            // and BleMIC flag remain.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    (Class[]) null);
            method.setAccessible(true);
            int state = (Integer) method.invoke(mBluetoothAdapter, (Object[]) null);
            // Reset before scanning so a pass with no connected device ends with isbleconnect
            // false and BleMIC cleared.
            isbleconnect = false;
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                // Each bonded device is checked with the hidden isConnected. Every connected one
                // overwrites the Bluetooth name and sends voice_origin, so with two connected
                // devices the last in iteration order wins.
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        LogUtil.e("connected:" + device.getName());
                        isbleconnect = true;
                        mAppConfig.setBleMIC(true);
                        // Without a wired headset, Bluetooth becomes current MIC 3 and SCO is
                        // opened. With one, SCO is closed and the wired input keeps priority.
                        if(!isUsbConnect) {
                            mAppConfig.setCurrentMIC(3);
                            mAppConfig.setBleName(device.getName());
                            mAppConfig.setLightingMIC(false);
                            sendtoUI(device.getName());
                            BluetoothUtil.getInstance(getApplicationContext())
                                    .openSco();
                        }else{
                            BluetoothUtil.getInstance(getApplicationContext()).closeSco();
                        }
                    }
                }
                // Sent whenever the adapter reports a connection, even if no bonded device turns
                // out to be connected.
                sendMICChange();
            }
            if(!isbleconnect){
                mAppConfig.setBleMIC(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUsb() {


        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Resets the audio mode to normal at the start of each pass, before anything decides
        // whether SCO is opened again.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        if (mAudioManager == null) {
            isUsbConnect=false;
            return;
        }

        // The wired headset state alone sets isUsbConnect. When it is present, SCO is closed here,
        // before Bluetooth is examined.
        if(mAudioManager.isWiredHeadsetOn()){
            isUsbConnect=true;
            BluetoothUtil.getInstance(DevListenerService.this).closeSco();
        }else {
            isUsbConnect=false;
        }
    }

    @SuppressLint("NewApi")
    private void getUsbDeviceConnect() {
        // Reset first so the method's result depends only on this pass.
        LineAudioDeviceConnect = false;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            return;
        }
        if(mAudioManager.isWiredHeadsetOn()){
            LineAudioDeviceConnect = true;
        }else {
            LineAudioDeviceConnect = false;
        }
        UsbManager deviceManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = deviceManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        mUsbDevice.clear();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            mUsbDevice.add(usbDevice);
        }
        // With neither wired nor Bluetooth input, falls back to the built-in mic: audio source 1,
        // current MIC 0. getNow may still override this when a headphone route or USB device is
        // found.
        if(!LineAudioDeviceConnect&&!isbleconnect){
            sendtoUI("mic");
            mAppConfig.setAudioSource(1);
            mAppConfig.setCurrentMIC(0);
            mAppConfig.setEarphoneMIC(false);
            mAppConfig.setLightingMIC(false);
        }
        // AudioManager.getDevices exists only from API 23, so older systems skip parameter
        // collection.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            Gson gson = new Gson();
            DviceSuportParam value = new DviceSuportParam();
            int max = 0;
            for (AudioDeviceInfo mDeviceInfo : devices) {
                // Input devices whose product name contains "USB-Audio" fill the USB parameter
                // set; all others compete for the built-in set.
                if (mDeviceInfo.getProductName().toString().indexOf("USB-Audio") != -1) {//是USB-Audio设备
                    if (mDeviceInfo.getChannelCounts() != null) {
                        mRecordSetting.setChannelConfig(10001);
                        LogUtil.e("USB: getChannelCounts=" + gson.toJson(mDeviceInfo.getChannelCounts())
                                + ",getChannelIndexMasks=" + gson.toJson(mDeviceInfo.getChannelIndexMasks())
                                + ",getChannelMasks" + gson.toJson(mDeviceInfo.getChannelMasks())
                                + ",getSampleRates=" + gson.toJson(mDeviceInfo.getSampleRates())
                                + ",getEncodings=" + gson.toJson(mDeviceInfo.getEncodings()));
                        // Without index masks, the length of the channel count array decides, not
                        // its values. For example, counts [1,2] give {1,2}, while a single entry
                        // [2] gives {1}. The device's own counts set first are overwritten at
                        // once.
                        if (mDeviceInfo.getChannelIndexMasks() == null || mDeviceInfo.getChannelIndexMasks().length == 0) {
                            value.setChannelCounts(mDeviceInfo.getChannelCounts());
                            if (mDeviceInfo.getChannelCounts().length > 1) {
                                value.setChannelCounts(new int[]{1, 2});
                            } else {
                                value.setChannelCounts(new int[]{1});
                            }
                        } else {
                            // This branch is reached only with a non-null, non-empty mask array,
                            // so its result is always {1,2}.
                            if (mDeviceInfo.getChannelIndexMasks().length > 0) {
                                value.setChannelCounts(new int[]{1, 2});
                            } else {
                                value.setChannelCounts(new int[]{1});
                            }
                        }
                    } else {
                        value.setChannelCounts(new int[]{1, 2});
                    }
                    // File type 1004 allows only 16-bit; every other type offers 16 and 24.
                    if(mRecordSetting.getFileType()==1004){
                        value.setBit(new int[]{16});
                    }else {
                        value.setBit(new int[]{16,24});
                    }

                    value.setSampleRates(mDeviceInfo.getSampleRates());
                    value.setName(mDeviceInfo.getProductName().toString());
                    // One DviceSuportParam instance is reused across the loop, so fields set for
                    // an earlier device stay unless overwritten. Each USB-Audio device saves
                    // again, and the last one wins.
                    mAppConfig.saveUSBSupportParam(value);
                } else {
                    // Current MIC 3 was set by getBleDevice this pass. Every non-USB input then
                    // saves fixed Bluetooth parameters: 16-bit, mono, 48000 Hz.
                    if (mAppConfig.getCurrentMIC() == 3) {
                        value.setBit(new int[]{16});
                        value.setChannelCounts(new int[]{1});
                        value.setSampleRates(new int[]{48000});
                        mAppConfig.saveSupportParam(value);
                    } else if (mDeviceInfo.getSampleRates().length > max) {
                        max = mDeviceInfo.getSampleRates().length;
                        if(mRecordSetting.getFileType()==1004){
                            value.setBit(new int[]{16});
                        }else {
                            value.setBit(new int[]{8,16, 24, 32});
                        }
                        value.setChannelCounts(mDeviceInfo.getChannelCounts());
                        value.setSampleRates(mDeviceInfo.getSampleRates());
                        value.setName(mDeviceInfo.getProductName().toString());
                        mAppConfig.saveSupportParam(value);
                    }
                }
            }
        }

        // Final override. Any USB device clears the built-in parameters. Otherwise a wired headset
        // gets fixed USB parameters (16-bit, mono, 48000 Hz) and the built-in set is cleared. With
        // neither, the USB set is cleared. So the loop's built-in choice survives only without USB
        // devices or a wired headset.
        if (mUsbDevice.size() > 0) {
            mAppConfig.saveSupportParam(null);
        }else if(LineAudioDeviceConnect){
            DviceSuportParam value = new DviceSuportParam();
            value.setBit(new int[]{16});
            value.setChannelCounts(new int[]{1});
            value.setSampleRates(new int[]{48000});
            mAppConfig.saveUSBSupportParam(value);
            mAppConfig.saveSupportParam(null);
        }else{
            mAppConfig.saveUSBSupportParam(null);
        }
    }

    @SuppressLint("NewApi")
    private void getNow(){
        android.media.MediaRouter audioRoutes = (android.media.MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // MediaRouter.getSelectedRoute with ROUTE_TYPE_LIVE_AUDIO needs API 16, hence the check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            android.media.MediaRouter.RouteInfo info = audioRoutes.getSelectedRoute(android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
            // The selected live audio route's display name is compared with two fixed strings, so
            // other names fall through to the USB branch.
            if(info.getName().toString().equals("耳机") || info.getName().toString().equals("Headphones")){
                mAppConfig.setEarphoneMIC(true);
                if (mUsbDevice.size() > 0) {
                    mAppConfig.setLightingMIC(true);
                }else{
                    mAppConfig.setLightingMIC(false);
                }
                // Audio source 5 keeps the UI on "mic" and shows the long tip_dev_add_but toast
                // unless Bluetooth is connected. Otherwise the headset becomes current MIC 1 with
                // fixed 16-bit mono 48000 Hz parameters and a short tip_dev_add toast.
                if(mAppConfig.getAudioSource()==5){
                    sendtoUI("mic");
                    if(!isbleconnect) {
                        showToast(1, getString(R.string.tip_dev_add_but));
                    }
                }else {
                    mAppConfig.setCurrentMIC(1);
                    DviceSuportParam value = new DviceSuportParam();
                    value.setBit(new int[]{16});
                    mRecordSetting.setChannelConfig(10001);
                    value.setChannelCounts(new int[]{1});
                    value.setSampleRates(new int[]{48000});
                    mAppConfig.saveUSBSupportParam(value);
                    mAppConfig.saveSupportParam(null);
                    sendtoUI("head");
                    showToast(0, getString(R.string.tip_dev_add));
                }
            }else {
                // Uses only the first USB device in the map's iteration order as current MIC 2. It
                // is named by product name, or by its first interface's name when the product name
                // is null or empty.
                if (mUsbDevice.size() > 0) {
                    mAppConfig.setEarphoneMIC(false);
                    mAppConfig.setLightingMIC(true);
                    if(mUsbDevice.get(0).getProductName()!=null&&!mUsbDevice.get(0).getProductName().isEmpty()) {
                        mAppConfig.setUSBName(mUsbDevice.get(0).getProductName());
                        if(mAppConfig.getAudioSource()==5) {
                            sendtoUI("mic");
                            if(!isbleconnect) {
                                showToast(1, getString(R.string.tip_dev_add_but));
                            }
                        }else {
                            sendtoUI(mUsbDevice.get(0).getProductName());
                            mAppConfig.setCurrentMIC(2);
                            showToast(0, getString(R.string.tip_dev_add));
                        }
                    }else{
                        mAppConfig.setUSBName(mUsbDevice.get(0).getInterface(0).getName());
                        if(mAppConfig.getAudioSource()==5) {
                            sendtoUI("mic");
                            if(!isbleconnect) {
                                showToast(1, getString(R.string.tip_dev_add_but));
                            }
                        }else {
                            sendtoUI(mUsbDevice.get(0).getInterface(0).getName());
                            mAppConfig.setCurrentMIC(2);
                            showToast(0, getString(R.string.tip_dev_add));
                        }
                    }
                }else  if(!isbleconnect) {
                    mAppConfig.setLightingMIC(false);
                    sendtoUI("mic");
                }
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel_one = new NotificationChannel("CHANNEL_ONE_ID",
                    "CHANNEL_ONE_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel_one.setShowBadge(true);
            notificationChannel_one.setSound(null, null);
            NotificationManager notificationManager_one = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager_one.createNotificationChannel(notificationChannel_one);
        }
        Intent intentClick = new Intent(this, NotificationBroadcastReceiver.class);
        intentClick.setAction("notification_clicked");
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(this, 0, intentClick, 0);
        Intent intentCancel = new Intent(this, NotificationBroadcastReceiver.class);
        intentCancel.setAction("notification_cancelled");
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, 0, intentCancel, 0);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon_app)
                .setTicker(getString(R.string.notification_start))
                .setContentTitle(getString(R.string.notification_start))
                .setContentText(getString(R.string.notification_mic_using))
                .setContentIntent(pendingIntentClick)
                .setDeleteIntent(pendingIntentCancel)
                .setSound(null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 及以上版本发布通知时需要指定有效的渠道 ID
            builder.setChannelId("CHANNEL_ONE_ID");
        }
        Notification notification = builder.build();
        LogUtil.i("显示通知");
        // Posted with the same id that startForeground uses, so only one notification appears.
        notificationManager.notify(NOTIFICATION, notification);
        startForeground(NOTIFICATION, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stored connection flags so no input looks connected after the service stops.
        // The receiver is unregistered and the executor shut down so no new passes start.
        mAppConfig.setBleMIC(false);
        mAppConfig.setLightingMIC(false);
        mAppConfig.setEarphoneMIC(false);
        unregisterReceiver(mDeviceConnetReceiver);
        notificationManager.cancel(NOTIFICATION);
        singleThreadExecutor.shutdown();
    }

    /**
     * voice_origin carries "mic", "head" or a device name that the UI shows as the input source.
     */
    private void sendtoUI(String type) {
        Intent in = new Intent(TAG_ACTION);
        in.putExtra("voice_origin", type);
        sendBroadcast(in);
    }

    /**
     * A bare change notice without the source, so receivers must read the new state themselves,
     * for example from AppConfig.
     */
    private void sendMICChange() {
        Intent in = new Intent(TAG_ACTION);
        in.putExtra("originChange", "changed");
        sendBroadcast(in);
    }
    /**
     * Created when the service object is built, so it runs on that thread's looper. what 0 shows a
     * short toast, 1 a long one, and other values show nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(DevListenerService.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(DevListenerService.this,(String) msg.obj,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * flag must be 0 or 1 to show anything; callers pass 0 for a device added and 1 for the
     * tip_dev_add_but message.
     */
    private void showToast(int flag,String msg){
        Message message = new Message();
        message.what = flag;
        message.obj = msg;
        mHandler.sendMessage(message);
    }
}
