// Stand-in for the translate-UI library's ListPickerDialog (com.tranlib.trans.dialog): a
// single-choice list under a title, the current value checked. Picking a row tells the listener
// and closes the dialog; Cancel or back closes it without a pick.
package com.tranlib.trans.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ListPickerDialog extends AlertDialog {

    protected ListPickerDialog(Context context) {
        super(context);
    }

    public static <T> ListPickerDialog show(Context context, final List<T> items, String title, T selected,
                                            final PickerCallbacks.PickerListener<T> listener) {
        final ListPickerDialog dialog = new ListPickerDialog(context);
        dialog.setTitle(title);
        List<String> labels = new ArrayList<>();
        for (T item : items) {
            labels.add(String.valueOf(item));
        }
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        int checked = items.indexOf(selected);
        if (checked >= 0) {
            list.setItemChecked(checked, true);
            list.setSelection(checked);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemPicked(position, items.get(position));
                }
                dialog.dismiss();
            }
        });
        dialog.setView(list);
        dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        dialog.show();
        return dialog;
    }
}
