package com.google.gson.stream;

final class c {

	// Hash table that hands back an existing string when the same characters were seen before.
	private final String[] a = new String[512];

	public String a(char[] buff, int start, int len) {
		int hash = 0;
		for (int i = start; i < start + len; i++) {
			hash = 31 * hash + buff[i];
		}

		hash = hash ^ hash >>> 12 ^ hash >>> 20;
		hash = hash ^ hash >>> 4 ^ hash >>> 7;
		// Masking with length - 1 equals a modulo only because the table size, 512, is a power of
		// two; it also clears the sign bit.
		hash = hash & a.length - 1;

		String s = a[hash];
		// A colliding entry is overwritten, so each slot holds only the latest string that hashed
		// there.
		if (s == null || s.length() != len) {
			s = new String(buff, start, len);
			a[hash] = s;
			return s;
		}
		for (int i = 0; i < len; i++) {
			if (s.charAt(i) != buff[start + i]) {
				s = new String(buff, start, len);
				a[hash] = s;
				break;
			}
		}
		return s;
	}
}
