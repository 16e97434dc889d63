/*
 * Callback that binds a DiaryBean's data onto a given View.
 */
package app.ui.dialog2.model.choice;

import android.view.View;

import app.ui.dialog2.model.bean.DiaryBean;

public interface ImageChoice {
    void onBind(View hold, DiaryBean bean);
}
