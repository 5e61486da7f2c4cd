package com.welsaro.screenlock;

import imageloading.BaseGlideModule;

/**
 * Empty subclass; all behaviour comes from BaseGlideModule.
 */
public final class SimiAppGlideModule extends BaseGlideModule {
}
