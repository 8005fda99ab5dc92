/*
 * Binds the item_mine layout: a LinearLayout root with one ImageView child exposed as img. The
 * inflate overloads create the view and delegate to bind, which can also be used on a view
 * inflated elsewhere. bind throws a NullPointerException naming the id when img is missing, and
 * otherwise returns the wrapper.
 */
package com.melrano.count.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrano.count.R;

public final class ItemMineBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView img;

    private ItemMineBinding(LinearLayout rootView, ImageView img) {
        this.rootView = rootView;
        this.img = img;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemMineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemMineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_mine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemMineBinding bind(View rootView) {
        int id = R.id.img;
        ImageView img = ViewBindings.findChildViewById(rootView, id);
        if (img == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is cast only after the child check, so a layout missing img that also lacks a
        // LinearLayout root reports the missing id first.
        return new ItemMineBinding((LinearLayout) rootView, img);
    }
}
