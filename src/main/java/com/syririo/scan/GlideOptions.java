package com.syririo.scan;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options class that Glide's annotation processor would generate; the module adds no options
 * of its own.
 */
public final class GlideOptions extends RequestOptions {
}
