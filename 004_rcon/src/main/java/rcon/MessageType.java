package rcon;

/**
 * Kind of a packet, kept in the top two bits of its sequence word: bit 31 is set when the exchange
 * was started by the game server (an event), bit 30 when the packet is the answer to a request.
 */
public enum MessageType {
	client_request(0x00000000),
	client_response(0x40000000),
	server_request(0x80000000),
	server_response(0xC0000000);

	public final int flags;

	private MessageType(int flags) {
		this.flags = flags;
	}

	/**
	 * @param bits The sequence word masked with 0xC0000000.
	 */
	public static MessageType get(long bits) {
		for (MessageType type : values()) {
			if ((type.flags & 0xFFFFFFFFL) == bits) {
				return type;
			}
		}
		throw new IllegalArgumentException("No message type for " + Long.toHexString(bits));
	}
}
