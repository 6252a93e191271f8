/*
 * Shows a list that narrows as the user types: subclasses supply the full list in allItems, and an
 * item matches when the query, ignoring case, occurs anywhere in the item's search strings joined
 * by single spaces. setEditText hooks a text field so that each edit calls filter(), which hands
 * the text to the lazily created BaseFilter. performFiltering builds the match list on the
 * filter's worker thread, and publishResults swaps it into filteredItems on the main thread and
 * redraws. refreshFilter runs the current query again, for example after allItems changes.
 */
package com.zalribex.android;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchAdapter<T> extends BaseAdapter implements Filterable {

    protected Context context;
    /**
     * Complete source list; performFiltering reads it for every query, so it must be non-null
     * before any filtering starts.
     */
    protected List<T> allItems;
    /**
     * The list the views actually show; positions passed to getItem index into it, and it stays
     * null until a subclass sets it or the first filter result arrives.
     */
    protected List<T> filteredItems;
    protected BaseFilter filter;
    /**
     * Kept so refreshFilter can read the field's current text again.
     */
    protected EditText edt;

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before the first filter
        // result exists.
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public T getItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public abstract long getItemId(int i);

    @Override
    public abstract View getView(final int position, View convertView, ViewGroup parent);

    public List<T> getItems() {
        return filteredItems;
    }




    @Override
    public Filter getFilter() {
        // Created once and reused, so every query goes through the same Filter instance.
        filter = filter == null ? new BaseFilter() : filter;
        return filter;
    }

    public class BaseFilter extends Filter{

        @Override
        protected Filter.FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null or empty query passes the full list itself, not a copy, as the result.
            if(prefix == null || prefix.length() == 0){
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                synchronized (this) {

                    // Query and item text are both lowercased, so "AnNa" matches "anna".
                    String prefixString = prefix.toString().toLowerCase();
                    final ArrayList<T> filteredItems = new ArrayList<>();
                    for(int i = 0; i < allItems.size(); i++ ) {
                        T item = allItems.get(i);
                        // Joins the item's strings with single spaces; for {"Anna", "Smith"} the
                        // text is "anna smith", so the query "a s" matches across the boundary.
                        StringBuffer result = new StringBuffer();
                        String[] strings = getStringToSearchIn(item);
                        if(strings.length > 0){
                            result.append(strings[0]);
                            for(int j = 1; j < strings.length; j++){
                                result.append(" ");
                                result.append(strings[j]);
                            }
                        }
                        String itemName = result.toString().toLowerCase();

                        // Substring test, not a prefix test, despite the parameter name: "mit"
                        // matches "anna smith".
                        if (itemName.contains(prefixString)){
                            filteredItems.add(item);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, Filter.FilterResults results) {
            synchronized (this){
                // Runs on the main thread after performFiltering; the list reference is swapped and
                // the views bound to this adapter are told to redraw.
                filteredItems = (ArrayList<T>)results.values;
            }
            notifyDataSetChanged();
        }
    }

    public abstract void refresh(ArrayList<T> items);

    /**
     * An empty array gives an item the text "", so it never matches a non-empty query.
     */
    public abstract String[] getStringToSearchIn(T item);

    /**
     * Returns at once; the new list arrives later through publishResults.
     */
    public void filter(Editable editable){
        getFilter().filter(editable);
    }

    public void setEditText(EditText edt){
        this.edt = edt;
        edt.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s);
            }
        });
    }

    public void refreshFilter(){
        // Does nothing until setEditText has been called.
        if(edt != null)
            filter(edt.getEditableText());
    }


}
