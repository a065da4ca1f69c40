/*
 * Holds one shared Universal Image Loader options object: def_none for empty, loading and failed
 * images, memory and disk caching, and integer-factor downsampling.
 */
package com.brivavan.lnbyshop.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brivavan.lnbyshop.R;

/**
 * 头像图片显示配置
 */
public class ILCWhite {

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
     */
    public static DisplayImageOptions mHallIconLoaderOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.def_none)
            .showImageOnLoading(R.mipmap.def_none)
            .showImageOnFail(R.mipmap.def_none)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
}
