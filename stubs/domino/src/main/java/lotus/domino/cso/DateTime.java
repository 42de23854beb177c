/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino.cso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A date-time value; parsed from ISO (yyyy-MM-dd['T'HH:mm:ss]) or the default locale's short form. */
public class DateTime {
	private final Date date;

	public DateTime(Date date) {
		this.date = date;
	}

	public static DateTime parse(String text) throws ParseException {
		String t = text.trim();
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setLenient(false);
			try {
				if (t.length() == p.replace("'", "").length())
					return new DateTime(f.parse(t));
			} catch (ParseException e) {
				// try the next form
			}
		}
		return new DateTime(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(t));
	}

	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	public boolean equals(Object o) {
		return o instanceof DateTime && ((DateTime) o).date.equals(date);
	}

	public int hashCode() {
		return date.hashCode();
	}
}
