/*
 * Decodes image files at reduced size and reshapes bitmaps into rounded or circular ones.
 * optScaleBound first samples by a power of two with calculateSampleSize, then scales exactly. The
 * shape methods paint the source through shaderPaint's clamped bitmap shader onto a new ARGB_8888
 * bitmap.
 */
package com.galtatec.Library.ImageProcessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.galtatec.Library.Debug.Log;

public final class ImageScaler
{

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth by reqHeight, read
	 * from the options' outWidth and outHeight.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int sampleSize = 1;
		// Doubling stops before either side would drop below the request: 4000x3000 asked for
		// 1000x1000 gives 2, since 4 would leave 750 rows. A nonpositive request keeps 1.
		if (reqWidth > 0 && reqHeight > 0)
			while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
				sampleSize *= 2;
		return sampleSize;
	}

	/**
	 * Decodes the file scaled down, keeping its aspect ratio, to fit within maxWidth by maxHeight.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap optScaleBound(String path, int maxWidth, int maxHeight)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;

			options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null)
				return null;

			// The sampled bitmap can still exceed the bounds: 2000x1500 within 1000x1000 gives
			// min(0.5, 0.67) = 0.5, so 1000x750. A scale of 1 or more returns the bitmap as
			// decoded, so it never scales up.
			float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
			if (scale >= 1f)
				return bitmap;
			// Math.max keeps each side at least one pixel for very thin images; the old bitmap is
			// recycled only when a new one was made.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap)
				bitmap.recycle();
			return scaled;
		}
		catch (Throwable e)
		{
			Log.printStackTrace(e);
			return null;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap source, float radius, boolean recycleSource)
	{
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, shaderPaint(source));
		if (recycleSource && output != source)
			source.recycle();
		return output;
	}

	/**
	 * Crops the centre square of the bitmap to a circle.
	 */
	public static Bitmap circleCropBitmap(Bitmap source, boolean recycleSource)
	{
		int size = Math.min(source.getWidth(), source.getHeight());
		// For 300x200 the square is 200 wide starting at x 50; an already square source can come
		// back as the crop itself, hence the identity check before recycling.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, shaderPaint(square));
		if (square != source)
			square.recycle();
		if (recycleSource)
			source.recycle();
		return output;
	}

	private static Paint shaderPaint(Bitmap bitmap)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		return paint;
	}
}
