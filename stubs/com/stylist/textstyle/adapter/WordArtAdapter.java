// Stand-in for the text-style library's WordArtAdapter: a RecyclerView list of styled texts. A tap
// on a row or on its "Use" button selects that row (one at a time) and tells the listener; "Copy"
// hands the row's text to the listener.
package com.stylist.textstyle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import language.translate.text.stylish.artfont.R;

public class WordArtAdapter extends RecyclerView.Adapter<WordArtAdapter.Holder> {
    private final Context context;
    private List<Item> items;
    private OnItemClickListener onItemClickListener;
    private OnItemButtonClickListener onItemButtonClickListener;

    public WordArtAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<Item>() : items;
    }

    public void setData(List<Item> items) {
        this.items = items == null ? new ArrayList<Item>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        onItemButtonClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_word_art, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final Item item = items.get(position);
        holder.text.setText(item.getText());
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                item.isSelected() ? R.color.word_art_selected : R.color.word_art_normal));
        holder.use.setText(item.isSelected() ? R.string.word_art_in_use : R.string.word_art_use);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (p == RecyclerView.NO_POSITION) {
                    return;
                }
                select(p);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(p);
                }
            }
        });
        holder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (p == RecyclerView.NO_POSITION) {
                    return;
                }
                select(p);
                if (onItemButtonClickListener != null) {
                    onItemButtonClickListener.onButtonClick(p);
                }
            }
        });
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemButtonClickListener != null) {
                    onItemButtonClickListener.onCopyClick(item.getText());
                }
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    public static class Item {
        private final String text;
        private boolean selected;

        public Item(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final Button use;
        final Button copy;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.word_art_text);
            use = itemView.findViewById(R.id.word_art_use);
            copy = itemView.findViewById(R.id.word_art_copy);
        }
    }
}
