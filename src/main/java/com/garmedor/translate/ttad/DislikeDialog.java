/*
 * Shows the names of the given FilterWord list in a plain ListView styled with CustomDialog. The
 * listener, which can be set before or after show, gets the FilterWord at the tapped position.
 */
package com.garmedor.translate.ttad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.garmedor.translate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists an ad's filter words; picking one closes the dialog and tells the listener.
 */
public class DislikeDialog extends Dialog {
    /**
     * Maps a tapped row back to its FilterWord; rows follow this list's order one to one.
     */
    private final List<FilterWord> words;
    private DislikeListener listener;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context, R.style.CustomDialog);
        this.words = words;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dislike);
        // Built in onCreate, so later changes to the list do not show once the dialog has been
        // created.
        List<String> names = new ArrayList<>();
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        ListView listView = findViewById(R.id.lv_dislike);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so a listener that opens another dialog does so
                // after this one is gone.
                dismiss();
                if (listener != null) {
                    listener.onSelected(words.get(position));
                }
            }
        });
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    public interface DislikeListener {
        void onSelected(FilterWord filterWord);
    }
}
