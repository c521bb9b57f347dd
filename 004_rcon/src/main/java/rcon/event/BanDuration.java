package rcon.event;

/**
 * The ban lengths an admin can give, in seconds; perm (0) is for ever.
 */
public enum BanDuration {
	moment(300), hour(3600), day(86400), week(604800), month(2592000), perm(0);

	private final long duration;

	private BanDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}
}
