/*
 * Builds one shared set of Universal Image Loader display options in the static initializer when
 * the class is first used. The same placeholder shows for an empty URI, while loading and on
 * failure.
 */
package com.brivavan.lnbyshop.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brivavan.lnbyshop.R;

/**
 * 管理图片显示
 */
public class ImageLoaderConfig {

    public static DisplayImageOptions mHallIconLoaderOptions;

    static {
        initHallIconLoader(); //加载图片显示配置
    }

    //图片显示的参数配置
    private static void initHallIconLoader() {
        mHallIconLoaderOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.def_none)
                .showImageOnLoading(R.mipmap.def_none)
                .showImageOnFail(R.mipmap.def_none)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)                       //不缓存到内存
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
}
