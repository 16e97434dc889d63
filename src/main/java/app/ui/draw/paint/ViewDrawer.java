/*
 * Defines an abstract contract whose subclasses paint a view's background, content, shadow and
 * border onto a supplied canvas.
 */
package app.ui.draw.paint;

import android.graphics.Canvas;
import android.view.View;

public abstract class ViewDrawer {
    public abstract void drawBackground(View view, Canvas canvas);
    public abstract void drawContent(View view, Canvas canvas);
    public abstract void drawShadow(View view, Canvas canvas);
    public abstract void drawBorder(View view, Canvas canvas);
}
