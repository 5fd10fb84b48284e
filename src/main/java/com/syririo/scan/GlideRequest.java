/*
 * Wraps Glide's RequestBuilder so that option calls return GlideRequest. Each setter applies its
 * option to getMutableOptions() and stores the result back in requestOptions. The load overloads
 * only narrow the return type of the superclass call. The constructor is package-private, so only
 * code in this package can create one.
 */
package com.syririo.scan;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The request builder that Glide's annotation processor would generate: each option the app calls
 * is set on this request's options and the builder itself is returned, so chains keep this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // Storing the result back into requestOptions means later option calls on this builder build
    // on the same options.
    this.requestOptions = getMutableOptions().diskCacheStrategy(strategy);
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
    this.requestOptions = getMutableOptions().skipMemoryCache(skip);
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> override(int width, int height) {
    this.requestOptions = getMutableOptions().override(width, height);
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    this.requestOptions = getMutableOptions().format(format);
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> fitCenter() {
    this.requestOptions = getMutableOptions().fitCenter();
    return this;
  }

  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> centerCrop() {
    this.requestOptions = getMutableOptions().centerCrop();
    return this;
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // The cast holds because the superclass load returns this same builder.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }
}
