/*
 * Binds the item_main_chat layout: a RelativeLayout root plus thirty-six named children of mixed
 * widget types, including a CardView from androidx.cardview and a ProgressBar. The inflate
 * overloads create the tree and pass it to bind, which fetches each child in a fixed order inside
 * one labeled block. The first absent child jumps out of the block and produces a single
 * NullPointerException naming that id. Only bind calls the private constructor, so every public
 * field of a returned binding refers to a found view.
 */
package com.melrano.count.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrano.count.R;

public final class ItemMainChatBinding implements ViewBinding {
    /**
     * Kept private and returned through getRoot, whose RelativeLayout return type narrows the View
     * declared by ViewBinding.
     */
    private final RelativeLayout rootView;

    /**
     * Found under R.id.add_identity. Ids written with underscores appear here as camelCase field
     * names, as with tv_content, tv_details and you_layout below.
     */
    public final LinearLayout addIdentity;

    public final ImageView aiBubbleBottomLeft;

    public final ImageView aiBubbleBottomRight;

    /**
     * One of two FrameLayout fields, each looked up with four ImageView fields sharing its prefix
     * and suffixed TopLeft, TopRight, BottomLeft and BottomRight; bind requires all five under
     * each prefix.
     */
    public final FrameLayout aiBubbleLayout;

    public final ImageView aiBubbleTopLeft;

    public final ImageView aiBubbleTopRight;

    public final ImageView chatPicture;

    public final LinearLayout details;

    public final LinearLayout llPlayVoice;

    /**
     * Declared as ProgressBar, so the view under R.id.loading must be a ProgressBar or a subclass,
     * or bind fails with a ClassCastException at the assignment.
     */
    public final ProgressBar loading;

    public final TextView markdownText;

    /**
     * mine, mineContentRow, details, llPlayVoice, playTipLayout and addIdentity are all
     * LinearLayout, so the compiler cannot tell them apart in the constructor call.
     */
    public final LinearLayout mine;

    public final LinearLayout mineContentRow;

    public final FrameLayout mineTransfer;

    public final TextView playTip;

    public final LinearLayout playTipLayout;

    public final ImageView playVoice;

    /**
     * roleHeadImg and roleHeadImgCard are separate lookups of two different ids, an ImageView and
     * a CardView, and each is required on its own.
     */
    public final ImageView roleHeadImg;

    public final CardView roleHeadImgCard;

    /**
     * The transfer fields come in pairs with an Ai suffix, and both members of a pair share a
     * type, so swapping them in bind compiles without error.
     */
    public final TextView transferAmount;

    public final TextView transferAmountAi;

    public final ImageView transferIcon;

    public final ImageView transferIconAi;

    public final TextView transferRemark;

    public final TextView transferRemarkAi;

    public final TextView transferStatus;

    public final TextView transferStatusAi;

    /**
     * Looked up by R.id.tv_content; the field name differs from the id, so searching the code for
     * the id string will not find this field.
     */
    public final TextView tvContent;

    public final TextView tvDetails;

    public final ImageView userBubbleBottomLeft;

    public final ImageView userBubbleBottomRight;

    public final FrameLayout userBubbleLayout;

    public final ImageView userBubbleTopLeft;

    public final ImageView userBubbleTopRight;

    /**
     * The only child typed RelativeLayout, the same class as the root. It is found under
     * R.id.you_layout and is a different view from rootView.
     */
    public final RelativeLayout youLayout;

    public final FrameLayout youTransfer;

