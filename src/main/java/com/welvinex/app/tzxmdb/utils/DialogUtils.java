/*
 * Static factories that build MaterialDialog instances from custom layouts for exit prompts and
 * permission requests, and route their buttons to an ItemClickListener. Each factory inflates a
 * layout, fills its text views and colors the positive button. It then builds a dialog with a
 * transparent background that touching outside cannot cancel. The negative and positive TextViews
 * are wired to call the matching listener method and then dismiss. The dialogs come back unshown,
 * so the caller must call show().
 */
package com.welvinex.app.tzxmdb.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvinex.app.tzxmdb.R;

public class DialogUtils {

    public static MaterialDialog getExitDialog(Context context, String message , final ItemClickListener listener) {
        // Inflated without a parent, so the dialog's custom view container hosts the layout.
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        TextView cancel = dialogContent.findViewById(R.id.dialog_negative);
        TextView confirm = dialogContent.findViewById(R.id.dialog_positive);
        TextView messageTv = dialogContent.findViewById(R.id.dialog_message);
        messageTv.setText(message);
        confirm.setTextColor(ContextCompat.getColor(context, R.color.color_006cff));
        // customView's false means the content is not wrapped in a scroll view. The transparent
        // background lets the layout's own shape show.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .customView(dialogContent, false)
                .backgroundColor(ContextCompat.getColor(context, android.R.color.transparent)).build();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the button then only dismisses.
                if(listener != null){
                    listener.onNegativeListener();
                }
                // Dismissing after the callback means the callback runs while the dialog is still
                // showing.
                materialDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onPositiveListener();
                }
                materialDialog.dismiss();
            }
        });

        // Runs only when a back press cancels the dialog, not on the buttons' dismiss calls, so
        // each button calls its own method once and a back press calls onPositiveListener.
        materialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(listener != null){
                    listener.onPositiveListener();
                }
            }
        });

        return materialDialog;
    }

    /**
     * Same as getExitDialog, but inflates dialog_exit2 and replaces both button labels with fixed
     * text.
     */
    public static MaterialDialog getExitDialog2(Context context, String message , final ItemClickListener listener) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_exit2, null);
        TextView cancel = dialogContent.findViewById(R.id.dialog_negative);
        TextView confirm = dialogContent.findViewById(R.id.dialog_positive);
        TextView messageTv = dialogContent.findViewById(R.id.dialog_message);
        // These labels overwrite whatever text the layout defines for the two buttons.
        cancel.setText("取消返回");
        confirm.setText("继续索证");
        messageTv.setText(message);
        confirm.setTextColor(ContextCompat.getColor(context, R.color.color_006cff));
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .customView(dialogContent, false)
                .backgroundColor(ContextCompat.getColor(context, android.R.color.transparent)).build();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onNegativeListener();
                }
                materialDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onPositiveListener();
                }
                materialDialog.dismiss();
            }
        });

        // As in getExitDialog, a back press ends in onPositiveListener.
        materialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(listener != null){
                    listener.onPositiveListener();
                }
            }
        });

        return materialDialog;
    }


    /**
     * Callbacks for the negative and positive buttons. An implementation must supply both, even
     * when only one matters.
     */
    public interface ItemClickListener {
        void onNegativeListener();

        void onPositiveListener();
    }

    /**
     * Like the exit dialogs, but also sets a title. It registers no cancel listener, so a back
     * press calls neither method.
     */
    public static MaterialDialog getPermissionDialog(Context context,String title, String message, final ItemClickListener listener) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        TextView cancel = dialogContent.findViewById(R.id.dialog_negative);
        TextView confirm = dialogContent.findViewById(R.id.dialog_positive);
        TextView messageTv = dialogContent.findViewById(R.id.dialog_message);
        TextView titleTv = dialogContent.findViewById(R.id.dialog_title);
        titleTv.setText(title);
        messageTv.setText(message);
        confirm.setTextColor(ContextCompat.getColor(context, R.color.color_006cff));
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .customView(dialogContent, false)
                .backgroundColor(ContextCompat.getColor(context, android.R.color.transparent)).build();

        // Each button calls its own callback and then dismisses, with no further callback
        // afterward.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onNegativeListener();
                }
                materialDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onPositiveListener();
                }
                materialDialog.dismiss();
            }
        });

        return materialDialog;
    }

    /**
     * Builds the refusal dialog. It has only a title and two buttons and no message view, and,
     * like getPermissionDialog, no cancel listener.
     */
    public static MaterialDialog getPermissionRefuseDialog(Context context,String title,final ItemClickListener listener) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_refuse, null);
        TextView confirm = dialogContent.findViewById(R.id.dialog_positive);
        TextView titleTv = dialogContent.findViewById(R.id.dialog_title);
        TextView cancel = dialogContent.findViewById(R.id.dialog_negative);
        titleTv.setText(title);
        confirm.setTextColor(ContextCompat.getColor(context, R.color.color_006cff));
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .customView(dialogContent, false)
                .backgroundColor(ContextCompat.getColor(context, android.R.color.transparent)).build();


        // The lookups above rely on dialog_refuse defining dialog_negative, dialog_positive and
        // dialog_title. A missing id gives null and fails here or at setText.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onNegativeListener();
                }
                materialDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onPositiveListener();
                }
                materialDialog.dismiss();
            }
        });

        return materialDialog;
    }

}
