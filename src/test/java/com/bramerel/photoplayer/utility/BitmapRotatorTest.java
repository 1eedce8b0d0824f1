/*
 * Checks that combineOrientation adds two transform codes as quarter turns and maps the sum back
 * to a code; it runs as a plain JUnit test.
 */
package com.bramerel.photoplayer.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitmapRotatorTest {

	/** Codes: 0 none, 1 right 90, 2 left 90, 3 180. */
	@Test
	public void combineOrientationAddsQuarterTurns() {
		assertEquals(2, BitmapRotator.combineOrientation(2, 0));
		assertEquals(1, BitmapRotator.combineOrientation(0, 1));
		assertEquals(3, BitmapRotator.combineOrientation(1, 1));
		// Right 90 then left 90 cancel out to code 0, and 180 plus left 90 leaves a right 90, code
		// 1.
		assertEquals(0, BitmapRotator.combineOrientation(1, 2));
		assertEquals(3, BitmapRotator.combineOrientation(2, 2));
		assertEquals(1, BitmapRotator.combineOrientation(3, 2));
		assertEquals(2, BitmapRotator.combineOrientation(3, 1));
		assertEquals(1, BitmapRotator.combineOrientation(2, 3));
		assertEquals(0, BitmapRotator.combineOrientation(3, 3));
	}
}
