/*
 * Shows a dialog with a fixed about-us title and an OK button, whose message is a string resource
 * optionally followed by the app's version name. getInstance stores the resource id and the
 * version flag in the fragment arguments, and onCreateDialog reads them back, so the fragment must
 * be created through getInstance.
 */
package com.dalvonor.healthy.dfu;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvonor.healthy.R;

public class AppHelpFragment extends DialogFragment {
	private final static String ARG_TEXT = "ARG_TEXT";
	private final static String ARG_VERSION = "ARG_VERSION";

	public static AppHelpFragment getInstance(final int id, final boolean verboseText) {
		final AppHelpFragment fragment = new AppHelpFragment();

		final Bundle args = new Bundle();
		args.putInt(ARG_TEXT, id);
		args.putBoolean(ARG_VERSION, verboseText);
		fragment.setArguments(args);

		return fragment;
	}
	/**
	 * Same as the two-argument form with the version flag set to false.
	 */
	public static AppHelpFragment getInstance(final int id) {
		final AppHelpFragment fragment = new AppHelpFragment();

		final Bundle args = new Bundle();
		args.putInt(ARG_TEXT, id);
		args.putBoolean(ARG_VERSION, false);
		fragment.setArguments(args);

		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// The message starts from the string whose resource id getInstance stored.
		final StringBuilder builder = new StringBuilder(getString(args.getInt(ARG_TEXT)));
		if (args.getBoolean(ARG_VERSION)) {
			try {
                final PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                        getActivity().getPackageName(), 0);
                // Appends the version name of the app's own package, formatted through the
                // about_version string.
                builder.append(getString(R.string.about_version, info.versionName));
            } catch (final PackageManager.NameNotFoundException e) {
                // version is simply left out
            }
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.about_us_title)
				.setMessage(builder)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
