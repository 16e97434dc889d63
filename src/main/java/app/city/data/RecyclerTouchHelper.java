/*
 * Installs a touch listener on a view that tracks how far the finger moves between events. While
 * motion is mostly horizontal, it asks the given RecyclerView not to intercept, so a horizontally
 * swipeable child keeps the gesture.
 */
package app.city.data;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchHelper {

    public static void enableHorizontalSwipeGuard(View swipe, RecyclerView recyclerView) {
        swipe.setOnTouchListener(new View.OnTouchListener() {
            // Horizontal movement is weighted by 1.2, so dx 10 and dy 11 gives 12 > 11 and still
            // counts as horizontal.
            public float scaleFactor = 1.2f;
            public float lastX = 0;
            public float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured from the previous event, not from the down point.
                        float nowX = Math.abs(event.getX() - lastX);
                        float nowY = Math.abs(event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        recyclerView.requestDisallowInterceptTouchEvent(nowX * scaleFactor > nowY);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                }

                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });
    }
}
