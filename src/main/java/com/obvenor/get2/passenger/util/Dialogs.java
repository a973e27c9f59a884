/*
 * Builds and shows the app's dialogs, sheets and toasts, keeping one tracked dialog in a shared
 * field so isShowing and dialogDismiss act on the newest one. Most show methods first dismiss the
 * tracked dialog, then put a new Dialog in the field and wire the caller's listeners to the views
 * in its layout. showActionSheet, showLegalSheet, showCancelBoarding, showNotesDialog and
 * showLegalDialog overwrite the field without dismissing first. On the custom layouts no click
 * closes the dialog by itself; the caller's listener must call dialogDismiss. The notes and timer
 * dialogs wrap the listener to pass on the typed note or to fire when a countdown ends.
 */
package com.obvenor.get2.passenger.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.get2.passenger.R;
import com.obvenor.get2.passenger.widgets.FontButton;
import com.obvenor.get2.passenger.widgets.FontTextView;

public class Dialogs {
    /**
     * Used for every dialog and toast except in the methods that take their own Context parameter,
     * which shadows this field inside them.
     */
    private Context context;
    /**
     * Null until the first show call, then always the most recently created dialog; dismissing
     * does not clear it.
     */
    private Dialog dialog;

    public Dialogs(Context context) {
        this.context = context;
    }

    public void showProgressDialog() {

        // Closing the old dialog before the field is replaced keeps it from staying on screen with
        // no reference left to dismiss it.
        dialogDismiss();
        dialog = new ProgressDialog(context);
        // Neither back nor an outside tap closes it, so the caller must end it with dialogDismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing before the first dialog exists; because the field keeps its reference, later
     * calls dismiss that same dialog again.
     */
    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Only the tracked dialog counts, so a dialog that was replaced in the field is not reported
     * even if it is still visible.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }


