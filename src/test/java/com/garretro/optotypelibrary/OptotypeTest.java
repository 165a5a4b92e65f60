package com.garretro.optotypelibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptotypeTest {

	@Test
	public void smallLetterDecodesToAlphaGlyph() {
		// the app's form: only the small raw files, decoded in the constructor
		Optotype optotype = new Optotype(RuntimeEnvironment.getApplication(), false);
		// the records of smallletters are 64x64; asking for their own height gives the glyph unscaled
		Bitmap glyph = optotype.SignAlpha("letters", "E", 64);

		assertEquals(Bitmap.Config.ALPHA_8, glyph.getConfig());
		assertEquals(64, glyph.getWidth());
		assertEquals(64, glyph.getHeight());
		assertEquals(255, Color.alpha(glyph.getPixel(32, 32)));
		assertEquals(0, Color.alpha(glyph.getPixel(0, 0)));
		assertEquals(0, Color.alpha(glyph.getPixel(63, 63)));
	}
}
