/*
 * Runs a refund request for a seller order: the user enters an amount, picks a refund reason,
 * chooses one image from the gallery and submits. Submission has two steps. First, submitRefund
 * validates the form and starts an image upload through UploadUtil, with this activity as
 * listener. Then onUploadDone, on success, stores the server's reply as the image URL and posts
 * the refund as JSON through the activity's Volley queue. The type, path, imgName, remarks,
 * returnMoney and imgUrl fields carry state between these steps, and a loading dialog stays up
 * from upload start until a failure or the final response.
 */
package com.brivavan.lnbyshop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.common.CustomLoading;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.utils.UploadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RefundActivity extends Activity implements UploadUtil.OnUploadProcessListener {


    private ImageButton headerBack;
    private TextView headerTitle;
    private String orderSellerCode;
    /**
     * Order total from the "price" extra; it is prefilled as the refund amount and, parsed as a
     * float, is the upper bound checked in submitRefund.
     */
    private String price;
    private EditText et_money;
    private EditText et_remarks;
    private RadioButton radio_not;
    private RadioButton radio_damage;
    private ImageView img_upload;
    /**
     * Set only in onActivityResult after a successful pick; null means no image was chosen and
     * blocks submission.
     */
    private String path = null;//图片路径
    private String remarks;    //原因备注
    private String returnMoney;   //退款金额
    private String imgName = null; //图片名
    /**
     * Refund reason code set by the radio buttons, "not_send" or "bad_goods"; null until one is
     * clicked.
     */
    private String type = null;   //类别
    /**
     * Request code that matches the gallery pick in selectImage to its result in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private Button submit;
    private RequestQueue mainQueue;
    protected Context mContext;
    /**
     * Value returned by a successful upload, sent to the server as imgUrl.
     */
    private String imgUrl;//上传图片名


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        Intent intent = getIntent();
        orderSellerCode = intent.getStringExtra("orderSellerCode");
        price = intent.getStringExtra("price");

        headerBack = (ImageButton) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(clickListener);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText("申请退款");

        mContext = this;
        // One queue per activity; stopped in onDestroy.
        mainQueue = Volley.newRequestQueue(this);

        bind_var();
    }

    public void bind_var() {
        et_money = (EditText) findViewById(R.id.et_money);
        et_money.setText(price);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        radio_not = (RadioButton) findViewById(R.id.radio_not);
        radio_damage = (RadioButton) findViewById(R.id.radio_damage);
        img_upload = (ImageView) findViewById(R.id.img_upload);
        submit = (Button) findViewById(R.id.submit);

        radio_not.setOnClickListener(clickListener);
        radio_damage.setOnClickListener(clickListener);
        img_upload.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
    }

    //注册点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        // The checks are independent ifs, but each view id is distinct, so only one branch runs
        // per click.
        public void onClick(View v) {
            if (v.getId() == R.id.headerBack) {//返回按钮
                finish();
            }
            //未收货
            if (v.getId() == R.id.radio_not) {
                type = "not_send";
                Log.e("未收货", "未收货");
            }
            //商品损坏
            if (v.getId() == R.id.radio_damage) {
                type = "bad_goods";
                Log.e("商品损坏", "商品损坏");
            }
            //上传
            if (v.getId() == R.id.img_upload) {
                selectImage();
            }
            //提交
            if (v.getId() == R.id.submit) {
                submitRefund();
            }
        }
    };

    //从相册中选择图片
    public void selectImage(){
        // ACTION_PICK on the external image store returns a content URI for the chosen picture to
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
    }

    //对选择的图片赋值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick returns a result other than RESULT_OK and leaves the previous path and
        // preview unchanged.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && resultCode == RESULT_OK) {
            Uri uri = intent.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if(cursor.moveToFirst()){
                    // getColumnIndexOrThrow throws IllegalArgumentException when the returned
                    // cursor lacks the DATA column.
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = MyCommon.getPickedPath(this, uri, cursor.getString(columnIndex));
                    // Keeps the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
                    // "a.jpg"; a path with no slash is kept whole because lastIndexOf returns -1
                    // and the start becomes 0.
                    imgName = path.substring(path.lastIndexOf("/") + 1);
                    img_upload.setImageURI(uri);
                    Log.e("返回", String.valueOf(uri));
                    Log.e("返回路径", path);
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
    }

    //提交前判断
    public void submitRefund(){
        //获取填写的退款金额
        returnMoney = et_money.getText().toString().trim();
        //进行相应验证
        if (returnMoney.equals("")) {
            // The checks stop at the first failure, so each tap shows at most one toast and
            // nothing is uploaded until all pass.
            Toast.makeText(mContext, "退款金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isNumber(returnMoney) == false) {
            Toast.makeText(mContext, "请输入正确金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both strings are compared as floats; with price "100", an amount of "120" is rejected
        // while "100" passes.
        if (Float.parseFloat(price) < Float.parseFloat(returnMoney)){
            Toast.makeText(mContext, "退款金额不能大于订单总金额", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == null) {
            Toast.makeText(mContext, "请选择退款类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (path == null){
            Toast.makeText(mContext, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        remarks = et_remarks.getText().toString().trim();
        // Only starts the upload; the refund itself is posted later from onUploadDone.
        uploadImage();
    }

    //正则判断是否为合法金额（最多两位小数）
    public static boolean isNumber(String str) {
        // Accepts zero or a number without leading zeros, with an optional dot and up to two
        // decimals: "0", "12.5" and "12." match, while "012" and "1.234" do not.
        String reg = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches() == false) {
            return false;
        } else {
            return true;
        }
    }

    //上传图片
    public void uploadImage() {
        // The dialog stays up until onUploadDone reports failure or the refund request gets a
        // response or error.
        CustomLoading.init(mContext, true).show_rect();
        String url = MyCommon.getHttpUrl("Upload/UpLoadImgAdd");
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<>();
        params.put("staffCode", "00000000-0000-0000-0000-000000000000");
        params.put("file", imgName);
        uploadUtil.uploadFile(path, "file", url, params);
    }

    @Override
    public void initUpload(int fileSize) {

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        Log.e("message", message);
        Log.e("responseCode", String.valueOf(responseCode));
        // A response code of 1 is treated as success, and the message is then taken as the
        // uploaded image's URL.
        if (responseCode == 1){
            imgUrl = message;
            submit();
        } else {
            // The failure path posts to the UI thread before dismissing the dialog and showing a
            // toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomLoading.dis();
                    Toast.makeText(mContext, "图片上传失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    public void submit() {
        // A timestamp and a signature derived from it by MyCommon are sent along with the form
        // fields.
        String timstr = MyCommon.getTimestr();
        String sign = MyCommon.getSignTest(timstr);
        JSONObject map = new JSONObject();
        try {
            map.put("timestr", timstr);
            map.put("sign", sign);
            map.put("orderSellerCode", orderSellerCode);
            map.put("orderSellerCode", orderSellerCode);
            map.put("type", type);
            map.put("remarks", remarks);
            map.put("imgUrl", imgUrl);
            map.put("returnMoney", returnMoney);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String httpUrl = MyCommon.getHttpUrl("api/AppUser/OrderRefundApplyWaitReceive");
        Log.e("参数", String.valueOf(map));
        com_post_data_json(httpUrl, map, 1);
    }

    //post数据
    public void com_post_data_json(final String httpUrl, JSONObject map, final int status) {
        Log.d(httpUrl, map.toString());
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, httpUrl,
                map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        CustomLoading.dis();
                        try {
                            // An "Error" value of 0 means accepted: the caller then gets RESULT_OK
                            // and this screen closes. Otherwise the server's "Message" is shown
                            // and the form stays open.
                            int errorcode = jsonObject.getInt("Error");
                            if (errorcode == 0) {
                                Toast.makeText(mContext, "已提交申请，请等待审核", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                Log.e("message", jsonObject.getString("Message"));
                            }
                        } catch (Exception ex) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(httpUrl, volleyError.getMessage(), volleyError);
                CustomLoading.dis();
                Toast.makeText(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The timeout is 50 * 10000 = 500000 ms per attempt, with Volley's default retry count and
        // backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mainQueue.add(jsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, so its dispatcher threads do not outlive the
        // activity.
        mainQueue.stop();
    }
}
