package app.city.data;

import android.content.Context;
import android.view.View;

public class ViewUtils {
    /**
     * Resolves a size against a measure spec: EXACTLY uses the spec size,
     * AT_MOST caps the size at the spec size, otherwise the size is kept.
     *
     * @param measureSpec measurement spec from {@link View#onMeasure(int, int)}
     * @param size        default size
     * @return Default size for the view
     */
    public static int resolveSize(int measureSpec, int size) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public static <T> T[] reverse(T[] array) {
        if (array == null) {
            return null;
        }
        int arrayLength = array.length;
        int middle = arrayLength / 2;
        for (int i = 0; i < middle; i++) {
            T temp = array[i];
            int j = arrayLength - i - 1;
            array[i] = array[j];
            array[j] = temp;
        }
        return array;
    }

    /**
     * 将dp转化成px
     *
     * @param dp dp值，单位dp
     * @return 返回的像素值
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dp + (dp >= 0.0F ? 1 : -1) * 0.5F);
    }
}
