/*
 * A themed dialog inflated from custom_dialog_layout, configured through the nested Builder. The
 * setters only record the title, the password flag and each button's text and listener. create()
 * then inflates the layout, applies these values and returns the dialog. A button without text is
 * hidden. A shown button passes the dialog and its button constant to its listener.
 */
package com.talrator.tujun2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.tujun2.R;

/**
 * Dialog with a title, an input field (id message) and two buttons, built by {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The setters may be called in any order before create(). A setter taking a resource id
	 * resolves the string right away through the builder's context.
	 */
	public static class Builder {
		private Context context;
		private String title;
		/**
		 * When this is false, the input field keeps the input type declared in the layout.
		 */
		private boolean password;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/** 对话框内容, create() 之后才有值 */
		public View layout;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder isEditTextPassword(boolean password) {
			this.password = password;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// The layout is inflated without a parent, and setContentView then places it in the
			// dialog's window.
			layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// Switching to a password text variation masks the typed characters.
			if (password) {
				((EditText) layout.findViewById(R.id.message)).setInputType(
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			setButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
			setButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(Button button, String text,
				final DialogInterface.OnClickListener listener, final CustomDialog dialog,
				final int which) {
			// A button never given text is removed from the layout with GONE, so it takes up no
			// space.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// The click only forwards to the listener. The dialog stays open unless the listener
			// dismisses it, and a null listener makes the button do nothing.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
