package app.history;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class ScaledBitmaps {
	public static Bitmap decodeSampledResource(Resources res, int resId, float scale) {
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			// Calculate inSampleSize
			options.inSampleSize = 1;
			int w = options.outWidth;
			int h = options.outHeight;
			int thresh = (int) (w * scale);
			// Halves both sides while each half still reaches scale times the original width, so
			// the power-of-two sample keeps the image at least as large as the target; e.g.
			// 1000x800 at scale 0.3 gives threshold 300 and inSampleSize 2.
			while ((w / 2 >= thresh) && (h / 2 >= thresh)) {
				w /= 2;
				h /= 2;
				options.inSampleSize *= 2;
			}

			// Decode bitmap with inSampleSize set
			final BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
			sampledOptions.inSampleSize = options.inSampleSize;
			return BitmapFactory.decodeResource(res, resId, sampledOptions);
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static Bitmap decodeScaledResource(Resources res, int resId, BitmapFactory.Options options, float scale, boolean filtering) {
		Bitmap orig = ScaledBitmaps.decodeSampledResource(res, resId, scale);
		// The target is scale times the size an unsampled decode gives: the bounds, which carry
		// no density scaling, times the density ratio decodeResource applies. The options
		// argument is not used.
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, bounds);
		float density = (bounds.inDensity > 0) ? (float) bounds.inTargetDensity / bounds.inDensity : 1.0f;
		Bitmap scaled = Bitmap.createScaledBitmap(orig, (int) (bounds.outWidth * density * scale), (int) (bounds.outHeight * density * scale), filtering);
		// The intermediate bitmap is released once the scaled copy exists; at the same size the
		// copy is the intermediate bitmap itself, which is kept.
		if (scaled != orig) {
			orig.recycle();
		}
		return scaled;
	}
}
