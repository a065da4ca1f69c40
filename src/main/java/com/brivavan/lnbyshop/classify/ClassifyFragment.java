/*
 * Shows the category page, a local HTML file, in a WebView with JavaScript enabled and
 * WebAppInterface attached under the name "Android". The page reads the user code through the
 * bridge and asks for native screens to be opened with the values it passes. userCode is copied
 * from MyApplication in onActivityCreated.
 */
package com.brivavan.lnbyshop.classify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivavan.lnbyshop.BaseFragment;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.index.IndexToGoodsActivity;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class ClassifyFragment extends BaseFragment {
    private WebView webView;
    /**
     * Null until onActivityCreated runs; getUserCode returns whatever is here at the moment of the
     * call.
     */
    public String userCode;

    @Override
    protected View bindLayout(LayoutInflater inflater) {
        // Inflated with a null parent, so the root view gets no layout params from a container.
        return inflater.inflate(R.layout.fragment_classify, null);
    }

    @Override
    protected void bind_var(View view) {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        userCode = myApplication.getUserCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //返回ViewFragment的UI
        View view = bindLayout(inflater);
        // onCreateView is overridden to call bindLayout and bind_var directly.
        bind_var(view);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //        获取WebView控件
        webView = (WebView) view.findViewById(R.id.classify);
        //Javascript默认是被禁止的，许多页面现在基本上都引入了JS，所以我们需要去设置WebView使它支持JS
        webView.getSettings().setJavaScriptEnabled(true);
        // 把自定义的内部类WebAppInterface注册给WebView
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // The interface is added before loadUrl because injected objects become visible to the
        // page only from the next load onward.
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/classify/classify.html");
    }

    /**
     * 供JavaScript调用的接口
     * 自定义一个内部类
     */
    private class WebAppInterface {
        /**
         * One Intent is reused for every call, so extras build up: a sendSong after
         * sendIndexToGoods still carries isSearch and goodsClassCode.
         */
        Intent intent = new Intent();
        ClassifyFragment fragment;
        public WebAppInterface(ClassifyFragment fragment) {
            this.fragment = fragment;

        }

        @JavascriptInterface
        public String getUserCode() {
            return userCode;
        }

        /**
         * 由js调用，跳转商品列表
         */
        @JavascriptInterface
        public void sendIndexToGoods(String sourceType,String goodsClassCode,String name) {
            intent.setClass(fragment.mContext, IndexToGoodsActivity.class);
            // sourceType is passed under the key "isSearch".
            intent.putExtra("isSearch",sourceType);
            intent.putExtra("goodsClassCode",goodsClassCode);
            intent.putExtra("name", name);

            startActivity(intent);
        }

        /**
         * 由js调用
         */
        @JavascriptInterface
        public void sendSong(String menuName, String subMenu) {
            System.out.println(subMenu);
            // SongActivity reads these same "Menuname" and "subMenu" keys.
            intent.setClass(fragment.mContext, SongActivity.class);
            intent.putExtra("Menuname",menuName);
            intent.putExtra("subMenu",subMenu);
            startActivity(intent);
        }


        /**
         * 由js调用
         */
        @JavascriptInterface
        public void sendTravel(String menuName,String subMenu) {
            intent.setClass(fragment.mContext, TravelActivity.class);
            intent.putExtra("Menuname",menuName);
            intent.putExtra("subMenu",subMenu);
            startActivity(intent);
        }


    }


}
