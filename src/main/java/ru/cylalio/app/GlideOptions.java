package ru.cylalio.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * The type of the default request options that GlideRequests keeps.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
