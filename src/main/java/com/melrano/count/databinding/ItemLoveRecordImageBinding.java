/*
 * Wraps the item_love_record_image layout, whose root must be a FrameLayout, and exposes its
 * single ImageView child as img. Both inflate overloads end in bind, which is also the entry point
 * for a view inflated elsewhere. bind either returns a binding with every field set or throws.
 */
package com.melrano.count.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrano.count.R;

public final class ItemLoveRecordImageBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ImageView img;

    private ItemLoveRecordImageBinding(FrameLayout rootView, ImageView img) {
        this.rootView = rootView;
        this.img = img;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemLoveRecordImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemLoveRecordImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot forced to false, so parent only supplies layout params.
        // Attaching is done by addView below, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_love_record_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemLoveRecordImageBinding bind(View rootView) {
        int id = R.id.img;
        ImageView img = ViewBindings.findChildViewById(rootView, id);
        if (img == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ItemLoveRecordImageBinding((FrameLayout) rootView, img);
    }
}
