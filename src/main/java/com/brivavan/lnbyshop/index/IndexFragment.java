/*
 * Shows the home screen as a WebView that loads a bundled HTML page, with a native search box
 * above it. onViewCreated reads the user code and type from MyApplication and sends the user to
 * denglu_ac when the code is null or empty. It then sets up the WebView, the search button and
 * pull-to-refresh, in that order. The page calls native code through the object registered as
 * "Android" to read the user fields and to open the product list or product detail screens. Native
 * search and page-triggered listing both start IndexToGoodsActivity with the same three extras:
 * isSearch, goodsClassCode and name.
 */
package com.brivavan.lnbyshop.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivavan.lnbyshop.BaseFragment;
import com.brivavan.lnbyshop.R;
import com.brivavan.lnbyshop.RegisterLogin.denglu_ac;
import com.brivavan.lnbyshop.common.MyCommon;
import com.brivavan.lnbyshop.common.xj_AM_Base;
import com.brivavan.lnbyshop.myApplication.MyApplication;

public class IndexFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;

    private WebView webView;
    /**
     * Copied from MyApplication in onViewCreated and handed to the page by
     * WebAppInterface.getUserCode and getUserType.
     */
    public int userType;
    public String userCode;
    private EditText et_search;
    private ImageButton ib_searchSubmit;

    @Override
    protected View bindLayout(LayoutInflater inflater) {
        // Inflated without a parent; onCreateView returns this view as the fragment's root.
        return inflater.inflate(R.layout.fragment_index, null);
    }

    /**
     * Left empty; the search views are bound later in bind_btn, called from onViewCreated.
     */
    @Override
    protected void bind_var(View view) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater);
        bind_var(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the app's Application class to be MyApplication, otherwise it throws
        // ClassCastException.
        MyApplication application = (MyApplication) getActivity().getApplication();
        userCode = application.getUserCode(); //获取全局共享变量
        userType = application.getUserType(); //获取全局共享变量
        // A null or empty user code clears every activity, clears the "FrontUser" stored data and
        // starts denglu_ac; the WebView setup below still runs after this branch.
        if (userCode == null || userCode.equals("")) {
            xj_AM_Base.getScreenManager().popAllActivity();//退出整个应用
            MyCommon.clear_sp(getActivity(), "FrontUser");//清除本地用户信息
            Intent intent = new Intent(mContext, denglu_ac.class);
            startActivity(intent);
        }
        webView = view.findViewById(R.id.index);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // JavaScript must be on for the page to reach the bridge, and the interface is added
        // before loadUrl so the "Android" object exists when the page's scripts first run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl("file:///android_asset/www/Itcarev5/html/index/index.html");
        bind_btn(view);
        // Must follow the findViewById for swipeRefreshLayout, which the listener uses.
        pullRefresh();
    }

    /**
     * Each pull reloads the same asset page; the Handler is created on the main thread, so the
     * spinner is hidden 2500 ms later whether or not the page has finished loading.
     */
    public void pullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl("file:///android_asset/www/Itcarev5/html/index/index.html");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2500);
            }
        });

    }

    /**
     * 绑定btn对象
     *
     * @param view
     */
    private void bind_btn(View view) {
        et_search = view.findViewById(R.id.et_search);
        ib_searchSubmit = view.findViewById(R.id.ib_searchSubmit);
        // Needs ib_searchSubmit in fragment_index, otherwise findViewById returns null and this
        // line throws.
        ib_searchSubmit.setOnClickListener(clickListener);
    }

    /**********************************/
    /* 定义点击跳转Activity
    /********************************/
    View.OnClickListener clickListener = new View.OnClickListener() {
        Intent intent = new Intent();
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ib_searchSubmit) {
                // Trimmed first, so input of only spaces, e.g. "  ", becomes "" and shows the
                // prompt instead of navigating.
                String name = et_search.getText().toString().trim();
                if (name.equals("")) {
                    show_msg("请输入商品名称");
                } else {
                    intent.setClass(mContext, IndexToGoodsActivity.class);
                    // Same extras that the page passes through sendIndexToGoods; goodsClassCode is
                    // empty for a text search.
                    intent.putExtra("isSearch", "搜索");
                    intent.putExtra("goodsClassCode", "");
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
            }
        }
    };


    /**
     * Its annotated methods are called from page JavaScript on the WebView's background thread,
     * not the UI thread, and return the fragment's fields as they are at call time.
     */
    private class WebAppInterface {
        IndexFragment fragment; //所在的Fragment
        //实例化Intent类，以便Activity之间跳
        Intent intent = new Intent();

        public WebAppInterface(IndexFragment fragment) {
            this.fragment = fragment;
        }

        @JavascriptInterface
        public String getUserCode() {
            return userCode;
        }

        @JavascriptInterface
        public int getUserType() {
            return userType;
        }

        //跳转至商品详情
        @JavascriptInterface
        public void sendIndexToGoodsDetail(String goodsCode) {
            // Uses the fragment's mContext as the source, and startActivity resolves to the
            // enclosing fragment's method.
            intent.setClass(fragment.mContext, IndexToGoodsDetailActivity.class);
            intent.putExtra("goodsCode", goodsCode);
            startActivity(intent);
        }

        @JavascriptInterface
        public void sendIndexToGoods(String isSearch, String goodsClassCode, String name) {
            intent.setClass(fragment.mContext, IndexToGoodsActivity.class);
            intent.putExtra("isSearch", isSearch);
            intent.putExtra("goodsClassCode", goodsClassCode);
            intent.putExtra("name", name);
            startActivity(intent);
        }


    }

}
