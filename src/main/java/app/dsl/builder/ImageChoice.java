/*
 * Narrows Glide's request manager so that the request builders returned here are
 * ImageRequestBuilder instances and the default options it stores are AppGlideOptions. The as
 * override constructs the builder directly. The asX, load, download and downloadOnly overrides
 * call the superclass, which routes through as, and cast the result to the narrower type. The
 * default-option and listener setters return this same manager cast to ImageChoice so calls can
 * chain.
 */
package app.dsl.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class ImageChoice extends RequestManager {

    public ImageChoice(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already AppGlideOptions are stored as they are; any other
        // RequestOptions are applied onto a fresh AppGlideOptions, so the stored defaults keep the
        // subclass type.
        if (requestOptions instanceof AppGlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppGlideOptions().apply(requestOptions));
        }
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable byte[] model) {
        // The cast holds because the superclass builds this request through asDrawable, and so
        // through the as override below, which creates an ImageRequestBuilder.
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder<File>) super.asFile();
    }

    @CheckResult
    @Deprecated
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable URL imageUrl) {
        // Only narrows the return type of Glide's deprecated URL overload, and unlike the other
        // load methods it is not marked NonNull.
        return (ImageRequestBuilder<Drawable>) super.load(imageUrl);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable File file) {
        return (ImageRequestBuilder<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    public synchronized ImageChoice applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Merges the given options into the current defaults and returns this manager, so the cast
        // to ImageChoice cannot fail.
        return (ImageChoice) super.applyDefaultRequestOptions(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    @NonNull
    @Override
    public ImageChoice addDefaultRequestListener(RequestListener<Object> listener) {
        // Registers a listener that later requests from this manager receive, and returns this
        // manager for chaining.
        return (ImageChoice) super.addDefaultRequestListener(listener);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed builder originates here, so the casts in the other methods depend on this
        // returning an ImageRequestBuilder that shares this manager's Glide instance and context.
        return new ImageRequestBuilder<>(this.glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    public synchronized ImageChoice setDefaultRequestOptions(
            @NonNull RequestOptions requestOptions) {
        // Replaces the defaults outright; the superclass hands them to setRequestOptions above,
        // where they are wrapped into AppGlideOptions when needed.
        return (ImageChoice) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
       return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<File> downloadOnly() {
        // Like download below, this yields a File builder that fetches the source into the cache
        // rather than decoding it into an image.
        return (ImageRequestBuilder<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<File> download(@Nullable Object model) {
        return (ImageRequestBuilder<File>) super.download(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable String url) {
        return (ImageRequestBuilder<Drawable>) super.load(url);
    }

}