    public void makeToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * An AlertDialog button closes the dialog as well as calling the listener, so unlike the
     * custom layouts the caller need not dismiss it.
     */
    public void showReportDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Flags");
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, listener);
        // Dismissal happens once the builder is ready, right before the field is replaced.
        dialogDismiss();
        dialog = builder.create();
        dialog.show();
    }

    /**
     * nowDisabled only dims the now option to half opacity; its listener is still attached, so a
     * click on it still reaches nowClick.
     */
    public void callDialog(View.OnClickListener nowClick, View.OnClickListener laterClick, View.OnClickListener negativeButton, boolean nowDisabled) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.call_dialog);
        dialog.setCancelable(false);
        FontButton button = (FontButton) dialog.findViewById(R.id.positive);

        Button cancel = (Button) dialog.findViewById(R.id.cancelBtn);
        FontTextView now = (FontTextView) dialog.findViewById(R.id.nowBtn);
        if (nowDisabled) {
            now.setAlpha(0.5f);
        }
        FontTextView later = (FontTextView) dialog.findViewById(R.id.laterBtn);

        now.setOnClickListener(nowClick);
        later.setOnClickListener(laterClick);
        cancel.setOnClickListener(negativeButton);

        dialog.show();
    }

    /**
     * The Context parameter is used instead of the field; monthOfYear follows DatePickerDialog's
     * zero-based months, so 0 is January.
     */
    public void showDatePicker(Context context, DatePickerDialog.OnDateSetListener dateListener,
                               int year, int monthOfYear, int dayOfMonth, DialogInterface.OnCancelListener cancelListener) {

        dialogDismiss();
        dialog = new DatePickerDialog(context, dateListener, year,
                monthOfYear, dayOfMonth);
        // The back key runs cancelListener; dateListener fires only when a date is set.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public void showLoader() {

        dialogDismiss();
        dialog = new Dialog(context, R.style.loaderTheme);
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false); // optional
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        // The loader drawable must be a frame animation: the cast below fails otherwise, and frame
        // animations do not play until start is called.
        imageView.setBackgroundResource(R.drawable.loader);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();
        dialog.show();
    }

    /**
     * Reuses the profile sheet layout but relabels its buttons: the take-picture slot becomes make
     * default and the from-file slot delete card, so takeListener and fromFileListener keep those
     * positions.
     */
    public void showCardOptionDialog(View.OnClickListener takeListener, View.OnClickListener fromFileListener, View.OnClickListener cancelListener, DialogInterface.OnCancelListener dialogCancelListener) {

        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        // Since back does not cancel, dialogCancelListener runs only if code calls cancel on the
        // dialog.
        dialog.setCancelable(false); // optional

        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        take_button.setText(context.getString(R.string.make_default));
        Button fromFile = (Button) dialog.findViewById(R.id.profile_from_file);
        fromFile.setText(context.getString(R.string.delete_card));
        Button cancel = (Button) dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takeListener);
        fromFile.setOnClickListener(fromFileListener);
        cancel.setOnClickListener(cancelListener);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * The layout keeps its own labels, and setCancelable is never called, so the back key closes
     * it and runs dialogCancelListener.
     */
    public void showActionSheet(View.OnClickListener takeListener, View.OnClickListener fromFileListener, View.OnClickListener cancelListener, DialogInterface.OnCancelListener dialogCancelListener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);

        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        Button fromFile = (Button) dialog.findViewById(R.id.profile_from_file);
        Button cancel = (Button) dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takeListener);
        fromFile.setOnClickListener(fromFileListener);
        cancel.setOnClickListener(cancelListener);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * Same layout as the action sheet: the first slot is relabelled terms and conditions, the
     * second privacy, so takeListener opens terms and fromFileListener privacy.
     */
    public void showLegalSheet(View.OnClickListener takeListener, View.OnClickListener fromFileListener, View.OnClickListener cancelListener, DialogInterface.OnCancelListener dialogCancelListener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);

        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        take_button.setText(context.getString(R.string.terms_conditions));
        Button fromFile = (Button) dialog.findViewById(R.id.profile_from_file);
        fromFile.setText(context.getString(R.string.privacy));
        Button cancel = (Button) dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takeListener);
        fromFile.setOnClickListener(fromFileListener);
        cancel.setOnClickListener(cancelListener);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * Single-button message dialog on the given Context with no cancel listener; it stays open
     * until code calls dialogDismiss, usually from positiveButton.
     */
    public void showActionDialog(Context context, String title, String msg, View.OnClickListener positiveButton) {

        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog_single);
        dialog.setCancelable(false);
        ((FontTextView) dialog.findViewById(R.id.title)).setText(title);
        ((FontTextView) dialog.findViewById(R.id.message)).setText(msg);
        FontButton take_button = (FontButton) dialog.findViewById(R.id.positive);
        take_button.setOnClickListener(positiveButton);
        dialog.show();
    }

    /**
     * The close icon is an ImageView, not a button; it only forwards clicks to negativeButton.
     */
    public void loginErrorMsg(String title, String msg, View.OnClickListener negativeButton) {

        dialogDismiss();
        dialog = new Dialog(context, R.style.loginErrorTheme);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCancelable(false); // optional

        ImageView cancel = (ImageView) dialog.findViewById(R.id.btn_cancel_login);

        cancel.setOnClickListener(negativeButton);

        ((TextView) dialog.findViewById(R.id.error_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.login_error_msg)).setText(msg);

        dialog.show();
    }

    /**
     * Cancelable and given no cancel listener, so the back key closes it without any of the three
     * listeners being told.
     */
    public void showCancelBoarding(Context context, View.OnClickListener noNeed, View.OnClickListener requestLater, View.OnClickListener send) {
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.cancel_boarding_dialog);
        dialog.setCancelable(true); // optional
        dialog.findViewById(R.id.noNeed).setOnClickListener(noNeed);
        dialog.findViewById(R.id.requestLater).setOnClickListener(requestLater);
        dialog.findViewById(R.id.send_reason_btn).setOnClickListener(send);
        dialog.show();
    }

    /**
     * When showButtons is false the two buttons are neither made visible nor wired, and no cancel
     * listener is set, leaving a message-only dialog.
     */
    public void showActionDialog(String title, String msg, View.OnClickListener positiveButton, View.OnClickListener negativeButton, DialogInterface.OnCancelListener dialogCancelListener, boolean showButtons) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setCancelable(false); // optional
        ((FontTextView) dialog.findViewById(R.id.title)).setText(title);
        ((FontTextView) dialog.findViewById(R.id.message)).setText(msg);
        if (showButtons) {
            FontButton take_button = (FontButton) dialog.findViewById(R.id.positive);
            Button cancel = (Button) dialog.findViewById(R.id.negative);
            take_button.setOnClickListener(positiveButton);
            cancel.setOnClickListener(negativeButton);
            take_button.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            // The dialog is not cancelable, so this listener runs only on a programmatic cancel.
            dialog.setOnCancelListener(dialogCancelListener);
        }
        dialog.show();
    }

    /**
     * Same as the overload above except that the dialog is built on the given Context.
     */
    public void showActionDialog(Context context, String title, String msg, View.OnClickListener positiveButton, View.OnClickListener negativeButton, DialogInterface.OnCancelListener dialogCancelListener, boolean showButtons) {

        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setCancelable(false); // optional
        ((FontTextView) dialog.findViewById(R.id.title)).setText(title);
        ((FontTextView) dialog.findViewById(R.id.message)).setText(msg);
        if (showButtons) {
            FontButton take_button = (FontButton) dialog.findViewById(R.id.positive);
            Button cancel = (Button) dialog.findViewById(R.id.negative);
            take_button.setOnClickListener(positiveButton);
            cancel.setOnClickListener(negativeButton);
            take_button.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(dialogCancelListener);
        }
        dialog.show();
    }

    /**
     * Only outside taps are ignored; back still cancels and runs dialogCancelListener.
     */
    public void showNotesDialog(Context context, final View.OnClickListener positiveButton, DialogInterface.OnCancelListener dialogCancelListener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.notes_dialog);
        dialog.setCanceledOnTouchOutside(false); // optional
        final EditText note = (EditText) dialog.findViewById(R.id.note);

        Button take_button = (Button) dialog.findViewById(R.id.submit);
        // Wrapping the caller's listener reads the text at click time; an empty note arrives as an
        // empty string, and a null positiveButton makes submit do nothing.
        take_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveButton != null) {
                    // the entered note travels to the listener as the view's tag
                    v.setTag(note.getText().toString());
                    positiveButton.onClick(v);
                }

            }
        });
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * Four entries with no cancel path: back is disabled, so one of the four listeners must
     * dismiss it.
     */
    public void showLegalDialog(View.OnClickListener term, View.OnClickListener policy, View.OnClickListener disability, View.OnClickListener cancel) {
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.legal_dialog);
        dialog.setCancelable(false); // optional
        dialog.findViewById(R.id.terms_btn).setOnClickListener(term);
        dialog.findViewById(R.id.privacy_btn).setOnClickListener(policy);
        dialog.findViewById(R.id.disability_btn).setOnClickListener(disability);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(cancel);
        dialog.show();
    }

    /**
     * hasError chooses both image and label: true shows the no-driver picture with try again,
     * false the driver-found picture with continue; the same positiveButton handles either case.
     */
    public void showBehaveDialog(Context context, String title, String msg, View.OnClickListener positiveButton, boolean hasError, DialogInterface.OnCancelListener dialogCancelListener) {
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.behave_dialog);
        dialog.setCanceledOnTouchOutside(false); // optional
        dialog.setCancelable(false); // optional
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.msg)).setText(msg);
        ImageView character = (ImageView) dialog.findViewById(R.id.charctor);
        Button take_button = (Button) dialog.findViewById(R.id.submit);
        if (hasError) {
            character.setImageResource(R.drawable.no_driver);
            take_button.setText(context.getString(R.string.try_again));
        } else {
            character.setImageResource(R.drawable.driver_found);
            take_button.setText(context.getString(R.string.continues));
        }

        take_button.setOnClickListener(positiveButton);

        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * Called once when the timer dialog's countdown runs out, unless the dialog was dismissed
     * first.
     */
    public interface TimerListener {
        void onFinish();
    }

    public void showTimerDialog(Context context, final TimerListener listener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.timerDialog);
        dialog.setContentView(R.layout.timer_dialog);
        dialog.setCancelable(false);
        final TextView note = (TextView) dialog.findViewById(R.id.timer);

        // 25 second countdown, ticking once per second
        final CountDownTimer timer = new CountDownTimer(25 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the seconds: with 24600 ms left the label reads 24.
                note.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Finishing only notifies the listener; the dialog stays open until dismissed,
                // which then cancels a timer that has already finished, to no effect.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
        // Cancelling on dismiss stops ticks and keeps onFinish from firing after the dialog is
        // gone, for example when another show method calls dialogDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
        dialog.show();
    }
}
