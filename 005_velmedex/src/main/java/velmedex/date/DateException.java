/*
 * Checked exception thrown when a date or time field is out of range.
 */
package velmedex.date;

public final class DateException extends Exception
{
	public DateException(String error) {
		super(error);
	}
}
