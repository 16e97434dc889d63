/*
 * Clickable text span configured through its public fields: a click goes to an optional listener,
 * and the text draws with linkColor and optional underline.
 */
package app.city.data;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class LinkSpan extends ClickableSpan {

    public View.OnClickListener clickListener;
    public int linkColor;
    public boolean underline;

    @Override
    public void onClick(@NonNull View view) {
        // With a null listener the click does nothing.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }


    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(underline);
    }
}
