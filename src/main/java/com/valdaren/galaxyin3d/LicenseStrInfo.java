/*
 * Encodes and decodes license strings made of five dash-separated 4-digit hex groups: three pieces
 * of the generation time, a combined user-count and expiry field, and a checksum. The low 16 bits
 * of the time act as an XOR mask on the other time pieces and on the combined field. The checksum
 * is the sum of the four values and WHERE_IS_M13_NUM, kept to 16 bits. Decoding fills the public
 * fields and sets valid only when the checksum matches.
 */
package com.valdaren.galaxyin3d;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class LicenseStrInfo {

	public static final int WHERE_IS_M13_NUM = 5;

	// number of users (1 byte)
	public int numUsers;

	// expires days (1 byte)
	public int expiresDays;

	public String licenseStr;
	public Date dateGenerated;
	public Date dateExpires;
	public boolean expires;
	public boolean expired;
	public boolean valid;

	/**
	 * Builds a string for the current time, then decodes it so that the dates and flags are filled
	 * as they would be for a parsed string.
	 */
	public LicenseStrInfo(int numUsers, int expiresDays)
	{
		this.numUsers = numUsers;
		this.expiresDays = expiresDays;
		encodeStr();
		decodeStr();
	}

	/**
	 * Trims surrounding whitespace before the string is stored and decoded.
	 */
	public LicenseStrInfo(String licenseStr)
	{
		licenseStr = licenseStr.trim();
		this.licenseStr = licenseStr;
		decodeStr();
	}

	private void decodeStr() {

		valid = false;

		try {

			StringTokenizer st = new StringTokenizer(licenseStr, "-");

			String now1Str = st.nextToken();
			String now2Str = st.nextToken();
			String now3Str = st.nextToken();
			String comboStr = st.nextToken();
			String checksumStr = st.nextToken();

			int now1 = Integer.parseInt(now1Str, 16);
			int now2 = Integer.parseInt(now2Str, 16);
			int now3 = Integer.parseInt(now3Str, 16);
			int combo = Integer.parseInt(comboStr, 16);
			int checksum = Integer.parseInt(checksumStr, 16);

			// The check runs before unmasking, on the values exactly as written in the string.
			int checksumCalc = (WHERE_IS_M13_NUM + now1 + now2 + now3 + combo) & 0x0000FFFF;

			if (checksum == checksumCalc) {

				now1 ^= now3;
				now2 ^= now3;
				combo ^= now3;

				// Rebuilds a 48-bit millisecond time from three 16-bit pieces.
				long generatedMillis = (((long)now1) << 32) +  (((long)now2) << 16) + (long)now3;
				dateGenerated = new Date(generatedMillis);
				valid = true;

				// The high byte of combo is the number of days until expiry and the low byte is
				// the user count; for example, 0x1E05 means 30 days and 5 users.
				expiresDays = (combo >> 8) & 0xFF;
				numUsers =  combo & 0xFF;
				// Zero days means the license never expires, so expires and expired stay false.
				if (expiresDays != 0) {
					expires = true;
					long expiresMillis = generatedMillis + (((long)expiresDays)*24L*60L*60L*1000L);
					dateExpires = new Date(expiresMillis);
					if (expiresMillis < System.currentTimeMillis()) {
						expired = true;
					}
				}
			} else {
				System.out.println("Checksum mismatch on license string");
			}
		} catch (NoSuchElementException e) {
			// A string with fewer than five groups, or with a group that is not hex, leaves valid
			// false.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	public void encodeStr() {

		long now = System.currentTimeMillis();

		int now1 = (int)((now >> 32) & 0xFFFF);
		int now2 = (int)((now >> 16) & 0xFFFF);
		int now3 = (int)((now) & 0xFFFF);
		now1 ^= now3;
		now2 ^= now3;

		// combo is num users and expires days encoded
		int combo = expiresDays << 8;
		// Each value must fit in one byte. For example, 30 days and 5 users give 30 << 8 = 7680,
		// plus 5, which is 7685 (0x1E05).
		combo += numUsers;
		combo &= 0xFFFF;
		combo ^= now3;

		int checksum = (WHERE_IS_M13_NUM + now1 + now2+ now3 + combo) & 0x0000FFFF;

		licenseStr = toPaddedHexString(now1) + "-" + toPaddedHexString(now2) + "-" +
				toPaddedHexString(now3) + "-" +	toPaddedHexString(combo) + "-" + toPaddedHexString(checksum);

	}

	// returns a 4 digit lowercase hex string from an int. Pads with zeroes if necessary
	private String toPaddedHexString(int number) {

		// For example, 0x1a gives "1a", which is padded to "001a"; values above 0xFFFF are not
		// shortened.
		String str = Integer.toHexString(number);
		while (str.length() < 4) {
			str = "0" + str;
		}
		return str;
	}
}
