/*
 * Drives the device's screenrecord binary through ShellUtils shell commands. startRecording builds
 * the command line from stored preferences and runs it on a new thread; stopRecording finds the
 * running process with ps and grep and interrupts it by PID. No state is kept between the two
 * calls, so stopping relies only on the process list.
 */
package com.drabevan.screen;

import android.content.SharedPreferences;
import android.util.Log;

public class MyRecorder {

	public static String SYS_RECORD_COMMAND = "/system/bin/screenrecord";

	public static void startRecording(SharedPreferences preferences, String path) {

		// Free users keep the fixed limit; premium users get the stored value, where zero or a
		// negative number becomes -1 and drops the --time-limit flag. A non-numeric stored value
		// makes parseInt throw.
		int duration = Constants.FREE_MAX_DURATION;
		if (Constants.PREMIUM) {
			duration = Integer.parseInt(preferences
					.getString(Constants.DURATION_KEY, "-1"));
			if (duration <= 0) {
				duration = -1;
			}
		}

		// Example: a stored "4" gives 4000000.0, written as --bit-rate 4000000.
		double bitrate = Double.parseDouble(preferences.getString(Constants.BITRATE_KEY, "8"))
				* 1000000.0;

		// the path is single-quoted so the shell takes it as one literal argument
		final String command = SYS_RECORD_COMMAND 
				+ " --bit-rate " + ((int) bitrate) + (duration > 0 ? (" --time-limit " + duration) : "") + " "
				+ "'" + String.valueOf(path).replace("'", "'\\''") + "'" + " ";

		// The command runs on its own thread so the caller returns at once; its result is only
		// logged.
		new Thread() {
			@Override
			public void run() {
				ShellUtils.CommandResult res = ShellUtils.execCommand(command, true);
				Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg
						+ "|" + res.result);
			}
		}.start();

	}

	public static void stopRecording() {

		ShellUtils.CommandResult res = ShellUtils.execCommand("ps | grep " + SYS_RECORD_COMMAND, false);
		// Collapsing runs of spaces lets split yield one token per ps column.
		String psOutput = res.successMsg.trim().replaceAll(" +", " ");
		Log.d("DEBUG", "res:" + psOutput + "| original:" + res.successMsg + ":");
		if (!psOutput.isEmpty()){
			String[] items = psOutput.split(" ");
			if (items != null && items.length >= 2){
				// Takes the second field of the first matching line as the PID.
				String pidStr = items[1];
				Log.d("DEBUG", "pidStr=" + pidStr);
				// Signal 2 is SIGINT, a Ctrl-C style stop rather than a forced kill.
				res = ShellUtils.execCommand("kill -2 " + pidStr, true);
				Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg
						+ "|" + res.result);
			}
		}


	}

}
