/*
 * Decodes images from a content Uri at reduced resolution, optionally from a sub-region, undoes
 * their EXIF rotation, and computes where a bitmap lands inside a view for fit-center or
 * center-crop placement. Decoding takes two passes: a bounds-only pass fills the options' outWidth
 * and outHeight, computeInSampleSize turns those into a power-of-two sample size, and a second
 * stream decodes the pixels. correctOrientation resolves a real file for the Uri through
 * getFileFromUri, reads its EXIF orientation and hands the bitmap to rotateBitmap. SampledBitmap
 * and RotatedBitmap return each bitmap together with the sample size or angle that was applied.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils
{

	/**
	 * Builds a rotated copy through a rotation matrix and then recycles source, so the caller must
	 * use only the returned bitmap afterwards; a 90 or 270 degree turn swaps width and height.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int rotation)
	{
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation);
		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
		source.recycle();
		return bitmap;
	}

	public static Rect computeCenterCropRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight)
	{
		// A scale is computed only on an axis where the bitmap is larger than the view; otherwise
		// that axis gets infinity so it never wins the smaller-scale comparison below.
		double scaleX = (viewWidth < bitmapWidth) ? viewWidth / (double)bitmapWidth : Double.POSITIVE_INFINITY;
		double scaleY = (viewHeight < bitmapHeight) ? viewHeight / (double)bitmapHeight : Double.POSITIVE_INFINITY;

		double scaledX;
		double scaledY;
		// When the bitmap fits inside the view on both axes it keeps its own size and is only
		// centered, never enlarged.
		if (scaleX == Double.POSITIVE_INFINITY && scaleY == Double.POSITIVE_INFINITY)
		{
			scaledX = bitmapWidth;
			scaledY = bitmapHeight;
		}
		else
		{
			// The axis with the smaller scale is pinned to the view size and the other follows the
			// aspect ratio; bitmap 2000x1000 in view 500x500 gives scaleX 0.25 and scaleY 0.5, so
			// the result is 500 by 1000*500/2000 = 250.
			if (scaleX <= scaleY)
			{
				scaledX = viewWidth;
				scaledY = bitmapHeight * scaledX / bitmapWidth;
			}
			else
			{
				scaledY = viewHeight;
				scaledX = bitmapWidth * scaledY / bitmapHeight;
			}
		}

		int startX;
		int startY;
		// In the scaled case one axis equals the view, so only the other is offset to center; the
		// last branch covers the unscaled case where both are centered. The example above gives
		// startY = round(250/2) = 125 and Rect(0, 125, 500, 375).
		if (scaledX == viewWidth)
		{
			startX = 0;
			startY = (int)(Math.round((viewHeight - scaledY) / 2));
		}
		else if (scaledY == viewHeight)
		{
			startX = (int)(Math.round((viewWidth - scaledX) / 2));
			startY = 0;
		}
		else
		{
			startX = (int)(Math.round((viewWidth - scaledX) / 2));
			startY = (int)(Math.round((viewHeight - scaledY) / 2));
		}

		// Width and height are rounded up so the rectangle covers the whole fractional scaled
		// extent.
		return new Rect(startX, startY, startX + (int)Math.ceil(scaledX), startY + (int)Math.ceil(scaledY));
	}

	/**
	 * Uses the view's current size, so the view must already be laid out; every scale type other
	 * than FIT_CENTER falls through to the center-crop computation.
	 */
	public static Rect computeDisplayRect(Bitmap bitmap, View view, ImageView.ScaleType scaleType)
	{
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();

		switch (scaleType)
		{
			case FIT_CENTER:
				return computeFitCenterRect(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
			case CENTER_CROP:
			default:
				return computeCenterCropRect(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
		}
	}

	public static SampledBitmap decodeSampledBitmap(Context context, Uri contentUri, int requiredWidth, int requiredHeight)
	{
		InputStream stream = null;
		try
		{
			ContentResolver contentResolver = context.getContentResolver();
			stream = contentResolver.openInputStream(contentUri);
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// The first pass reads only the header: no pixels are allocated, but outWidth and
			// outHeight are filled for the sample-size computation.
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, new Rect(0,0,0,0), decodeOptions);
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inSampleSize = computeInSampleSize(decodeOptions.outWidth, decodeOptions.outHeight, requiredWidth, requiredHeight);
			// The bounds pass has consumed the stream, so it is closed and the Uri reopened for
			// the real decode; the finally block closes this second stream.
			closeQuietly(stream);
			stream = contentResolver.openInputStream(contentUri);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, new Rect(0,0,0,0), decodeOptions);
			return new SampledBitmap(bitmap, decodeOptions.inSampleSize);
		}
		catch (Exception e)
		{
			// Failures to open or read the Uri surface as a RuntimeException wrapping the cause.
			throw new RuntimeException("Failed to load sampled bitmap", e);
		}
		finally
		{
			closeQuietly(stream);
		}
	}

	public static SampledBitmap decodeSampledRegion(Context context, Uri contentUri, Rect region, int requiredWidth, int requiredHeight)
	{
		InputStream stream = null;
		try
		{
			ContentResolver contentResolver = context.getContentResolver();
			stream = contentResolver.openInputStream(contentUri);
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// The sample size is derived from the region's size rather than the whole image, so a
			// small crop of a large photo is decoded with little or no subsampling.
			decodeOptions.inSampleSize = computeInSampleSize(region.width(), region.height(), requiredWidth, requiredHeight);
			BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(stream, false);
			Bitmap bitmap = regionDecoder.decodeRegion(region, decodeOptions);
			// The region decoder holds native memory and is recycled as soon as the region is
			// decoded; the stream itself is closed in finally.
			regionDecoder.recycle();
			return new SampledBitmap(bitmap, decodeOptions.inSampleSize);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to load sampled bitmap", e);
		}
		finally
		{
			closeQuietly(stream);
		}
	}

	/**
	 * Any failure reading the file or its EXIF data, or a Uri with no existing file behind it,
	 * yields the original bitmap with rotation 0.
	 */
	public static RotatedBitmap correctOrientation(Context context, Bitmap srcBitmap, Uri contentUri)
	{
		try
		{
			File imageFile = getFileFromUri(context, contentUri);
			if (imageFile.exists())
			{
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				int rotationAngle = 0;
				// Only the three pure-rotation EXIF values map to an angle; mirrored and all other
				// orientations leave it at 0.
				switch (orientation)
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotationAngle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotationAngle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotationAngle = 270;
						break;
				}

				// When an angle applies, rotateBitmap recycles srcBitmap and only the returned
				// bitmap stays valid.
				Bitmap bitmap = rotationAngle > 0 ? rotateBitmap(srcBitmap, rotationAngle) : srcBitmap;
				return new RotatedBitmap(bitmap, rotationAngle);
			}
		}
		catch (Exception e)
		{
			// Do nothing
		}

		return new RotatedBitmap(srcBitmap, 0);
	}

	private static File getFileFromUri(Context context, Uri contentUri)
	{
		// The Uri path is first tried as a filesystem path, which matches file Uris; otherwise the
		// content provider is asked for the MediaStore DATA column.
		File imageFile = new File(contentUri.getPath());
		if (!imageFile.exists())
		{
			Cursor c = null;
			try
			{
				String[] projection = {MediaStore.Images.Media.DATA};
				ContentResolver contentResolver = context.getContentResolver();
				// A null cursor or an empty result throws inside this block and is swallowed,
				// leaving the path-based File, which the caller's exists() check then rejects.
				c = contentResolver.query(contentUri, projection, null, null, null);
				int idx = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				String fullFilePath = c.getString(idx);
				imageFile = new File(fullFilePath);
			}
			catch (Exception e)
			{
				// Do nothing
			}
			finally
			{
				closeQuietly(c);
			}
		}
		return imageFile;
	}

	/**
	 * Null-tolerant close that ignores IOException; used for both input streams and the cursor.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		try
		{
			if (closeable != null)
			{
				closeable.close();
			}
		}
		catch (IOException e)
		{
			// Do nothing
		}
	}

	/**
	 * Unlike the crop version, both scales are always computed, so the bitmap is enlarged or
	 * shrunk until one axis matches the view. Bitmap 100x200 in view 400x400 gives scaleX 4 and
	 * scaleY 2, so the height is pinned: scaledX = 100*400/200 = 200, startX = round(200/2) = 100,
	 * result Rect(100, 0, 300, 400).
	 */
	public static Rect computeFitCenterRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight)
	{
		double scaledX;
		double scaledY;
		double scaleX = viewWidth / (double)bitmapWidth;
		double scaleY = viewHeight / (double)bitmapHeight;
		if (scaleX <= scaleY)
		{
			scaledX = viewWidth;
			scaledY = bitmapHeight * scaledX / bitmapWidth;
		}
		else
		{
			scaledY = viewHeight;
			scaledX = bitmapWidth * scaledY / bitmapHeight;
		}

		int startX;
		int startY;
		if (scaledX != viewWidth)
		{
			if (scaledY == viewHeight)
			{
				startX = (int)Math.round((viewWidth - scaledX) / 2);
				startY = 0;
			}
			else
			{
				startX = (int)Math.round((viewWidth - scaledX) / 2);
				startY = (int)Math.round((viewHeight - scaledY) / 2);
			}
		}
		else
		{
			startX = 0;
			startY = (int)Math.round((viewHeight - scaledY) / 2);
		}

		return new Rect(startX, startY, startX + (int)Math.ceil(scaledX), startY + (int)Math.ceil(scaledY));
	}

	private static int computeInSampleSize(int width, int height, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		// Returns 1 when the source already fits within the requested size.
		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				// For 4000x3000 with a 1000x1000 request: halves are 2000 and 1500, both exceed
				// 1000 so the size becomes 2; then 1500/2 = 750 stops the loop, giving 2 and a
				// 2000x1500 decode.
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Pairs the decoded bitmap with the inSampleSize used, so each of its pixels spans sampleSize
	 * source pixels per axis.
	 */
	public static final class SampledBitmap
	{
		public final int	sampleSize;
		public final Bitmap	bitmap;

		SampledBitmap(Bitmap bitmap, int sampleSize)
		{
			this.sampleSize = sampleSize;
			this.bitmap = bitmap;
		}
	}

	/**
	 * rotation holds the angle in degrees already applied to bitmap, or 0 when none was.
	 */
	public static final class RotatedBitmap
	{
		public final Bitmap	bitmap;
		public final int	rotation;

		RotatedBitmap(Bitmap bitmap, int rotation)
		{
			this.bitmap = bitmap;
			this.rotation = rotation;
		}
	}
}
