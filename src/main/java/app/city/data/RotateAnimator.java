/*
 * Spins a view without end by running a three-second linear rotation from 0 to 360 degrees and
 * starting a new run from the end listener each time one finishes. The chain stops once a run is
 * cancelled or the view is detached from its window.
 */
package app.city.data;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RotateAnimator {

    //旋转动画
    public static void startContinuousRotation(View view) {
        // A full turn ends where it began, so each fresh run restarts from 0 without a visible
        // jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画完成一次，再次调用自己来开始动画
                if (!cancelled && view.isAttachedToWindow()) {
                    // Each restart builds a new animator and listener, so the cancelled flag
                    // covers only one run.
                    startContinuousRotation(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd right after onAnimationCancel, and this flag keeps
                // a cancelled run from starting the next one.
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 这里不需要实现重复逻辑，因为我们在onAnimationEnd中手动重启动画
            }
        });

        // 设置动画持续时间为3000毫秒（3秒）
        animator.setDuration(3000);
        // 开始动画
        animator.start();
    }
}
