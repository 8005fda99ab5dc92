/*
 * Binds the item_lucky_wheel_prize layout, whose root is a RelativeLayout, and exposes an
 * ImageView prizeIcon and a TextView prizeTitle. The inflate overloads feed into bind, which
 * checks prizeIcon before prizeTitle and throws on the first absent child, so a binding never
 * carries a null field.
 */
package com.melrano.count.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrano.count.R;

public final class ItemLuckyWheelPrizeBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ImageView prizeIcon;

    public final TextView prizeTitle;

    private ItemLuckyWheelPrizeBinding(RelativeLayout rootView, ImageView prizeIcon, TextView prizeTitle) {
        this.rootView = rootView;
        this.prizeIcon = prizeIcon;
        this.prizeTitle = prizeTitle;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ItemLuckyWheelPrizeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemLuckyWheelPrizeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false keeps parent's layout params for the root, while
        // the addView call below decides whether to attach.
        View root = inflater.inflate(R.layout.item_lucky_wheel_prize, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemLuckyWheelPrizeBinding bind(View rootView) {
        int id = R.id.prizeIcon;
        ImageView prizeIcon = ViewBindings.findChildViewById(rootView, id);
        if (prizeIcon == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.prizeTitle;
        TextView prizeTitle = ViewBindings.findChildViewById(rootView, id);
        if (prizeTitle == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast assumes the root passed to bind is a RelativeLayout; any other root type fails
        // here with ClassCastException after both children were found.
        return new ItemLuckyWheelPrizeBinding((RelativeLayout) rootView, prizeIcon, prizeTitle);
    }
}
