// Stand-in for the SearchView library's SearchAdapter (no registry here serves it): the given
// suggestions and the saved history, filtered by the search box's text.
package com.lapism.searchview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private final List<SearchItem> suggestions;
    private final SearchHistoryTable history;
    private final List<SearchItem> shown = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SearchAdapter(Context context, List<SearchItem> suggestions) {
        this.suggestions = suggestions;
        this.history = new SearchHistoryTable(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void filter(CharSequence query) {
        String key = query.toString().toLowerCase(Locale.getDefault());
        List<SearchItem> all = new ArrayList<>(suggestions);
        all.addAll(history.getAllItems());
        shown.clear();
        for (SearchItem item : all) {
            if (item.getText().toString().toLowerCase(Locale.getDefault()).contains(key)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.text.setText(shown.get(position).getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.textView_item_text);
        }
    }
}
