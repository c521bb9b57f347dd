/*
 * Holds the parts of a DBPlugin reply, all as strings: a code, a text, a stack trace, and row and
 * column counts. The Exception overload of setText stores the exception's toString.
 */
package com.telbetix.wscspi.db;

/**
 * Dati della risposta che DBPlugin compone.
 */
public class TelbetixResponse
{
	private String code;
	private String text;
	private String stackTrace;
	private String rowsNumber;
	private String columnsNumber;

	public String getCode() { return code; }
	public void setCode(String aCode) { code = aCode; }

	public String getText() { return text; }
	public void setText(String aText) { text = aText; }
	public void setText(Exception aException) { text = aException.toString(); }

	public String getStackTrace() { return stackTrace; }
	public void setStackTrace(String aStackTrace) { stackTrace = aStackTrace; }

	public String getRowsNumber() { return rowsNumber; }
	public void setRowsNumber(String aRowsNumber) { rowsNumber = aRowsNumber; }

	public String getColumnsNumber() { return columnsNumber; }
	public void setColumnsNumber(String aColumnsNumber) { columnsNumber = aColumnsNumber; }
}
