package com.telbetix.iotspi.db.listener;

/**
 * Riceve i messaggi di log da inoltrare.
 */
public interface LogReceiverInterface
{
	void logForward(String aText);
}
