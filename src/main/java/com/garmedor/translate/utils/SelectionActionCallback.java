/*
 * Text-selection action mode for an EditText with its own copy, cut, paste and select-all menu.
 * onPrepareActionMode replaces the menu with the inflated one each time it runs.
 * onActionItemClicked handles the items, using performClip to put the selection on the clipboard
 * and work out the text the field should show afterward. Copy, cut and paste rewrite the whole
 * field with setText and close the menu, while select-all leaves it open.
 */
package com.garmedor.translate.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.garmedor.translate.R;

public class SelectionActionCallback implements ActionMode.Callback {

    public enum SelectionClipAction {
        COPY, CUT
    }

    private Context context;
    /**
     * Saved in onCreateActionMode so that the item handlers can close it.
     */
    private Menu menu;
    private EditText editText;

    public SelectionActionCallback(Context ctx, EditText editor) {
        this.context = ctx;
        this.editText = editor;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.menu = menu;
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String copiedText = "";
        switch (item.getItemId()) {
            case R.id.it_copy:
                copiedText = performClip(SelectionClipAction.COPY);
                // Copy sets the same full text back, which also resets the selection.
                editText.setText(copiedText);
                Toast.makeText(context, "选中的内容已复制到剪切板", Toast.LENGTH_SHORT).show();
                menu.close();
                break;
            case R.id.it_cut:
                copiedText = performClip(SelectionClipAction.CUT);
                editText.setText(copiedText);
                Toast.makeText(context, "选中的内容已剪切到剪切板", Toast.LENGTH_SHORT).show();
                menu.close();
                break;
            case R.id.it_paste:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    // Paste replaces the whole field, not just the selection, with the first clip
                    // item's text. When the clipboard holds no clip, the field is left unchanged.
                    editText.setText(clipboard.getPrimaryClip().getItemAt(0).getText());
                }
                menu.close();
                break;
            case R.id.it_all:
                editText.selectAll();
                Toast.makeText(context, "完成全选", Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false tells the framework that this callback did not handle the item.
        return false;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        // Clearing first keeps items from stacking up when the menu is prepared again.
        menu.clear();
        menuInflater.inflate(R.menu.selection_action_menu, menu);
        return true;
    }

    private String performClip(SelectionClipAction action) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A backward selection, anchor after cursor, is taken in text order.
        int selectionStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int selectionEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        String text = editText.getText().toString();
        // Example: with "hello world" and selection 6..11 (or 11..6), "world" is copied, and a cut
        // leaves "hello ".
        String selectedText = text.substring(selectionStart, selectionEnd);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, selectedText));

        // Copy returns the text unchanged; cut returns it with the selected range removed.
        return action == SelectionClipAction.COPY ? text : text.substring(0, selectionStart) + text.substring(selectionEnd);
    }

}
