/*
 * Click listener that dismisses the dialog kept in UpdateChecker's static field.
 */
package com.garmedor.translate.utils;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {


    @Override
    public void onClick(View v) {

        UpdateChecker.dialog.dismiss();
    }
}
