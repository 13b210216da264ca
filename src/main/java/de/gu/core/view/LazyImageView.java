/*
 * Shows a placeholder resource, then on a background AsyncTask reads an image's bounds from a
 * local file, downloads the image from a URL when the file is missing or undecodable, and decodes
 * it subsampled toward a target width. setImageFile cancels any running task and starts a new one.
 * doInBackground stores the decoded bitmap in the shared image field and returns a status code.
 * onPostExecute runs on the UI thread, turns that code into a width-scaled bitmap and a listener
 * callback. The task reads scaleImageToWidth both when subsampling and when scaling, so a width
 * set after loading starts may be applied only in part.
 */
package de.gu.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class LazyImageView extends ImageView {
	/**
	 * Upper bound on download attempts per task. Because of the post-increment check in the loop,
	 * ten failed attempts leave numberAttemps at 11, which is how the later check tells exhaustion
	 * apart from a success on the tenth try.
	 */
	private static final int MAX_NUMBER_ATTEMPS = 10;
	private AtomicInteger activeThreads;
	private Bitmap image;
	private Context context;
	private LoadImageTask loadImageTask;
	/**
	 * Target width in pixels. The default 0, or any non-positive value, keeps the decoded width.
	 */
	private int scaleImageToWidth;
	/**
	 * Reset at the start of every doInBackground run and held by the view, so it reflects the most
	 * recent task.
	 */
	private int numberAttemps;
	private OnImageLoadListener onImageLoadListener;

	public LazyImageView(Context context) {
		super(context);
		activeThreads = new AtomicInteger(0);
		scaleImageToWidth = 0;
		this.context = context;
		numberAttemps = 0;
	}

	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activeThreads = new AtomicInteger(0);
		scaleImageToWidth = 0;
		this.context = context;
		numberAttemps = 0;
	}

	public LazyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activeThreads = new AtomicInteger(0);
		scaleImageToWidth = 0;
		this.context = context;
		numberAttemps = 0;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	/**
	 * Shows loadingImage at once and cancels the previous task; AsyncTask routes a cancelled
	 * task's result to onCancelled instead of onPostExecute, so an older load cannot overwrite
	 * this one. No download URL is passed, so a missing file is never fetched.
	 */
	public synchronized void setImageFile(Context context, String path, int loadingImage) {
		this.context = context;
		setImageResource(loadingImage);
		activeThreads.incrementAndGet();

		if (loadImageTask != null)
			loadImageTask.cancel(true);

		loadImageTask = new LoadImageTask();
		loadImageTask.execute(path);
	}

	/**
	 * Like the other overload, but downloadPath is fetched when the file at path is absent or
	 * undecodable. A null path keeps the download in memory instead of writing a file.
	 */
	public synchronized void setImageFile(Context context, String path, String downloadPath, int loadingImage) {
		this.context = context;
		setImageResource(loadingImage);
		activeThreads.incrementAndGet();

		if (loadImageTask != null)
			loadImageTask.cancel(true);

		loadImageTask = new LoadImageTask();
		loadImageTask.execute(path, downloadPath);
	}

	@Override
	protected void finalize() throws Throwable {
		context = null;
	}

	// Zeroes small non-zero bytes that follow a ',' marker and precede a zero byte.
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {

			int ret = super.read(buffer, byteOffset, byteCount);
			// Scans the whole buffer rather than only the ret bytes just read, starting at index 6
			// and stopping five short of the end so that buffer[i + 4] stays in bounds.
			for (int i = 6; i < buffer.length - 4; i++) {
				if (buffer[i] == ',') {
					if (buffer[i + 2] == 0 && buffer[i + 1] > 0 && buffer[i + 1] <= 0x30)
						buffer[i + 1] = 0;
					if (buffer[i + 4] == 0 && buffer[i + 3] > 0 && buffer[i + 3] <= 0x30)
						buffer[i + 3] = 0;
				}
			}
			return ret;
		}
	}

	public void scaleToWidth(int width) {
		scaleImageToWidth = width;
	}

	/**
	 * Called on the UI thread from onPostExecute with a status code and, on success, the height of
	 * the bitmap as shown.
	 */
	public interface OnImageLoadListener {
		final int IMAGE_LOADED = 0;
		static final int IMAGE_NOT_FOUND_ON_SERVER = 1;

		public void onImageLoaded(int error, int height);
	}

	public OnImageLoadListener getOnImageLoadListener() {
		return onImageLoadListener;
	}

	public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
		this.onImageLoadListener = onImageLoadListener;
	}

	private class LoadImageTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... parameters) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only bounds, so image stays null and outWidth/outHeight show
			// whether the data holds a decodable image.
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			FileInputStream is;
			numberAttemps = 0;

			if (parameters[0] != null) {
				try {
					Log.d("LazyImageView", "loading image from disk: " + parameters[0]);
					is = new FileInputStream(parameters[0]);
					image = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (FileNotFoundException e) {
					Log.d("LazyImageView", "image not found " + parameters[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (isCancelled())
				return -1;

			OutputStream out = null;

			// Downloads only when the bounds pass found no image and a URL was supplied.
			if ((options.outHeight <= 0 || options.outWidth <= 0) && parameters.length > 1) {
				boolean isFullyDownloaded = false;

				while (!isFullyDownloaded && numberAttemps++ < MAX_NUMBER_ATTEMPS) {
					int actuallyDownloaded = 0;
					try {
						Log.d("LazyImageView", "image not found; trying to save it from: " + parameters[1]);
						URL url = new URL(parameters[1]);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						// A read that times out after two seconds ends the read loop, and the
						// attempt then counts as incomplete.
						urlConnection.setReadTimeout(2000);
						// Asks for unencoded transfer so the reported content length matches the
						// bytes actually read.
						urlConnection.setRequestProperty("Accept-Encoding", "identity");
						int length = urlConnection.getContentLength();

						if (parameters[0] != null)
							out = new FileOutputStream(parameters[0]);
						else
							out = new ByteArrayOutputStream();

						byte[] buf = new byte[2048];
						int len = 0;

						try {
							BufferedInputStream bufInputStream = new BufferedInputStream(urlConnection
									.getInputStream());
							while ((len = bufInputStream.read(buf)) > 0) {
								Log.d("LazyImageView", "reading buffer");
								out.write(buf, 0, len);
								actuallyDownloaded += len;
							}
						} catch (SocketTimeoutException e) {
							Log.e("LazyImageView", "Socket timed out!");
						} catch (IOException e) {
							Log.e("LazyImageView", "IOException: " + e.getMessage());
						}

						out.close();
						urlConnection.getInputStream().close();
						urlConnection.disconnect();

						// without a content length the whole image has come when the stream ended
						if (actuallyDownloaded == length || (length == -1 && len == -1)) {
							isFullyDownloaded = true;

							if (parameters[0] != null) {
								is = new FileInputStream(parameters[0]);
								// Re-reads bounds from the downloaded data so the sizing step
								// below works with the real dimensions.
								image = BitmapFactory.decodeStream(is, null, options);
								is.close();
							} else {
								byte[] byteArray = ((ByteArrayOutputStream) out).toByteArray();
								image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
							}
						} else {
							// An incomplete download is deleted so no truncated file stays at
							// path, and the loop then tries again.
							if (parameters != null && parameters.length > 0) {
								if (parameters[0] != null) {
									File file = new File(parameters[0]);
									if (file != null)
										file.delete();
								}
							}
							Log.e("LazyImageView", "parts of the image are missing, try to download it again");
						}
						if (isCancelled())
							return -1;
					} catch (MalformedURLException e) {
						Log.e("LazyImageView", e.getMessage());
						return -2;
					} catch (FileNotFoundException e) {
						Log.e("LazyImageView", e.getMessage());
						return -2;
					} catch (IOException e) {
						// Other IO errors are only logged, so the loop keeps retrying until
						// MAX_NUMBER_ATTEMPS is used up.
						Log.e("LazyImageView", "error while saving image: " + e.getMessage(), e);
					}
				}
			}

			if (isCancelled())
				return -1;
			else if (numberAttemps > MAX_NUMBER_ATTEMPS)
				return -2;

			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			int width = imageWidth;
			if (scaleImageToWidth > 0 && scaleImageToWidth < width)
				width = scaleImageToWidth;

			// Keeps halving while the next halving stays above the target. For example, at 2000
			// wide with a target of 500, 1000 > 500 gives 2, but 500 is not > 500, so inSampleSize
			// is 2. The decode then yields about 1000 pixels, which onPostExecute scales to 500.
			int inSampleSize = 1;
			while (imageWidth / 2 > width) {
				imageWidth /= 2;
				imageHeight /= 2;
				inSampleSize *= 2;
			}

			// The second pass decodes pixels at the chosen sample size. inScaled false keeps
			// density scaling from changing the width.
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = inSampleSize;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inScaled = false;

			try {
				if (parameters[0] != null) {
					is = new FileInputStream(parameters[0]);
					image = BitmapFactory.decodeFile(parameters[0], options);
					is.close();
				} else {
					byte[] byteArray = ((ByteArrayOutputStream) out).toByteArray();
					image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}

			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of -1 is ignored, so the placeholder stays.
			if (result == 0) {
				if (image != null) {
					if (LazyImageView.this != null) {
						if (scaleImageToWidth > 0) {
							// Both axes use the same factor, so the aspect ratio holds. For
							// example, 1000x800 with a target of 500 gives a factor of 0.5, a
							// 500x400 bitmap and a reported height of 400. A target wider than the
							// bitmap enlarges it.
							float scale = (float) scaleImageToWidth / (float) image.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
						}

						LazyImageView.this.setImageBitmap(image);

						if (onImageLoadListener != null)
							onImageLoadListener.onImageLoaded(OnImageLoadListener.IMAGE_LOADED, image.getHeight());
					}
				}
			} else if (result == -2) {
				if (onImageLoadListener != null)
					onImageLoadListener.onImageLoaded(OnImageLoadListener.IMAGE_NOT_FOUND_ON_SERVER, 0);
			}
		}
	}
}
