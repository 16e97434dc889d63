/*
 * A card-style notice dialog whose confirm button label depends on a mode flag. Tapping close only
 * dismisses it, while tapping confirm first notifies an optional listener and then dismisses. It
 * supplies its layout, a dim level and no enter or exit animators to the base dialog.
 */
package app.ui.dialog;

import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ys.clear.yjwjgl.R;

public class NoticeDialog extends BaseCardDialog {

    /**
     * Mode 1 labels the confirm button as a go-to-settings action; any other value gives the
     * acknowledge label.
     */
    public int buttonMode;
    public OnConfirmListener confirmListener;

    public NoticeDialog(FragmentActivity activity, int mode) {
        super(activity);
        this.buttonMode = mode;
    }

    @Override
    public void setupViews() {
        setCanceledOnTouchOutside(true);
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setText(buttonMode == 1 ? "去设置" : "知道了");
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, confirm behaves like close.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public float getDimAmount() {
        return 0.8f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_permission;
    }

    @Override
    public AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getExitAnimator() {
        return null;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
