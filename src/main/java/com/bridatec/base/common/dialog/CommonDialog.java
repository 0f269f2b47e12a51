/*
 * Plain activity-bound dialog, made through create and filled with any view the caller supplies.
 */
package com.bridatec.base.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class CommonDialog extends Dialog {
    private CommonDialog(Activity activity) {
        super(activity);
    }

    public static CommonDialog create(Activity activity) {
        return new CommonDialog(activity);
    }

    public void setContentLayout(View view) {
        setContentView(view);
    }
}
