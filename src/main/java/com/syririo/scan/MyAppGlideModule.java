/*
 * Registers an app-level Glide module, annotated @GlideModule, with default settings.
 */
package com.syririo.scan;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
