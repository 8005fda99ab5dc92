/*
 * Binds the item_love_record_index_row layout: a LinearLayout root holding a bar view and two text
 * views. inflate builds the view tree and forwards it to bind. bind looks up barFill, labelText
 * and percentText in that order and stops at the first one that is absent. The private constructor
 * is reachable only from bind, so every public field of a returned binding is non-null.
 */
package com.melrano.count.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrano.count.R;

public final class ItemLoveRecordIndexRowBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Typed as a plain View, so any view class placed under R.id.barFill passes the lookup.
     */
    public final View barFill;

    public final TextView labelText;

    public final TextView percentText;

    private ItemLoveRecordIndexRowBinding(LinearLayout rootView, View barFill, TextView labelText,
            TextView percentText) {
        this.rootView = rootView;
        this.barFill = barFill;
        this.labelText = labelText;
        this.percentText = percentText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemLoveRecordIndexRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemLoveRecordIndexRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_love_record_index_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * One id variable is reused for each lookup so the failure branch can turn the current id into
     * its resource name; for example, a missing labelText gives a message ending in
     * ':id/labelText'. A child found with the wrong class fails at assignment with a
     * ClassCastException instead.
     */
    public static ItemLoveRecordIndexRowBinding bind(View rootView) {
        int id = R.id.barFill;
        View barFill = ViewBindings.findChildViewById(rootView, id);
        if (barFill == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.labelText;
        TextView labelText = ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.percentText;
        TextView percentText = ViewBindings.findChildViewById(rootView, id);
        if (percentText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ItemLoveRecordIndexRowBinding((LinearLayout) rootView, barFill, labelText, percentText);
    }
}
