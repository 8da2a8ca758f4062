/*
 * Shows the permission guide screen and keeps it in step with the overlay and accessibility
 * permission state. The screen refreshes both when it resumes and when an "alreadyOpenPermission"
 * string arrives over the default EventBus. The finish button is enabled only while both
 * permissions are granted. Pressing it shows a MyKnowDialog, and confirming that dialog returns
 * RESULT_OK. Pressing back returns RESULT_CANCELED instead.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.garmedor.translate.R
import com.garmedor.translate.helper.OverlayPermissionHelper
import com.garmedor.translate.view.MyKnowDialog
import com.garmedor.translate.view.PermissionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 提示用户开启权限
 */
class PermissionGuideActivity : AppCompatActivity() {
    private var permissionView: PermissionView? = null
    private var finishButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_guide_activity)

        // Registration here must be matched by the unregister in onDestroy, or the bus keeps a
        // reference to the destroyed activity and keeps delivering events to it.
        EventBus.getDefault().register(this)

        permissionView = this.findViewById(R.id.container) as PermissionView
        finishButton = this.findViewById(R.id.finish_btn) as Button
        // Finishing takes two taps: this one only opens the dialog, and the result is set only
        // when the user confirms inside it.
        finishButton!!.setOnClickListener {
            val myKnowDialog = MyKnowDialog(this@PermissionGuideActivity)
            myKnowDialog.show(this@PermissionGuideActivity)
            myKnowDialog.setClickMyKnowButtonListener(object : MyKnowDialog.ClickMyKnowButtonListener {
                override fun onClickMyKnowButton() {
                    setResultAndFinish(Activity.RESULT_OK)
                }
            })
        }
    }

    /**
     * Receives every String posted to the default bus on the main thread, so any other string
     * event also lands here and is ignored by the check below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setUpdateFinishBtnEnable(message: String) {
        if (message.equals("alreadyOpenPermission")) {
            updateFinishButton()
            updatePermissionView(OverlayPermissionHelper.getPermissionStatus())
        }
    }

    /**
     * 更新权限指引的UI
     */
    override fun onResume() {
        super.onResume()
        // The button state and the status view are read fresh from OverlayPermissionHelper on each
        // resume, so returning from a system settings screen shows the current grant state.
        updateFinishButton()
        updatePermissionView(OverlayPermissionHelper.getPermissionStatus())
    }

    override fun onBackPressed() {
        this.setResultAndFinish(Activity.RESULT_CANCELED)
    }

    /**
     * 修改UI提示
     * @param status 权限代号
     */
    private fun updatePermissionView(status: Int) {
        if (null != permissionView) {
            permissionView!!.setStatus(status)
        }
    }

    /**
     * 更新“完成”按钮启用状态
     */
    private fun updateFinishButton() {
        if (null != finishButton) {
            // Both checks must pass; for example, with the overlay permission granted but
            // accessibility missing, the button stays disabled.
            finishButton!!.isEnabled = OverlayPermissionHelper.isFloatPermissionGranted(this) && OverlayPermissionHelper.isAccessPermissionGranted()
        }
    }

    private fun setResultAndFinish(resultCode: Int) {
        // The activity's own intent is replaced with an empty Intent, and that empty intent is
        // handed back as the result data for both the OK and the cancel paths.
        this.setIntent(Intent())
        this.setResult(resultCode, intent)
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this)
    }
}
