package net.mcreator.kagurabachicraft.combat.technique;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Identifier of a technique, such as "sorcery/enten". The stored value is always sanitized, so
 * toString() equals sanitize() of the raw id and two ids are equal when their sanitized forms are.
 */
public record TechniqueId(String value) {
	/**
	 * Sanitizing in the compact constructor covers every way a TechniqueId is made. Example: "
	 * Sorcery/Enten!" is stored as "sorcery/enten_".
	 */
	public TechniqueId {
		value = sanitize(value);
	}

	public static TechniqueId of(String raw) {
		return new TechniqueId(raw);
	}

	/**
	 * Null becomes "". Quotes are dropped, the rest is trimmed and lowercased with the root locale,
	 * and every character other than a-z, 0-9, '_', '-', '.', '/' and ':' becomes '_'. Applying it
	 * twice gives the same result as once.
	 */
	public static String sanitize(@Nullable String raw) {
		if (raw == null) {
			return "";
		}
		// Quotes go before trim, so "\" x \"" becomes "x". Non-ASCII letters survive lowercasing
		// but then become '_'.
		String trimmed = raw.replace("\"", "").trim().toLowerCase(Locale.ROOT);
		StringBuilder result = new StringBuilder(trimmed.length());
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			boolean allowed = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
			result.append(allowed ? c : '_');
		}
		return result.toString();
	}

	@Override
	public String toString() {
		return value;
	}
}
