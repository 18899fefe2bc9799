package jp.co.ixvano.areainfo.server.module.logdata;

/**
 * Helpers for building and reading comma-separated rows. Empty input gives null rather than a
 * parse error.
 */
public class BaseCsv {
	protected static final String COMMA = ",";

	protected static String parseString(String value)
	{
		String result = null;
		if (value.length() != 0) {
			String newValue = value.replace("\0", "").trim();
			// Example: "a,b\0 " becomes "\"a,b\"". Embedded quotes are not escaped.
			result = newValue.indexOf(",") != -1 ? ("\"" + newValue + "\"") : newValue;
		}
		return result;
	}

	protected static Integer parseInt(String value)
	{
		// Non-numeric input still throws NumberFormatException. A null value throws
		// NullPointerException.
		return (value.length() != 0) ? Integer.parseInt(value) : null;
	}

	protected static Long parseLong(String value)
	{
		return (value.length() != 0) ? Long.parseLong(value) : null;
	}

	protected static Float parseFloat(String value)
	{
		return (value.length() != 0) ? Float.parseFloat(value) : null;
	}

	protected static Double parseDouble(String value)
	{
		return (value.length() != 0) ? Double.parseDouble(value) : null;
	}

	/**
	 * The comma is appended even for null, so each field keeps its column position. A value holding
	 * a comma, quote or line break is quoted, its quotes doubled, so it stays one cell.
	 */
	protected static void appendIfNotNull(StringBuilder strBuilder, Object value)
	{
		if (value != null) {
			String text = value.toString();
			strBuilder.append(text.matches("(?s).*[,\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text);
		}

		strBuilder.append(COMMA);
	}
}
