/*
 * Gives the app a typed form of Glide's RequestOptions. Each override forwards to the inherited
 * builder method and casts the result back, so a chain of calls keeps returning AppGlideOptions
 * instead of the base type. No state of its own is added; every setting lives in the inherited
 * fields. lock and autoClone change how later calls in a chain treat this same object.
 */
package app.dsl.builder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every cast below relies on the superclass returning either this object or a copy made through
 * clone, which keeps the runtime class. A path that built a fresh plain RequestOptions would throw
 * ClassCastException at the cast.
 */
public final class AppGlideOptions extends RequestOptions implements Cloneable {
    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions format(@NonNull DecodeFormat format) {
        return (AppGlideOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions override(int size) {
        // Sets width and height to the same value, so override(300) asks for a 300 by 300 target,
        // the same as override(300, 300).
        return (AppGlideOptions) super.override(size);
    }

    @CheckResult
    @NonNull
    @Override
    @Deprecated
    @SafeVarargs
    public final AppGlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (AppGlideOptions) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        // The annotation limits quality to 0 to 100; the value is used when the decoded bitmap is
        // encoded in the format set by encodeFormat.
        return (AppGlideOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float multiplier) {
        // The multiplier scales the requested size, so 0.5 on a 400 by 200 target asks for 200 by
        // 100 pixels.
        return (AppGlideOptions) super.sizeMultiplier(multiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions centerInside() {
        return (AppGlideOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // The optional form applies the transformation only to resource types that can take it,
        // where transform would fail on a type with no matching transformation.
        return (AppGlideOptions) super.optionalTransform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions fallback(@Nullable Drawable drawable) {
        return (AppGlideOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions optionalCircleCrop() {
        return (AppGlideOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (AppGlideOptions) super.encodeFormat(compressFormat);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions timeout(@IntRange(from = 0) int timeout) {
        // The timeout is in milliseconds and the annotation requires it to be at least 0.
        return (AppGlideOptions) super.timeout(timeout);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions dontTransform() {
        // Drops transformations set earlier in the chain, so it must come before any
        // transformation meant to stay.
        return (AppGlideOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions fitCenter() {
        return (AppGlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions centerCrop() {
        return (AppGlideOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions dontAnimate() {
        return (AppGlideOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        // The time is given in microseconds, so 2000000 selects the frame at two seconds into a
        // video.
        return (AppGlideOptions) super.frame(frameTimeMicros);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppGlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores the value under its Option key, and setting the same option again replaces the
        // earlier value.
        return (AppGlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions priority(@NonNull Priority priority) {
        return (AppGlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppGlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    public AppGlideOptions lock() {
        return (AppGlideOptions) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppGlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies only the settings the argument has explicitly set onto this object, overwriting
        // matching ones; values the argument never set leave these unchanged.
        return (AppGlideOptions) super.apply(options);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppGlideOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppGlideOptions) super.transform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions placeholder(@Nullable Drawable drawable) {
        return (AppGlideOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppGlideOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (AppGlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions optionalCenterInside() {
        return (AppGlideOptions) super.optionalCenterInside();
    }

    /**
     * Locks this object and makes each later modifying call work on a clone, so a shared default
     * instance is never changed by callers chaining onto it.
     */
    @NonNull
    @Override
    public AppGlideOptions autoClone() {
        return (AppGlideOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions optionalFitCenter() {
        return (AppGlideOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions disallowHardwareConfig() {
        return (AppGlideOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppGlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions signature(@NonNull Key key) {
        // The key becomes part of the cache keys, so changing it, for example by using a new
        // version number, makes earlier cached results miss.
        return (AppGlideOptions) super.signature(key);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions theme(@Nullable Resources.Theme theme) {
        return (AppGlideOptions) super.theme(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppGlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions error(@DrawableRes int resourceId) {
        return (AppGlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions fallback(@DrawableRes int resourceId) {
        // Fallback is shown when the model is null, placeholder while loading, and error when the
        // load fails. For each of these, setting the resource-id form clears a Drawable set
        // earlier, and the reverse.
        return (AppGlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // When true, a load whose result is not in a cache fails instead of fetching from the
        // source.
        return (AppGlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    @Override
    @SafeVarargs
    public final AppGlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (AppGlideOptions) super.transform(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions optionalCenterCrop() {
        return (AppGlideOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    public AppGlideOptions clone() {  // Note the return type change.
        return (AppGlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions error(@Nullable Drawable drawable) {
        return (AppGlideOptions) super.error(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions circleCrop() {
        return (AppGlideOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions decode(@NonNull Class<?> resourceClass) {
        return (AppGlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        // The strategy decides how a larger source is scaled down to the requested size while
        // decoding.
        return (AppGlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions override(int width, int height) {
        return (AppGlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions useAnimationPool(boolean toggle) {
        return (AppGlideOptions) super.useAnimationPool(toggle);
    }

    @CheckResult
    @NonNull
    @Override
    public AppGlideOptions placeholder(@DrawableRes int resourceId) {
        return (AppGlideOptions) super.placeholder(resourceId);
    }
}
