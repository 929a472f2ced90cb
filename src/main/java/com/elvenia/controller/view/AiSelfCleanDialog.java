/*
 * Builds and at once shows a bottom-anchored dialog for a self-clean level from 1 to 15 and an
 * on/off switch. Both values are read from SharedPreferencesUtil under "aiSelfCleanSet" (default
 * 7) and "aiSelfCleanSwitch" (default true), and are written back there. Text, button and progress
 * colours follow ThemeUtil's dark/night check. Dragging the seek bar updates the summary text
 * live, but the level is saved and reported only when dragging stops. Turning the switch saves the
 * flag and reports the current level, or 0 when the switch is off. Because the dialog is shown in
 * the constructor, events reach the listener only after setListener has been called.
 */
package com.elvenia.controller.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvenia.controller.MyApplication;
import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;

import androidx.core.content.ContextCompat;

import theme.ThemeUtil;

public class AiSelfCleanDialog {

	public static final String TAG = "a";
	public Context context;
	/**
	 * Null until setListener is called, so every callback checks it before use.
	 */
	public CleanLevelListener listener;
	public LinearLayout switchContainer;
	public SeekBar seekBar;
	public TextView tipView;

	public AiSelfCleanDialog(Context context) {
		this.context = context;
		Dialog dialog = new Dialog(context, R.style.dialog);

		View view = View.inflate(context, R.layout.activity_aiselfclean, null);
		if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
			view.setBackgroundResource(R.drawable.dialog_animotion_bg_green);
		} else {
			view.setBackgroundResource(R.drawable.dialog_animotion_bg);
		}
		dialog.setContentView(view);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.vh_dialog_anim_style);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The stored value is cast to Integer, so the key must hold an int; 7 is used when nothing
		// is stored yet.
		Integer level = (Integer) SharedPreferencesUtil.getInstance().get(
				"aiSelfCleanSet", 7);

		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.dialog_aiselfclean_title);
		tvTitle.setText(context.getString(R.string.aiselfclean));
		if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
			tvTitle.setTextColor(this.context
					.getColor(R.color.demo_color_windowBackground));
		} else {
			tvTitle.setTextColor(this.context
					.getColor(R.color.dialog_textcolor));
		}

		final TextView tvSummary = (TextView) dialog
				.findViewById(R.id.dialog_aiselfclean_summary);
		tvSummary.setText(this.context
				.getString(R.string.aiselfclean_summary, level));
		if (ThemeUtil.isDarkMode() || ThemeUtil.isNightMode()) {
			tvSummary.setTextColor(this.context
					.getColor(R.color.demo_color_windowBackground));
		} else {
			tvSummary
					.setTextColor(this.context.getColor(R.color.dialog_textcolor));
		}

		switchContainer = (LinearLayout) dialog
				.findViewById(R.id.dialog_aiselfclean_switch_container);

		seekBar = (SeekBar) dialog.findViewById(R.id.dialog_aiselfclean_seekbar);
		// Sets the level range to 1..15 inclusive; a stored value outside it is clamped by the
		// SeekBar when setProgress is called.
		seekBar.setMin(1);
		seekBar.setMax(15);
		seekBar.setProgress(level);
		// buildProgressDrawable reads the seekBar field, so it can only run after the field is
		// assigned above.
		seekBar.setProgressDrawable(buildProgressDrawable());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs for every progress change, including the initial setProgress and changes
				// not made by the user, so the summary always shows the bar's value.
				tvSummary.setText(context.getString(
						R.string.aiselfclean_summary, progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				AppLogger.log(TAG, "onStartTrackingTouch");
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AppLogger.log(TAG, "onStopTrackingTouch");
				// Saving and notifying only on release avoids a write and a callback for every
				// step of a drag.
				int level = seekBar.getProgress();
				SharedPreferencesUtil.getInstance().put("aiSelfCleanSet", level);
				if (listener != null) {
					listener.onLevelChanged(level);
				}
			}
		});

		tipView = (TextView) dialog.findViewById(R.id.dialog_aiselfclean_tip);

		TextView tvKnow = (TextView) dialog
				.findViewById(R.id.dialog_aiselfclean_close);

		GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(this.context,
				R.drawable.vh_dialog_button_bg);
		gradientDrawable.setColor(this.context.getColor(ThemeUtil.isDarkMode()
				|| ThemeUtil.isNightMode() ? R.color.demo_color_accent
				: R.color.dialog_ft_color));
		tvKnow.setBackground(gradientDrawable);
		tvKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		boolean isShow = (Boolean) SharedPreferencesUtil.getInstance().get(
				"aiSelfCleanSwitch", true);
		ItemSwitchLayout itemSwitchLayout = (ItemSwitchLayout) dialog
				.findViewById(R.id.dialog_aiselfclean_switch);
		itemSwitchLayout.setSwitchChecked(isShow);
		itemSwitchLayout.setStateListener(new ItemSwitchLayout.StateListener() {
			@Override
			public void onStateChanged(boolean isChecked) {
				// Turning the switch off hides both the switch container and the tip, and turning
				// it on shows them again.
				setTipsVisible(isChecked);
				SharedPreferencesUtil.getInstance().put("aiSelfCleanSwitch",
						isChecked);
				int level = seekBar.getProgress();
				// An off switch reports 0, which the seek bar's minimum of 1 can never produce, so
				// the listener can tell "off" apart from any level.
				if (!isChecked) {
					level = 0;
				}
				if (listener != null) {
					listener.onLevelChanged(level);
				}
			}
		});

		// The initial visibility matches the stored switch state; this needs switchContainer and
		// tipView, which are assigned earlier in the constructor.
		setTipsVisible(isShow);

		dialog.show();
	}

	public interface CleanLevelListener {
		void onLevelChanged(int aiSelfCleanLevel);
	}

	public void setListener(CleanLevelListener listener) {
		this.listener = listener;
	}

	public final void setTipsVisible(boolean visible) {
		if (visible) {
			switchContainer.setVisibility(View.VISIBLE);
			tipView.setVisibility(View.VISIBLE);
		} else {
			switchContainer.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Tints the bar's existing progress drawable in place. The drawable must be a LayerDrawable
	 * holding a GradientDrawable layer with id progress_bg and a ClipDrawable layer with id
	 * menu_progress_clip_drawable, or the casts throw. SRC mode replaces each layer's colours with
	 * the filter colour.
	 */
	public final LayerDrawable buildProgressDrawable() {
		LayerDrawable layerDrawable = (LayerDrawable) seekBar
				.getProgressDrawable();
		GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable
				.findDrawableByLayerId(R.id.progress_bg);
		gradientDrawable.setColorFilter(
				this.context.getColor(
						ThemeUtil.isDarkMode() || ThemeUtil.isNightMode() ? R.color.aisclean_green2normal
								: R.color.aisclean_normal2red),
				PorterDuff.Mode.SRC);

		ClipDrawable clipDrawable = (ClipDrawable) layerDrawable
				.findDrawableByLayerId(R.id.menu_progress_clip_drawable);
		// The filled part takes the application-wide theme colour, while the track colour depends
		// on dark/night mode.
		clipDrawable.setColorFilter(
				MyApplication.getInstance().themeColor, PorterDuff.Mode.SRC);

		return layerDrawable;
	}
}
