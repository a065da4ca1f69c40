/*
 * Shows a voice chat for one watch. The user holds a button to record an AMR clip, which is then
 * uploaded with the watch's imei. The list of clip paths is fetched from the server when the
 * screen opens and again every four seconds. Fetch results arrive in receive_data_json, which
 * rebuilds dataList only when the returned array differs from the last one, then hands it to
 * Adapter_One to draw and play. Recording state lives in tag_is_recording, shared by the touch
 * listener, the volume sampler and myRecording. Upload callbacks are relayed through a Handler,
 * and a successful upload triggers an immediate refresh.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivavan.lnbyshop.BaseActivity;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.ILCWhite;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.RecordUtil;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.utils.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微聊界面
 */
public class XiaoleChatActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener {
    private TextView tv_title;
    private Button btn_sound;
    private ImageView iv_volume;
    private LinearLayout ll_record;
    private TextView tv_info;
    private ListView lv_main;
    private Adapter_One adapter_one;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String img = "";
    private String img_client = "";
    RecordUtil mRecordUtil;
    /**
     * Recording state: 0 before any press, 1 from ACTION_DOWN until the recording is stopped, 2
     * after myRecording has run. The value 2 makes later myRecording calls return early, and any
     * value other than 1 stops mPollTask from rescheduling itself.
     */
    int tag_is_recording = 0;
    /**
     * The same list object is passed to Adapter_One, so clearing and refilling it in
     * receive_data_json changes the adapter's data directly. Each entry has one key, "armPath".
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();//展示的数据
    /**
     * JSON text of the last array shown. A response with an identical array is ignored, so the 4 s
     * polling does not redraw and scroll the list when nothing changed.
     */
    private String arr_str = "";
    /**
     * Read from the launching intent's "imei" extra and sent with every upload. The list requests
     * identify the user by login number instead.
     */
    private String imei = "";
    /**
     * Loop flag for the polling thread: 0 keeps it running, and onDestroy sets it to 1.
     */
    private int tag_run = 0;

    /**
     * Wires the back and record buttons, binds the adapter to dataList, fetches the list once and
     * starts polling. On API 23 and above it also asks for the storage and audio permissions at
     * runtime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaole_chat);
        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imei = this.getIntent().getStringExtra("imei");
        mRecordUtil = new RecordUtil(mContext);                              //构造录音类

        tv_title = (TextView) findViewById(R.id.tv_title);                   //标题
        ll_record = (LinearLayout) findViewById(R.id.ll_record);             //录音提示框
        tv_info = (TextView) findViewById(R.id.tv_info);                     //提示文本
        iv_volume = (ImageView) findViewById(R.id.iv_volume);                //提示图片
        lv_main = (ListView) findViewById(R.id.lv_main);                     //列表数据
        btn_sound = (Button) findViewById(R.id.btn_sound);                   //录音按钮
        // Press-and-hold recording: pressing starts it, and lifting the finger or a cancelled
        // gesture stops it. Moving the finger has no effect.
        btn_sound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set before startRecord so the volume sampler, once posted, keeps
                        // rescheduling itself.
                        tag_is_recording = 1;
                        currentTime = System.currentTimeMillis();
                        mRecordUtil.startRecord();                         //开始录音
                        // If startRecord did not actually begin, no prompt or sampling starts, but
                        // lifting the finger still goes through myRecording.
                        if (mRecordUtil.isRecording()) {                             //判断是否正式开始了录音
                            ll_record.setVisibility(View.VISIBLE);                   //显示录音提示框
                            mHandler.post(mPollTask);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        myRecording(currentTime);
                        break;
                    // Handled like ACTION_UP so a gesture taken over by the system still stops the
                    // recorder.
                    case MotionEvent.ACTION_CANCEL: //当触摸的按钮消失
                        myRecording(currentTime);
                        break;
                }
                // Consuming every event is what keeps ACTION_UP and ACTION_CANCEL arriving at this
                // listener after ACTION_DOWN.
                return true;
            }
        });

        adapter_one = new Adapter_One(mContext, dataList);
        lv_main.setAdapter(adapter_one);

        // The first request uses tag 1, the only branch in receive_data_json that sets the title.
        // Polling uses tag 2.
        loadDataInit();
        run();
        //如果是6.0以上将要申请的权限全部申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        }
    }

    /**
     * Background polling thread that calls loadDataInitNotify every 4000 ms. The first poll
     * happens 4 s after onCreate, not at once. The loop rechecks tag_run only after each sleep and
     * request, so stopping takes effect at the next iteration.
     */
    private void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (tag_run == 0) {
                        Thread.sleep(4000);
                        loadDataInitNotify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop at its next check.
        tag_run = 1;
    }

