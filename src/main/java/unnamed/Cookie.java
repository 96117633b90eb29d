package unnamed;

final class Cookie {
	String name, value, domain, path;
	long expiryTime;
	String expires;
	/**
	 * Writes name=value, then ;path, ;domain and ;expires when set. expiryTime is never written.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb
			.append(name == null ? "":(new StringBuffer(String.valueOf(name))).append("=").append(value).toString());
		if (path != null) {
			sb.append(";path=");
			sb.append(path);
		}
		if (domain != null) {
			sb.append(";domain=");
			sb.append(domain);
		}
		if (expires != null) {
			sb.append(";expires=");
			sb.append(expires);
		}
		return sb.toString();
	}
}
