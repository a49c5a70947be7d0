/*
 * Builds and decodes file ids that pack the system code, the business domain, the date, a random
 * name and the file extension with no separators. getFileId checks that both codes are three
 * characters long. It then lets getFileInfo build the directory, random name and extension, and
 * strips the slashes. getFilePath cuts an id back at fixed offsets into a slash-separated
 * directory and a name with its extension. Both directions rely on exact widths, so a four-digit
 * year and a padded month and day keep the offsets aligned.
 */
package cn.com.renvevik.utils.file.core.impl;

import cn.com.renvevik.utils.file.core.CodeLengthException;
import cn.com.renvevik.utils.file.core.DomainLengthException;
import cn.com.renvevik.utils.file.core.FileUtils;

import java.util.Date;
import java.util.UUID;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtilsImpl implements FileUtils {

	protected static final Logger logger = LoggerFactory.getLogger(FileUtilsImpl.class);

	/**
	 * Slot indexes into the array convertDate returns.
	 */
	private static final int YEAR = 0;

	private static final int MONTH = 1;

	private static final int DAY = 2;

	private static final int HOUR = 3;

	private static final int MINUTE = 4;

	private static final int SECOND = 5;

	private static final int MILLIS = 6;

	private static final int FULLMILLIS = 7;

	private static final String SEPARATOR = "/";

	/**
	 * Joda's DateTime reads the fields in the JVM default time zone. FULLMILLIS holds epoch
	 * millis, which getFileInfo does not read.
	 */
	private long[] convertDate(Date dateTime) {
		long[] result = new long[8];
		DateTime dt = new DateTime(dateTime);
		result[YEAR] = dt.getYear();
		result[MONTH] = dt.getMonthOfYear();
		result[DAY] = dt.getDayOfMonth();
		result[HOUR] = dt.getHourOfDay();
		result[MINUTE] = dt.getMinuteOfHour();
		result[SECOND] = dt.getSecondOfMinute();
		result[MILLIS] = dt.getMillisOfSecond();
		result[FULLMILLIS] = dt.getMillis();
		return result;
	}

	/**
	 * Pads to two digits only below 10: 7 gives 07, 12 gives 12.
	 */
	private String fill(long l) {
		StringBuilder sb = new StringBuilder();
		if (l < 10) {
			sb.append("0").append(l);
		} else {
			sb.append(l);
		}
		return sb.toString();
	}

	/**
	 * Joins directory and name with a slash and name and extension with a dot: {d, u, pdf} gives
	 * d/u.pdf.
	 */
	private String filePath(String[] info) {
		StringBuilder sb = new StringBuilder();
		sb.append(info[0]).append(SEPARATOR);
		sb.append(info[1]).append(".");
		sb.append(info[2]);
		return sb.toString();
	}

	/**
	 * Cuts the four hyphens out of a random UUID at positions 8, 13, 18 and 23, leaving 32 hex
	 * characters.
	 */
	private String getUUID() {
		String s = UUID.randomUUID().toString();
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);
	}

	public String[] getFileInfo(String code, String domain, String fileName,
			Date dateTime) {
		String[] info = new String[3];
		long[] t = convertDate(dateTime);
		StringBuilder sb = new StringBuilder();
		sb.append(code).append(SEPARATOR).append(domain).append(SEPARATOR);
		sb.append(t[YEAR]).append(SEPARATOR).append(fill(t[MONTH]))
				.append(SEPARATOR).append(fill(t[DAY]));
		info[0] = sb.toString();
		sb = new StringBuilder();
		sb.append(getUUID());
		info[1] = sb.toString();
		sb = new StringBuilder();
		// The extension is everything after the first dot: report.tar.gz gives tar.gz, and a name
		// with no dot is used whole.
		sb.append(fileName.substring(fileName.indexOf('.') + 1));
		info[2] = sb.toString();
		return info;
	}

	/**
	 * fileId: code(3) + domain(3) + yyyyMMdd(8) + uuid(32) + 扩展名
	 */
	@Override
	public String getFilePath(String fileId) {
		try {
			String[] info = new String[3];
			// An id shorter than 46 characters makes these substrings throw
			// StringIndexOutOfBoundsException, which is logged and rethrown.
			info[0] = fileId.substring(0, 14);
			info[1] = fileId.substring(14, 46);
			info[2] = fileId.substring(46);
			StringBuilder sb = new StringBuilder();
			// Rebuilds the directory getFileInfo made (code, domain, year, month, day), so ids
			// round-trip to the same path.
			sb.append(info[0].substring(0, 3)).append(SEPARATOR);
			sb.append(info[0].substring(3, 6)).append(SEPARATOR);
			sb.append(info[0].substring(6, 10)).append(SEPARATOR);
			sb.append(info[0].substring(10, 12)).append(SEPARATOR);
			sb.append(info[0].substring(12, 14));
			info[0] = sb.toString();
			return filePath(info);
		} catch (Exception e) {
			logger.error("error: getFilePath", e);
			throw e;
		}
	}

	@Override
	public String getFileId(String code, String domain, String fileName,
			Date dateTime) throws Exception{
		try {
			// Checked before anything is built; null fails as well.
			if (code == null || code.length() != 3) {
				throw new CodeLengthException(
						"system code in fileService.proeprties must be 3 characters");
			}
			if (domain == null || domain.length() != 3) {
				throw new DomainLengthException(
						"business domain must be 3 characters");
			}
			String[] info = getFileInfo(code, domain, fileName, dateTime);
			StringBuilder sb = new StringBuilder();
			// Removing every slash leaves code, domain and yyyyMMdd back to back, followed by the
			// UUID and the extension. The dot is dropped here and put back by getFilePath.
			sb.append(info[0].replace(SEPARATOR, "")).append(info[1])
					.append(info[2]);
			return sb.toString();
		} catch (Exception e) {
			logger.error("error: getFileId ", e);
			throw e;
		}
	}

}