    /**
     * Handles list responses. The two branches are keyed on the values 1 and 2 that loadDataInit
     * and loadDataInitNotify pass to com_post_data_json, and they differ only in that branch 1
     * sets the title. Only element 0 of arr is read, and its "arrayList" holds the clip paths as
     * strings.
     */
    @Override
    protected void receive_data_json(JSONArray arr, int status) {
        if (status == 1) {
            try {
                JSONObject json = arr.getJSONObject(0);
                JSONArray jarr = json.getJSONArray("arrayList");
                // Compares the array's text. If the server returns the same paths in the same
                // order, the method returns before touching the title or the list.
                if (!arr_str.equals(jarr.toString())) {
                    arr_str = jarr.toString();
                } else {
                    return;
                }
                tv_title.setText("微聊");

                // Every response replaces the whole list, so the server array is treated as the
                // full chat history, not a delta. Example: ["a","b"] yields two maps,
                // {"armPath":"a"} and {"armPath":"b"}.
                if (dataList.size() > 0) {
                    dataList.clear();
                }

                for (int i = 0; i < jarr.length(); i++) {
                    String arm_path = jarr.getString(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("armPath", arm_path);
                    dataList.add(map);
                }
                // Notifies the ListView and scrolls to the newest row.
                adapter_one.updateListView(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (status == 2) {
            try {
                JSONObject json = arr.getJSONObject(0);
                JSONArray jarr = json.getJSONArray("arrayList");
                if (!arr_str.equals(jarr.toString())) {
                    arr_str = jarr.toString();
                } else {
                    return;
                }
                // Same rebuild as the first branch; the title is left as the first response set
                // it.
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                for (int i = 0; i < jarr.length(); i++) {
                    String arm_path = jarr.getString(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("armPath", arm_path);
                    dataList.add(map);
                }
                adapter_one.updateListView(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //打开界面初始用，第一次时用，1
    private void loadDataInit() {
        // Signs the request with a timestamp and identifies the user by the login number held in
        // MyApplication.
        String loginnum = ((MyApplication) getApplication()).getLoginnum();
        String timestr = MyCommon.getTimestr();
        JSONObject json = new JSONObject();
        try {
            json.put("timestr", timestr);
            json.put("sign", MyCommon.getSignOld(timestr));
            json.put("phone", loginnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        com_post_data_json(MyCommon.getHttpUrlOld("api/ToGWatch/GetChatListByPhone"), json, 1);
    }

    //轮询用 2
    private void loadDataInitNotify() {
        // Same request as loadDataInit, but tagged 2 so receive_data_json leaves the title alone.
        // It is called from the polling thread and from the upload handler.
        String timestr = MyCommon.getTimestr();
        JSONObject json = new JSONObject();
        try {
            json.put("timestr", timestr);
            json.put("sign", MyCommon.getSignOld(timestr));
            String loginnum = ((MyApplication) getApplication()).getLoginnum();
            json.put("phone", loginnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        com_post_data_json(MyCommon.getHttpUrlOld("api/ToGWatch/GetChatListByPhone"), json, 2);
    }

    /**
     * Press time in ms, set on ACTION_DOWN. time holds the elapsed whole seconds and is recomputed
     * by both myRecording and updateVolume.
     */
    long currentTime;
    int time;

    /**
     * Stops the current recording and uploads the file if it lasted at least one second. Two
     * callers can reach this for one press: ACTION_UP and the 10 s limit in updateVolume. The
     * tag_is_recording check lets only the first one stop and upload.
     */
    private void myRecording(long cTime) {
        long currentT = System.currentTimeMillis();
        time = (int) ((currentT - cTime) / 1000);
        // Example: held for 10.2 s, updateVolume sees time 10, calls this method and the tag
        // becomes 2. The later ACTION_UP then returns here without a second upload.
        if(tag_is_recording == 2) {
        	return;
        }
        tag_is_recording = 2;
        ll_record.setVisibility(View.GONE);                      //不显示提示框
        // Example: released after 800 ms, the difference is under 1000, so the clip is stopped and
        // not uploaded, and a message is shown. A press of 1000 ms or more goes to upload.
        if (currentT - cTime < 1000) {          //如果录音时间短则提示录音时间太短
            show_msg("录音时间太短");
            mRecordUtil.stopRecord();
            mHandler.removeCallbacks(mPollTask);
        } else {
            mRecordUtil.stopRecord();               //停止录音
            mHandler.removeCallbacks(mPollTask);    //移除数据采样线程
            String name = mRecordUtil.getmName();
            // The uploaded path is rebuilt from the recorder's directory and current name, so it
            // relies on getmName still naming the clip just stopped.
            uploadAmr(RecordUtil.AUDIO_DIR + "/" + name + ".amr");
        }
    }

    /**
     * Handles no message codes; it is used only to post and remove mPollTask on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Volume sampler. The first run is posted to mHandler in ACTION_DOWN. Later runs are posted to
     * mHandler every 100 ms, but only while tag_is_recording is 1. removeCallbacks in
     * myRecording drops any run still pending.
     */
    private Runnable mPollTask = new Runnable() {

        @Override
        public void run() {
            int volume = mRecordUtil.getVolume();
            Log.d("volume", "" + volume);
            updateVolume(volume);
            if (tag_is_recording == 1) {
                mHandler.postDelayed(mPollTask, 100);
            }
        }

    };

    /**
     * Called every 100 ms by mPollTask. It refreshes the countdown, enforces the 10 s limit and
     * swaps the volume image.
     */
    private void updateVolume(int mVolume) {
        time = (int) ((System.currentTimeMillis() - currentTime) / 1000);
        // Shows the seconds left out of 10. Example: 3.4 s elapsed gives time 3 and "剩余:7秒".
        tv_info.setText("剩余:" + (10 - time) + "秒");
        // Auto-stop: at 10 s elapsed (time 10), myRecording stops and uploads. It also sets the
        // tag to 2, so mPollTask stops rescheduling after this run.
        if (time > 9) {
            myRecording(currentTime);
        }
        // Levels 1 to 7 pick the matching image; any other value keeps the image already shown.
        switch (mVolume) {
            case 1:
                iv_volume.setImageResource(R.mipmap.luyin_1);
                break;
            case 2:
                iv_volume.setImageResource(R.mipmap.luyin_2);
                break;
            case 3:
                iv_volume.setImageResource(R.mipmap.luyin_3);
                break;
            case 4:
                iv_volume.setImageResource(R.mipmap.luyin_4);
                break;
            case 5:
                iv_volume.setImageResource(R.mipmap.luyin_5);
                break;
            case 6:
                iv_volume.setImageResource(R.mipmap.luyin_6);
                break;
            case 7:
                iv_volume.setImageResource(R.mipmap.luyin_7);
                break;
            default:
                break;
        }
    }

    /**
     * Message codes for the upload callbacks. UPLOAD_FILE_DONE, UPLOAD_IN_PROCESS and
     * UPLOAD_INIT_PROCESS are the ones sent to handler below.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;  //  上传文件响应
    public static final int TO_SELECT_PHOTO = 3;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * Sends the recorded file as multipart field "file", with a signed timestamp, the user code
     * and the watch imei. Any exception is printed and the upload is dropped.
     */
    private void uploadAmr(String uploadFile) {
        try {
            MyApplication app = (MyApplication) this.getApplication();
            app.getLoginnum();
            String staffCode = app.getUserCode();
            String timestr = MyCommon.getTimestr();               //调用获取Timestr方法
            String sign = MyCommon.getSignTest(timestr);          //调用获取Sign方法
            // Registers this activity on the shared UploadUtil instance before starting, so the
            // progress and completion callbacks come back here.
            UploadUtil.getInstance().setOnUploadProcessListener(this);  //设置上传监听
            Map<String, String> params = new HashMap<String, String>();
            params.put("timeStr", timestr);
            params.put("sign", sign);
            params.put("staffCode", staffCode);
            params.put("imei", imei);
            UploadUtil.getInstance().uploadFile(uploadFile, "file",
                    MyCommon.getDeviceUrl("Upload/ImeiFile"), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each upload callback only wraps its arguments in a Message and sends it to handler. The
     * handling therefore runs on handler's thread, the main thread here.
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    /**
     * Only UPLOAD_FILE_DONE is acted on; progress and init messages fall through to the default
     * handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_FILE_DONE) {
                Log.e("result", "响应码：" + msg.arg1 + "\n" + "响应信息：" + msg.obj + "\n" + "耗时："
                        + UploadUtil.getRequestTime() + "秒");       //响应码 + 响应信息 + 耗时
                // A response code of 1 is treated as a completed request. The body must then be
                // JSON whose "Error" is the string "0" for the upload to count as accepted.
                if (msg.arg1 == 1) {
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        String status;
                        status = obj.getString("Error");
                        if (status.equals("0")) {
                            JSONArray data = obj.getJSONArray("Data");
                            JSONObject o = data.getJSONObject(0);
                            String path = o.getString("path");
                            // Refreshes the list at once instead of waiting for the next 4 s poll.
                            // The refresh still redraws only if the returned array changed.
                            loadDataInitNotify();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 本地消息  可以在列表中左右分布
     */
    public class Adapter_One extends BaseAdapter {

        /**
         * Holds the list given to the constructor. receive_data_json passes dataList back in
         * through updateListView, so this is normally the same object as dataList.
         */
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mData;

        public Adapter_One(Context context, List<Map<String, Object>> mData) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = mData;
        }

        /**
         * Two view types make the ListView recycle left rows only into left rows and right rows
         * only into right rows. This is what keeps the ViewHolder casts in getView matching.
         */
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        //根据路径是否含 phone2watch 判断左右布局
        @Override
        public int getItemViewType(int position) {
            // Example: a path containing "phone2watch" gives TYPE_2 (right side, sent from the
            // phone); any other path gives TYPE_1 (left side).
            String path = mData.get(position).get("armPath").toString();
            if (path.indexOf("phone2watch") != -1) {
                return TYPE_2;// TYPE_2、1：手机发送消息至手表，右边消息布局
            } else {
                return TYPE_1;// TYPE_1、0：手表发送消息至手机，左边消息布局
            }
        }

        final int VIEW_TYPE = 2;//写几就是返回几个 View类型
        final int TYPE_1 = 0; //手表发送消息至手机
        final int TYPE_2 = 1; //手机发送消息至手表

        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The first time, inflates a row of the matching side and stores its holder in the view
         * tag; a recycled view supplies its holder instead. It then shows a fixed label and the
         * avatar and binds a tap that plays the row's path.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder_left holder_L = null;
            ViewHolder_right holder_R = null;
            if (convertView == null) {
                if (type == TYPE_1) {
                    convertView = mInflater.inflate(R.layout.activity_xiaole_lv_item_left, null);
                    holder_L = new ViewHolder_left();
                    holder_L.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                    holder_L.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
                    convertView.setTag(holder_L);
                } else if (type == TYPE_2) {
                    convertView = mInflater.inflate(R.layout.activity_xiaole_lv_item_right, null);
                    holder_R = new ViewHolder_right();
                    holder_R.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                    holder_R.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
                    convertView.setTag(holder_R);
                }
            } else {
                if (type == TYPE_1) {
                    holder_L = (ViewHolder_left) convertView.getTag();
                } else if (type == TYPE_2) {
                    holder_R = (ViewHolder_right) convertView.getTag();
                }
            }
            switch (type) {
                case TYPE_1://手表发送消息至手机，左边消息布局
                    final String leftPath = mData.get(position).get("armPath").toString();
                    holder_L.tv_msg.setText("amr文件");
                    holder_L.tv_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path is captured in a final local, so each listener plays the
                            // clip it was bound with; a reused view gets a new listener on its
                            // next bind.
                            mRecordUtil.startPlayWeb(leftPath, false);
                        }
                    });
                    imageLoader.displayImage(img_client, holder_L.iv_headimg, ILCWhite.mHallIconLoaderOptions);
                    break;
                case TYPE_2://手机发送消息至手表，右边消息布局
                    final String rightPath = mData.get(position).get("armPath").toString();
                    holder_R.tv_msg.setText("amr文件");
                    holder_R.tv_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mRecordUtil.startPlayWeb(rightPath, false);
                        }
                    });
                    imageLoader.displayImage(img, holder_R.iv_headimg, ILCWhite.mHallIconLoaderOptions);//自己的头像
                    break;


                default:
                    break;
            }
            return convertView;
        }

        public class ViewHolder_left {
            public TextView tv_msg;
            public ImageView iv_headimg;
        }

        public class ViewHolder_right {
            public TextView tv_msg;
            public ImageView iv_headimg;
        }

        /**
         * A null list is replaced by an empty one so getCount and getItem still work. After the
         * refresh the list scrolls to its last row.
         */
        public void updateListView(List<Map<String, Object>> data) {
            if (data == null) {
                mData = new ArrayList<Map<String, Object>>();
            } else {
                mData = data;
            }
            notifyDataSetChanged();
            lv_main.setSelection(getCount() - 1);//定位到最后一行
        }

    }

    //判断权限集合
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO

    };

    /**
     * Holds the permissions from the array above that checkSelfPermission reported as not granted.
     * It is rebuilt on each initPermission call.
     */
    List<String> mPermissionList = new ArrayList<>();
    private final int mRequestCode = 100;

    /**
     * 申请尚未授予的权限
     */
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // When at least one is missing, the request passes the whole permissions array,
            // including any already granted. The answer arrives in onRequestPermissionsResult with
            // mRequestCode.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    /**
     * Results for other request codes are ignored. If any entry in grantResults is denied, a
     * dialog pointing to the app's settings is shown; nothing is done when all are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //这里是拒绝给APP权限
                    hasPermissionDismiss = true;
                }
            }
            //如果有没有被允许的权限
            if (hasPermissionDismiss) {
                showPermissionDialog();
            }
        }
    }

    AlertDialog mPermissionDialog;

    /**
     * The dialog is built once and kept in mPermissionDialog, so repeated denials show the same
     * instance. "设置" opens this app's details page in system settings, and "取消" only dismisses the
     * dialog.
     */
    private void showPermissionDialog() {
        if (null == mPermissionDialog) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // "package:" plus the package name is the URI form the app details
                            // settings screen expects.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    /**
     * Relies on showPermissionDialog having created the dialog first; only its two buttons call
     * this.
     */
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
	}
}
