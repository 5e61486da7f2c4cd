package com.welsaro.screenlock;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty subclass; all behaviour comes from AppGlideModule.
 */
public final class SimiAppGlideModule extends AppGlideModule {
}
