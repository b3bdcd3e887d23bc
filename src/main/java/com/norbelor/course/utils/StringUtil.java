/*
 * Text helpers: a splitter that keeps empty fields and two formatters that turn a duration into
 * clock-style text.
 */
package com.norbelor.course.utils;

import java.util.Vector;

public class StringUtil {

	/**
	 * Keeps empty fields at the start, in the middle and at the end, e.g. "a,,b" on "," gives [a,
	 * , b], ",a" gives [, a] and "a," gives [a, ]. Input with no separator comes back as its only
	 * element, and empty input as one empty string.
	 */
	public static Vector<String> split(String original, String separator) {
		Vector<String> nodes = new Vector<String>();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0) {
			if (index > 0) {
				nodes.addElement(original.substring(0, index));
				original = original.substring(index + separator.length());
			} else {
				nodes.add("");
				// Handles a separator found at the very start; both branches below give the same
				// remaining text.
				int i = index + separator.length();
				if (i < original.length()) {
					original = original.substring(i, original.length());
				} else {
					original = original.substring(i);
				}
			}
			if (original.contains(separator)) {
				index = original.indexOf(separator);
			} else {
				break;
			}
		}
		// Get the last node
		if (original.length() > 0) {
			nodes.addElement(original);
		}
		else {
			nodes.addElement("");
		}
		return nodes;

	}
	/**
	 * format stringTime
	 * 
	 * @param timeSec
	 *            time in seconds
	 */
	public static String getStringforTime(int timeSec) {
		String fmt;
		// Negative input is clamped, so it formats as 00:00.
		if (timeSec < 0) {
			timeSec = 0;
		}
		int totalSeconds = timeSec;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// The separator is a space on odd seconds and a colon on even ones, so text refreshed
		// every second alternates between them.
		if ((seconds % 2) != 0) {
			fmt = " ";
		} else {
			fmt = ":";
		}
		StringBuffer mFormatBuilder = new StringBuffer();
		mFormatBuilder.setLength(0);

		if (hours > 0) {
			// Hours appear only when non-zero, while minutes and seconds always appear, e.g. 3725
			// gives 01 02 05 and 3724 gives 01:02:04.
			mFormatBuilder.append((hours < 10) ? ("0" + hours) : hours);
			mFormatBuilder.append(fmt);
		}
		if (minutes > 0) {
			mFormatBuilder.append((minutes < 10) ? ("0" + minutes) : minutes);
			mFormatBuilder.append(fmt);
		} else {
			mFormatBuilder.append("00");
			mFormatBuilder.append(fmt);
		}
		if (seconds > 0) {
			mFormatBuilder.append((seconds < 10) ? ("0" + seconds) : seconds);
		} else {
			mFormatBuilder.append("00");
		}
		return mFormatBuilder.toString();
	}

	public static String msToString(long ms) {

		long totalSecs = ms / 1000;
		long hours = (totalSecs / 3600);
		long mins = (totalSecs / 60) % 60;
		long secs = totalSecs % 60;
		String minsString = (mins == 0) ? "00" : ((mins < 10) ? "0" + mins
				: "" + mins);
		String secsString = (secs == 0) ? "00" : ((secs < 10) ? "0" + secs
				: "" + secs);

		// Hours are not zero-padded, e.g. 3661000 ms gives 1:01:01, 61000 gives 01:01 and 5000
		// gives 00:05.
		if (hours > 0) {
			return hours + ":" + minsString + ":" + secsString;
		} else if (mins > 0) {
			return minsString + ":" + secsString;
		} else {
			return "00:" + secsString;
		}
	}
}
