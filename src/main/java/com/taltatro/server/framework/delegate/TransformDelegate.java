/*
 * Converts an int to text in a given base by repeated division, with chang giving letter digits
 * for base 16.
 */
package com.taltatro.server.framework.delegate;

/**
 * 进制转换
 */
public class TransformDelegate {
	/**
	 * 把10进制数字转化成其它进制字符串。
	 * 
	 * @param radix 进制。
	 * @param decimalNumber 要转换的数。
	 * @return 转换后的字符串。
	 */
	public static String sl(int radix, int decimalNumber) {
		String radixString = "";

		if (decimalNumber >= radix) {
			// The count loop gives the number of digits after the leading one, which equals the
			// do-while passes. Example: sl(16, 255) counts 1, stores chang(15) = "F", leaves 15,
			// then prefixes chang(15) for "FF".
			int bits = 0;
			
			// Get the total number of bits.
			for (int i = decimalNumber; i >= radix; i /= radix) {
				bits++;
			}
			
			String[] digitals = new String[bits];
			int index = 0;
			int quotient, reminder;

			do {
				quotient = decimalNumber / radix;
				if (radix == 16)
					reminder = decimalNumber % 16;
				else
					reminder = decimalNumber % radix;

				// Only base 16 gets letters; other bases write each remainder as its decimal
				// number.
				if (radix == 16)
					digitals[index++] = chang(reminder);
				else
					digitals[index++] = new Integer(reminder).toString();

				decimalNumber = quotient;
			} while (quotient >= radix);

			// Remainders were stored least significant first, so the last quotient leads and the
			// array is appended in reverse.
			radixString = chang(decimalNumber);

			for (int i = digitals.length - 1; i >= 0; i--)
				radixString += digitals[i];

			return radixString;
		}

		if (radix == 16)
			radixString = chang(decimalNumber);
		else
			radixString = new Integer(decimalNumber).toString();

		return radixString;
	}

	public static String chang(int i) {
		String str = "";

		switch (i) {
		case 10:
			str = "A";
			break;
		case 11:
			str = "B";
			break;
		case 12:
			str = "C";
			break;
		case 13:
			str = "D";
			break;
		case 14:
			str = "E";
			break;
		case 15:
			str = "F";
			break;
		default:
			str = new Integer(i).toString();
			break;
		}

		return str;
	}
}
