package com.syririo.scan;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry point that Glide's annotation processor would generate from MyAppGlideModule. Glide
 * hands out GlideRequests through GeneratedAppGlideModuleImpl, so the cast always holds.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
