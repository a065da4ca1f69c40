/*
 * Keeps at most one loading dialog in static fields, tied to the Context that built it. Callers
 * get it from init, then call show_rect or show_rect_text to set a layout and display it. dis
 * dismisses and drops it, while hid only hides it. The state is shared by all callers, so init
 * from another context first discards the old owner's dialog.
 */
package com.brivavan.lnbyshop.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivavan.lnbyshop.R;

/**
 * 项目的自定义加载对话框
 */
public class CustomLoading  extends Dialog {

    private static CustomLoading mLoadingProgress;
    private static Boolean isCanCancel;
    private static Context mOwner; // 加载框所属的界面
    /**
     * The owner test is by reference. init(a,true) followed by init(b,false) drops a's dialog,
     * builds one for b, and leaves isCanCancel false.
     */
    public static CustomLoading init(Context context, boolean cancelable){
        if(mOwner!=context){
            dis(); // 另一界面留下的加载框
        }
        if(mLoadingProgress==null){
            mLoadingProgress=new CustomLoading(context,R.style.loading_dialog);
            mOwner=context;
        }
        // The flag is updated even when the dialog is reused, and it takes effect only in the next
        // show call.
        isCanCancel=cancelable;
        return mLoadingProgress;

    }


    public CustomLoading(Context context, int theme) {
        super(context, theme);
    }


    /**
     * This works on the static instance rather than this, so init must have run with no dis since;
     * otherwise mLoadingProgress is null.
     */
    public void show_rect(){
        mLoadingProgress.setCanceledOnTouchOutside(false);
        mLoadingProgress.setTitle("");
        mLoadingProgress.setContentView(R.layout.loading_rect);
        mLoadingProgress.setCancelable(isCanCancel);
        mLoadingProgress.show();
    }

    public void show_rect_text(){
        mLoadingProgress.setCanceledOnTouchOutside(false);
        mLoadingProgress.setTitle("");
        mLoadingProgress.setContentView(R.layout.loading_rect_text);
        mLoadingProgress.setCancelable(isCanCancel);
        mLoadingProgress.show();
    }


    // 卸载进度条框
    public static void dis() {
        // 进度条存在时关闭并释放

        if (mLoadingProgress!=null){
            // 所属界面已关闭时窗口已随之移除，只释放
            if (!(mOwner instanceof Activity) || !((Activity) mOwner).isDestroyed()){
                mLoadingProgress.dismiss();
            }
            // Cleared even when dismiss is skipped, so the next init builds a fresh dialog.
            mLoadingProgress=null;
            mOwner=null;
        }

    }

    // 隐藏进度条框
    public static void hid(){
        if (mLoadingProgress!=null){
            // Keeps the instance and owner, so a later init from the same context returns it for
            // showing again.
            mLoadingProgress.hide();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the dialog is first shown.
        hiddenBar();
    }

    //隐藏状态栏和底部虚拟导航栏
    private void hiddenBar(){
        // Sticky immersive mode lets a swipe reveal the bars briefly before they hide again.
        final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