    /**
     * Parameters follow the same order as the lookups in bind, and the call at its end passes them
     * by position. Reordering either side silently swaps views of the same type, e.g.
     * transferAmount and transferAmountAi.
     */
    private ItemMainChatBinding(RelativeLayout rootView, LinearLayout addIdentity, ImageView aiBubbleBottomLeft,
            ImageView aiBubbleBottomRight, FrameLayout aiBubbleLayout, ImageView aiBubbleTopLeft,
            ImageView aiBubbleTopRight, ImageView chatPicture, LinearLayout details, LinearLayout llPlayVoice,
            ProgressBar loading, TextView markdownText, LinearLayout mine, LinearLayout mineContentRow,
            FrameLayout mineTransfer, TextView playTip, LinearLayout playTipLayout, ImageView playVoice,
            ImageView roleHeadImg, CardView roleHeadImgCard, TextView transferAmount, TextView transferAmountAi,
            ImageView transferIcon, ImageView transferIconAi, TextView transferRemark, TextView transferRemarkAi,
            TextView transferStatus, TextView transferStatusAi, TextView tvContent, TextView tvDetails,
            ImageView userBubbleBottomLeft, ImageView userBubbleBottomRight, FrameLayout userBubbleLayout,
            ImageView userBubbleTopLeft, ImageView userBubbleTopRight, RelativeLayout youLayout,
            FrameLayout youTransfer) {
        // Stores each argument without checks; the values are non-null only because bind tests
        // each one before calling here.
        this.rootView = rootView;
        this.addIdentity = addIdentity;
        this.aiBubbleBottomLeft = aiBubbleBottomLeft;
        this.aiBubbleBottomRight = aiBubbleBottomRight;
        this.aiBubbleLayout = aiBubbleLayout;
        this.aiBubbleTopLeft = aiBubbleTopLeft;
        this.aiBubbleTopRight = aiBubbleTopRight;
        this.chatPicture = chatPicture;
        this.details = details;
        this.llPlayVoice = llPlayVoice;
        this.loading = loading;
        this.markdownText = markdownText;
        this.mine = mine;
        this.mineContentRow = mineContentRow;
        this.mineTransfer = mineTransfer;
        this.playTip = playTip;
        this.playTipLayout = playTipLayout;
        this.playVoice = playVoice;
        this.roleHeadImg = roleHeadImg;
        this.roleHeadImgCard = roleHeadImgCard;
        this.transferAmount = transferAmount;
        this.transferAmountAi = transferAmountAi;
        this.transferIcon = transferIcon;
        this.transferIconAi = transferIconAi;
        this.transferRemark = transferRemark;
        this.transferRemarkAi = transferRemarkAi;
        this.transferStatus = transferStatus;
        this.transferStatusAi = transferStatusAi;
        this.tvContent = tvContent;
        this.tvDetails = tvDetails;
        this.userBubbleBottomLeft = userBubbleBottomLeft;
        this.userBubbleBottomRight = userBubbleBottomRight;
        this.userBubbleLayout = userBubbleLayout;
        this.userBubbleTopLeft = userBubbleTopLeft;
        this.userBubbleTopRight = userBubbleTopRight;
        this.youLayout = youLayout;
        this.youTransfer = youTransfer;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root's layout_* attributes have no container to resolve against
     * and the view stays detached.
     */
    public static ItemMainChatBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemMainChatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; when attachToParent is true the view is added
        // afterwards with addView, which needs parent to be non-null.
        View root = inflater.inflate(R.layout.item_main_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws with the root already attached to
        // parent.
        return bind(root);
    }

    public static ItemMainChatBinding bind(View rootView) {
        int id;
        // Any missing child leaves the block with its id kept in 'id'
        missingId: {
            // Lookups run in this fixed order, so when several ids are absent the exception names
            // the earliest, e.g. add_identity before chatPicture.
            id = R.id.add_identity;
            // findChildViewById searches below rootView, not rootView itself. Its generic result
            // is cast at this assignment, so a view of another class under the id throws
            // ClassCastException rather than breaking.
            LinearLayout addIdentity = ViewBindings.findChildViewById(rootView, id);
            if (addIdentity == null) {
                break missingId;
            }
            id = R.id.aiBubbleBottomLeft;
            ImageView aiBubbleBottomLeft = ViewBindings.findChildViewById(rootView, id);
            if (aiBubbleBottomLeft == null) {
                break missingId;
            }
            id = R.id.aiBubbleBottomRight;
            ImageView aiBubbleBottomRight = ViewBindings.findChildViewById(rootView, id);
            if (aiBubbleBottomRight == null) {
                break missingId;
            }
            id = R.id.aiBubbleLayout;
            FrameLayout aiBubbleLayout = ViewBindings.findChildViewById(rootView, id);
            if (aiBubbleLayout == null) {
                break missingId;
            }
            id = R.id.aiBubbleTopLeft;
            ImageView aiBubbleTopLeft = ViewBindings.findChildViewById(rootView, id);
            if (aiBubbleTopLeft == null) {
                break missingId;
            }
            id = R.id.aiBubbleTopRight;
            ImageView aiBubbleTopRight = ViewBindings.findChildViewById(rootView, id);
            if (aiBubbleTopRight == null) {
                break missingId;
            }
            id = R.id.chatPicture;
            ImageView chatPicture = ViewBindings.findChildViewById(rootView, id);
            if (chatPicture == null) {
                break missingId;
            }
            id = R.id.details;
            LinearLayout details = ViewBindings.findChildViewById(rootView, id);
            if (details == null) {
                break missingId;
            }
            id = R.id.llPlayVoice;
            LinearLayout llPlayVoice = ViewBindings.findChildViewById(rootView, id);
            if (llPlayVoice == null) {
                break missingId;
            }
            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }
            id = R.id.markdownText;
            TextView markdownText = ViewBindings.findChildViewById(rootView, id);
            if (markdownText == null) {
                break missingId;
            }
            id = R.id.mine;
            LinearLayout mine = ViewBindings.findChildViewById(rootView, id);
            if (mine == null) {
                break missingId;
            }
            id = R.id.mineContentRow;
            LinearLayout mineContentRow = ViewBindings.findChildViewById(rootView, id);
            if (mineContentRow == null) {
                break missingId;
            }
            id = R.id.mineTransfer;
            FrameLayout mineTransfer = ViewBindings.findChildViewById(rootView, id);
            if (mineTransfer == null) {
                break missingId;
            }
            id = R.id.playTip;
            TextView playTip = ViewBindings.findChildViewById(rootView, id);
            if (playTip == null) {
                break missingId;
            }
            id = R.id.playTipLayout;
            LinearLayout playTipLayout = ViewBindings.findChildViewById(rootView, id);
            if (playTipLayout == null) {
                break missingId;
            }
            id = R.id.playVoice;
            ImageView playVoice = ViewBindings.findChildViewById(rootView, id);
            if (playVoice == null) {
                break missingId;
            }
            id = R.id.roleHeadImg;
            ImageView roleHeadImg = ViewBindings.findChildViewById(rootView, id);
            if (roleHeadImg == null) {
                break missingId;
            }
            id = R.id.roleHeadImgCard;
            CardView roleHeadImgCard = ViewBindings.findChildViewById(rootView, id);
            if (roleHeadImgCard == null) {
                break missingId;
            }
            id = R.id.transferAmount;
            TextView transferAmount = ViewBindings.findChildViewById(rootView, id);
            if (transferAmount == null) {
                break missingId;
            }
            id = R.id.transferAmountAi;
            TextView transferAmountAi = ViewBindings.findChildViewById(rootView, id);
            if (transferAmountAi == null) {
                break missingId;
            }
            id = R.id.transferIcon;
            ImageView transferIcon = ViewBindings.findChildViewById(rootView, id);
            if (transferIcon == null) {
                break missingId;
            }
            id = R.id.transferIconAi;
            ImageView transferIconAi = ViewBindings.findChildViewById(rootView, id);
            if (transferIconAi == null) {
                break missingId;
            }
            id = R.id.transferRemark;
            TextView transferRemark = ViewBindings.findChildViewById(rootView, id);
            if (transferRemark == null) {
                break missingId;
            }
            id = R.id.transferRemarkAi;
            TextView transferRemarkAi = ViewBindings.findChildViewById(rootView, id);
            if (transferRemarkAi == null) {
                break missingId;
            }
            id = R.id.transferStatus;
            TextView transferStatus = ViewBindings.findChildViewById(rootView, id);
            if (transferStatus == null) {
                break missingId;
            }
            id = R.id.transferStatusAi;
            TextView transferStatusAi = ViewBindings.findChildViewById(rootView, id);
            if (transferStatusAi == null) {
                break missingId;
            }
            // The resource name keeps the underscore, so a failure here reports ':id/tv_content'
            // even though the field is tvContent.
            id = R.id.tv_content;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }
            id = R.id.tv_details;
            TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
            if (tvDetails == null) {
                break missingId;
            }
            id = R.id.userBubbleBottomLeft;
            ImageView userBubbleBottomLeft = ViewBindings.findChildViewById(rootView, id);
            if (userBubbleBottomLeft == null) {
                break missingId;
            }
            id = R.id.userBubbleBottomRight;
            ImageView userBubbleBottomRight = ViewBindings.findChildViewById(rootView, id);
            if (userBubbleBottomRight == null) {
                break missingId;
            }
            id = R.id.userBubbleLayout;
            FrameLayout userBubbleLayout = ViewBindings.findChildViewById(rootView, id);
            if (userBubbleLayout == null) {
                break missingId;
            }
            id = R.id.userBubbleTopLeft;
            ImageView userBubbleTopLeft = ViewBindings.findChildViewById(rootView, id);
            if (userBubbleTopLeft == null) {
                break missingId;
            }
            id = R.id.userBubbleTopRight;
            ImageView userBubbleTopRight = ViewBindings.findChildViewById(rootView, id);
            if (userBubbleTopRight == null) {
                break missingId;
            }
            id = R.id.you_layout;
            RelativeLayout youLayout = ViewBindings.findChildViewById(rootView, id);
            if (youLayout == null) {
                break missingId;
            }
            // This is the last lookup; getting past it means every child was found and the
            // constructor can run.
            id = R.id.youTransfer;
            FrameLayout youTransfer = ViewBindings.findChildViewById(rootView, id);
            if (youTransfer == null) {
                break missingId;
            }
            // Arguments follow the constructor's parameter order: thirty-six views plus the root
            // cast to RelativeLayout, which throws ClassCastException if bind was given a root of
            // another class.
            return new ItemMainChatBinding((RelativeLayout) rootView, addIdentity, aiBubbleBottomLeft, aiBubbleBottomRight, aiBubbleLayout, aiBubbleTopLeft, aiBubbleTopRight, chatPicture, details, llPlayVoice, loading, markdownText, mine, mineContentRow, mineTransfer, playTip, playTipLayout, playVoice, roleHeadImg, roleHeadImgCard, transferAmount, transferAmountAi, transferIcon, transferIconAi, transferRemark, transferRemarkAi, transferStatus, transferStatusAi, tvContent, tvDetails, userBubbleBottomLeft, userBubbleBottomRight, userBubbleLayout, userBubbleTopLeft, userBubbleTopRight, youLayout, youTransfer);
        }
        // Reached only through a break. getResourceName turns the kept id into a 'package:id/name'
        // string, so a missing mineTransfer yields a message ending in ':id/mineTransfer'.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is thrown even though no null was dereferenced, so callers that
        // want to catch binding failures must catch this type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
