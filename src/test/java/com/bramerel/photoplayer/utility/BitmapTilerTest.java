package com.bramerel.photoplayer.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTilerTest {

	/**
	 * The galleries read the pieces row by row in list order; leftover pixels make narrower or
	 * shorter pieces, each with its own index, and together the pieces cover the whole bitmap.
	 */
	@Test
	public void leftoverPiecesTakeTheirOwnIndexAndCoverTheBitmap() {
		Bitmap wide = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
		Bitmap both = Bitmap.createBitmap(10, 7, Bitmap.Config.ARGB_8888);
		// With 3 and 2, the width 10 splits as 3+3+3+1 and the height 6 as 3+3, so 4 by 2 = 8
		// pieces covering 60 pixels.
		assertPieces(BitmapTiler.splitBitmap(wide, 3, 2), 8, 60);
		// A height of 7 splits as 3+3+1, giving 4 by 3 = 12 pieces and 70 pixels.
		assertPieces(BitmapTiler.splitBitmap(both, 3, 2), 12, 70);
		// The padded split must give the same count and coverage.
		assertPieces(BitmapTiler.splitBitmapPadded(both, 3, 2), 12, 70);
	}

	private static void assertPieces(List<ThumbnailInfo> pieces, int count, int pixels) {
		assertEquals(count, pieces.size());
		int covered = 0;
		for (int i = 0; i < pieces.size(); i++) {
			assertEquals(i, pieces.get(i).position);
			covered += pieces.get(i).thumbnail.getWidth() * pieces.get(i).thumbnail.getHeight();
		}
		assertEquals(pixels, covered);
	}
}
