/*
 * Builds a screen for submitting a medical-exam report: the user picks a date, types an
 * institution name and adds report images from the gallery one at a time. Each picked image is
 * uploaded straight away through UploadUtil, and onUploadDone receives the result. When the server
 * accepts an image, its server path goes into reportImgList and its local path into imageBeans,
 * which drives the thumbnail grid. submit checks the three inputs and posts them, together with
 * reportImgList, to Report/Add through Volley. A success reply closes the screen. localPath and
 * imgName carry the current pick from onActivityResult to uploadImage and then to onUploadDone.
 */
package com.brivavan.lnbyshop.zhiXiang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.TimePickerView;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.MyJsonRequest;
import com.brivavan.lnbyshop.myApplication.MyApplication;
import com.brivavan.lnbyshop.utils.UploadUtil;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  上传报告
 */
public class UploadReportActivity extends Activity implements UploadUtil.OnUploadProcessListener {

    /**
     * onActivityResult sets both before it calls uploadImage, which sends them; onUploadDone reads
     * localPath again to show the thumbnail for that same pick.
     */
    String localPath = "";
    String imgName = "";
    private RequestQueue mainQueue;
    private Context mContext;
    private String userCode;
    private ImageButton headerBack;
    private TextView headerTitle;
    private RelativeLayout rl_day; //选择日期
    private TextView tv_time; // 时间
    private ImageButton ib_add; //上传图片 按钮
    private LinearLayout linearLayout = null;
    private EditText et_jiGou; //体检机构
    private TimePickerView pvTime;
    /**
     * Gets one entry per image the server accepted, holding its local file path; updateLayout
     * draws the grid only from this list.
     */
    private ArrayList<ImageBean> imageBeans = new ArrayList<>();
    private Button submit;
    private TextView tv_history;
    /**
     * Holds the server-side path strings returned by successful uploads, in upload order; submit
     * refuses to send while it is empty and sends it unchanged as "reportImgList".
     */
    private JSONArray reportImgList = new JSONArray();
    protected Boolean clickEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_report);
        MyApplication application = (MyApplication) getApplication();
        userCode = application.getUserCode();
        mContext = this;
        mainQueue = Volley.newRequestQueue(this);
        // Both calls finish inside onCreate, so pvTime is built before any rl_day click can reach
        // pvTime.show.
        bind_var();
        initTime();
    }

    private void bind_var() {
        headerBack = findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText("报告上传");
        linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
        tv_time = findViewById(R.id.tv_time);
        et_jiGou = findViewById(R.id.et_jiGou);
        rl_day = findViewById(R.id.rl_day);
        ib_add = findViewById(R.id.ib_add);
        submit = findViewById(R.id.submit);
        tv_history = findViewById(R.id.tv_history);
        rl_day.setOnClickListener(clickListener);
        ib_add.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
        tv_history.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Only the history branch uses this shared Intent; the image-pick branch declares a local
        // Intent that shadows it.
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {
            // These are separate ifs, not else-ifs; a view has one id, so at most one branch
            // matches per click.
            if (v.getId() == R.id.headerBack) {
                finish();
            }
            if (v.getId() == R.id.rl_day) {
                // Passing tv_time here makes it the View handed to onTimeSelect, which is why that
                // callback can cast v to TextView and write the date into it.
                pvTime.show(tv_time);
            }
            if (v.getId() == R.id.ib_add) {
                //选择图片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // onActivityResult uses request code 1000 to recognise this gallery result.
                startActivityForResult(intent, 1000);
            }
            if (v.getId() == R.id.submit) {
                submit();
            }
            if (v.getId() == R.id.tv_history) {
                intent.setClass(mContext, HistoryReportActivity.class);
                startActivity(intent);
            }
        }
    };

    private void initTime() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 here is January and 11 below is December;
        // setRangDate uses these two bounds to limit the wheels.
        startDate.set(2013, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2029, 11, 28);

        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                ((TextView) v).setText(getTimes(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setLabel("年", "月", "日", "时", "", "")
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
    }

    private String getTimes(Date date) {
        // Zero-padded output: the fifth day of July gives month 07 and day 05, joined by hyphens
        // after the four-digit year. A new formatter is made on each call because SimpleDateFormat
        // is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 with RESULT_OK is handled; a cancelled pick does nothing and leaves
        // earlier uploads untouched.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // DATA holds a filesystem path, which UploadUtil and FileInputStream both
                    // need. getColumnIndexOrThrow throws if the provider has no such column.
                    // Scoped storage may give no path: then the image is copied into the cache.
                    String path = MyCommon.getPickedPath(this, uri, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                    localPath = path;
                    // Takes the text after the last slash, so a path ending in /DCIM/a.jpg gives
                    // "a.jpg"; a path with no slash gives -1 + 1 = 0, so the whole path is used.
                    imgName = path.substring(path.lastIndexOf("/") + 1);
                    Log.e("返回路径path-->", localPath);
                    Log.e("返回imgName-->", imgName);
                    uploadImage();
                }
                // The cursor is closed whether or not moveToFirst found a row; an empty cursor
                // just skips the upload.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void updateLayout() {
        // The grid is rebuilt from scratch on every call, so the views always match imageBeans
        // exactly.
        linearLayout.removeAllViews();
        LinearLayout ll = null;
        for (int i = 0; i < imageBeans.size(); i++) {
            // Each fourth image starts a new horizontal row: indices 0–3 go in row one, 4–7 in row
            // two. Because i starts at 0, ll is created before its first addView.
            if (i % 4 == 0) {//4个一行
                ll = new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.HORIZONTAL);//设置线性布局显示方向
                linearLayout.addView(ll);
            }
            ImageView iv = new ImageView(mContext);
            setImgLayoutParams(iv);
            setImageBitmap(iv, imageBeans.get(i).getPath());
            ll.addView(iv);
        }
    }

    private void setImgLayoutParams(ImageView imgView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        // Sizes are raw pixels, not dp. Height copies width, so each thumbnail is a 140×140 px
        // square with a 20 px right gap, and a full row of four takes 4 × 160 = 640 px.
        lp.width = 140;
        lp.height = lp.width;
        lp.rightMargin = 20;
        imgView.setLayoutParams(lp);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void setImageBitmap(final ImageView iv, final String path) {
        // The stream is closed by try-with-resources, and the image is decoded at full size. Any
        // failure, such as a missing file, is only printed and leaves the ImageView empty.
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            iv.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //上传图片
    public void uploadImage() {
        // This loader stays up until onUploadDone, whose last line dismisses it.
        CustomLoading.init(mContext, true).show_rect();
        String uploadImageUrl = MyCommon.getHttpUrl("Upload/Imgs");
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // Registering this Activity on the object from getInstance is what routes the result back
        // to onUploadDone.
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
        Map<String, String> params = new HashMap<>();
        // sign is derived from this same timeStr, and both are sent together; submit builds its
        // own pair the same way for its request.
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);
        params.put("timeStr", timeStr);
        params.put("sign", sign);
        params.put("staffCode", "00000000-0000-0000-0000-000000000000");
        params.put("file", imgName);
        uploadUtil.uploadFile(localPath, "file", uploadImageUrl, params);
    }

    @Override
    public void initUpload(int fileSize) {

    }

    @Override
    public void onUploadProcess(int uploadProgress) {

    }

    @Override
    public void onUploadDone(final int responseCode, String message) {
        Log.e("message", message);
        Log.e("responseCode", String.valueOf(responseCode));
        // Only responseCode 1 is treated as a finished upload; any other value shows the
        // pick-again toast. The body is then read as JSON, where "error" 0 means the image was
        // accepted.
        if (responseCode == 1) {
            try {
                JSONObject reply = new JSONObject(message);
                if (reply.getInt("error") == 0) {
                    JSONObject data = reply.getJSONObject("data");
                    String path = data.getString("path");
                    // After these puts, data is only logged; nothing else reads it.
                    data.put("localPath", localPath);
                    data.put("path", path);
                    Log.e("path-->", path);
                    Log.e("data-->", MyCommon.getImgUrl(path));
                    Log.e("jsonObject-->", String.valueOf(data));
                    // The server path is added here, while the matching imageBeans entry is added
                    // later in the Runnable; each accepted upload adds one to both lists.
                    reportImgList.put(path); //请求接口需要的数组
                    Log.e("reportImgList-->", String.valueOf(reportImgList));
                    // This callback runs off the UI thread, so the thumbnail grid is changed, like
                    // the other branches' Toasts are shown, via runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageBean bean = new ImageBean();
                            bean.setPath(localPath);
                            //图片数量动态填充显示
                            imageBeans.add(bean);
                            updateLayout();
                        }
                    });
                } else {
                    CustomLoading.dis();
                    final String msg = reply.getString("message");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CustomLoading.dis();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "图片上传失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Reached after every branch above, so the loader is dismissed even on success and on a
        // JSON error; the failure branches simply call dis twice.
        CustomLoading.dis();
    }

    //上传体检报告
    private void submit() {
        String inspectTime = tv_time.getText().toString();
        String hospitalName = et_jiGou.getText().toString();
        // tv_time is only written by onTimeSelect, so comparing with this placeholder text is how
        // a report with no chosen date is caught.
        if (inspectTime.equals("未选择")) {
            Toast.makeText(mContext, "请选择体检时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only an empty string is rejected; a name of only spaces passes.
        if (hospitalName.equals("")) {
            Toast.makeText(mContext, "请输入机构名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // At least one upload must have been accepted, since only onUploadDone adds to
        // reportImgList.
        if (reportImgList.length() == 0) {
            Toast.makeText(mContext, "请至少上传一张体检报告", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("666", String.valueOf(reportImgList));
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timeStr);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("timeStr", timeStr);
            jsonRequest.put("sign", sign);
            jsonRequest.put("userCode", userCode);
            jsonRequest.put("inspectTime", inspectTime);
            jsonRequest.put("hospitalName", hospitalName);
            jsonRequest.put("reportImgList", reportImgList);
        } catch (Exception e) {
            // If building the body fails, this only logs, and the request is still sent with
            // whatever fields were already put.
            Log.e("btn_submit", e.getMessage());
        }
        Log.e("上传报告接口", String.valueOf(jsonRequest));
        clickEnable = false;

        String httpUrl = MyCommon.getHttpUrl("Report/Add");
        // which = 1 selects the branch in onResponse that shows the success toast and finishes the
        // Activity.
        com_post_data_json(httpUrl, jsonRequest, 1);

    }

    public void com_post_data_json(final String httpurl, JSONObject jreq, final int which) {
        Log.e(httpurl, jreq.toString());
        CustomLoading.init(mContext, true).show_rect();
        // Volley delivers both listeners on the main thread, so they can show Toasts and call
        // finish directly without runOnUiThread.
        JsonRequest<JSONObject> jreq_post = new MyJsonRequest(Request.Method.POST, httpurl, jreq,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CustomLoading.dis();
                        Log.e("返回参数", response.toString());
                        try {
                            // An "error" of 0 means the report was saved; any other value shows
                            // the server's "message". Parse exceptions are swallowed, but the
                            // loader is already dismissed above.
                            int err = response.getInt("error");
                            if (err == 0) {
                                if (which == 1) {
                                    Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(mContext, (response.getString("message")), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(httpurl, error.getMessage(), error);
                CustomLoading.dis();
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The timeout is in milliseconds, so 500000 ms is about 8.3 minutes per attempt, with
        // Volley's default retry count and backoff multiplier.
        jreq_post.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(jreq_post);
    }

    /**
     * Wraps only the local file path used to redraw a thumbnail; being a non-static inner class,
     * each instance also holds a reference to the Activity.
     */
    class ImageBean {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
