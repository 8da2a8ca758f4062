/*
 * Copies text to the system clipboard as a plain-text clip and shows a success toast once the
 * clipboard reports that it holds a clip.
 */
package com.garmedor.translate.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.garmedor.translate.R;

import java.util.Objects;

public class ClipboardUtils {

    public static void copyText(Context mContext, CharSequence text) {
        // Any exception, for example from a null context, is caught and printed, so the caller
        // gets no failure signal.
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // XXX 剪贴板可以在任意程序里访问，最好一次性复制，不要在这个剪贴板里存超过一张文字

                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
                // The toast depends on the clipboard holding a clip after the write, not on the
                // write call itself.
                if (clipboard.hasPrimaryClip()) { //判断剪切板中是否存在剪切信息
                    ClipData clipData = Objects.requireNonNull(clipboard.getPrimaryClip());
                    // 返回的 ClipData 对象是一个多意图容器，其中包含意图作为多个 ClipData.Item 对象

                    CharSequence content = clipData.getItemAt(0).getText();
                    ToastUtils.showShort(mContext.getString(R.string.toast_copy_successfully));

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
