/*
 * Rolling file appender that writes to a file whose name carries the time it was opened. setFile
 * puts an underscore and a month.day.year.hour.minute.second.millisecond stamp in front of the
 * extension, then hands the stamped name to RollingFileAppender. The last stamped name is kept, so
 * a later call that passes that same name back reuses it instead of stamping it again.
 */
package com.valvatia.appserver.log4j;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.RollingFileAppender;

public class FactoryRollingFileAppender extends RollingFileAppender {
	
	/**
	 * Name last handed to the superclass; an incoming name equal to it is treated as a reopen of
	 * the current file.
	 */
	private String stampedFileName;

	/** The name is stamped once, when the file is opened; a roll-over reopens the stamped name. */
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws 	IOException {
		if (!fileName.equals(stampedFileName))
			stampedFileName = getFileNameWithDate(fileName);
		super.setFile(stampedFileName, append, bufferedIO, bufferSize );
	};
	

	private String getFileNameWithDate(String fileName) {
		String noExt = null;
		String ext = null;
		int pos = fileName.lastIndexOf('.');
		// A dot starts the extension only if it comes after the last slash or backslash:
		// "logs/app.log" becomes "logs/app_<stamp>.log", while "logs.d/app" has no extension and
		// becomes "logs.d/app_<stamp>".
		if (pos > Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'))) {
			noExt = fileName.substring(0,pos);
			ext = fileName.substring(pos);
		}
		else {
			noExt = fileName;
		}

		String fileTrunk = getFileNameTrunk();

		// if the filename already contains the trunk
		if (noExt.endsWith(fileTrunk)) {
			return fileName;
		}

		// Add file Trunk to filename
		fileName = noExt + "_" + fileTrunk ;

		if (ext != null ) 
			fileName += ext;

		return fileName;
	}
		

	/**
	 * Month, day, hour, minute and second are padded to two digits, but the year and the
	 * millisecond are not, so the length of the stamp varies.
	 */
	private String getFileNameTrunk() {	
		String daySeperator = ".";
		String timeSeperator = ".";
		String dayTimeSeperator = ".";

		StringBuffer sb = new StringBuffer(20);
		Calendar calendar = new GregorianCalendar();
		sb.append(to2(calendar.get(Calendar.MONTH) + 1));
		sb.append(daySeperator);
		sb.append(to2(calendar.get(Calendar.DAY_OF_MONTH)));
		sb.append(daySeperator);
		sb.append(calendar.get(Calendar.YEAR));

		sb.append(dayTimeSeperator);

		sb.append(to2(calendar.get(Calendar.HOUR_OF_DAY)));
		sb.append(timeSeperator);

		sb.append(to2(calendar.get(Calendar.MINUTE)));
		sb.append(timeSeperator);

		sb.append(to2(calendar.get(Calendar.SECOND)));
		sb.append(timeSeperator);

		sb.append(calendar.get(Calendar.MILLISECOND));

		return sb.toString();
	}

	/**
	 * Adds a leading zero to 0 through 9, so 7 gives "07" and 12 stays "12".
	 */
	private String to2(int num) {
		return (num < 10) ? "0" + num : Integer.toString(num);
	}
}
