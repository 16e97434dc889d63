/*
 * Wraps the image library's request builder in a subclass so that every chained configuration call
 * keeps returning that subclass instead of the base builder type. Each override forwards its
 * arguments unchanged to the inherited method and casts the result back, so behaviour stays the
 * same and only the static type of the chain changes. A chain usually starts from one of the two
 * constructors, passes through option, transformation and `load` calls in any order, and ends in
 * the inherited request-starting methods. `clone` and `getDownloadOnlyRequest` are the places that
 * produce a separate builder rather than continuing the same one.
 */
package app.dsl.builder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * `TranscodeType` is the type of resource the finished request delivers, for example `Drawable` or
 * `File`. Every fluent method below is redeclared with this class as its return type, so a caller
 * can mix calls freely without losing access to the subclass.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copy constructor: it takes over the state of `other` while switching the delivered type to
     * `transcodeClass`; `getDownloadOnlyRequest` uses it to turn this builder into a `File`
     * request.
     */
    public ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Starts a new builder bound to the given library instance, request manager and context, with
     * no model loaded yet.
     */
    public ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> override(int width, int height) {
        // The downcast is checked at run time against the class only, because generic arguments
        // are erased. It succeeds as long as the inherited method returns this object or a clone
        // of it, since cloning keeps the runtime class; any other builder class would throw
        // `ClassCastException` at this line. The same reasoning covers every cast in this class.
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> override(int size) {
        return (ImageRequestBuilder<TranscodeType>) super.override(size);
    }

    /**
     * The four plain transformations here call straight through to the library's crop and fit
     * options.
     */
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> centerInside() {
        return (ImageRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> fitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> circleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * The `optional` variants are the library's optional forms of the same transformations; the
     * plain forms above are separate calls.
     */
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> dontAnimate() {
        return (ImageRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * Turns transformations off for this request; it calls the library, as the other methods do,
     * and returns the same builder type.
     */
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> dontTransform() {
        return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
    }

    /**
     * Decides which forms of the resource the library writes to and reads from its disk cache for
     * this request.
     */
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(
            boolean flag) {
        return (ImageRequestBuilder<TranscodeType>)
                super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * Passing true makes the request look only in the caches.
     */
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (ImageRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> downsample(
            @NonNull DownsampleStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> timeout(
            @IntRange(from = 0) int timeoutMs) {
        return (ImageRequestBuilder<TranscodeType>) super.timeout(timeoutMs);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> ImageRequestBuilder<TranscodeType> optionalTransform(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation) {
        return (ImageRequestBuilder<TranscodeType>)
                super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> ImageRequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass,
                                                                               @NonNull Transformation<Y> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(resourceClass,
                transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> optionalTransform(
            @NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> transform(
            @NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> transform(
            @NonNull Transformation<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Deprecated
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> transforms(
            @NonNull Transformation<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (ImageRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (ImageRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> ImageRequestBuilder<TranscodeType> set(@NonNull Option<Y> option,
                                                                     @NonNull Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        return (ImageRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> sizeMultiplier(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> apply(
            @NonNull BaseRequestOptions<?> toApply) {
        // Merges the given options into this builder; `getDownloadOnlyRequest` relies on this
        // override so that its result keeps the subclass type.
        return (ImageRequestBuilder<TranscodeType>) super.apply(toApply);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> listener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public @NonNull ImageRequestBuilder<TranscodeType> error(
            @Nullable RequestBuilder<TranscodeType> errorBuilder) {
        return (ImageRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> thumbnail(
            float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    @SafeVarargs
    @CheckResult
    public final @NonNull ImageRequestBuilder<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... thumbnails) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> priority(
            @NonNull Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> encodeQuality(
            @IntRange(from = 0, to = 100) int quality) {
        return (ImageRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> encodeFormat(
            @NonNull Bitmap.CompressFormat format) {
        return (ImageRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> placeholder(
            @Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (ImageRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(
            @DrawableRes @RawRes @Nullable Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    @Deprecated
    @CheckResult
    public ImageRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> skipMemoryCache(
            boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<TranscodeType> theme(
            @Nullable Resources.Theme theme) {
        return (ImageRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    public @NonNull ImageRequestBuilder<File> getDownloadOnlyRequest() {
        // Builds a `File` request from this builder's state through the copy constructor, then
        // applies the inherited `DOWNLOAD_ONLY_OPTIONS`. This builder is left untouched apart from
        // being read, and because `apply` is overridden above, the chain ends with
        // `ImageRequestBuilder<File>` and needs no further cast.
        return new ImageRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

}
