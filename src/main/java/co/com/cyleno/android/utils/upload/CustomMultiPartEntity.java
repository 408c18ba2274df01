/*
 * Wraps the multipart body's output stream so every byte written while the entity serializes is
 * counted, and the running total goes to an optional progress listener. The listener must be set
 * before writeTo runs, because the counting stream captures it at that moment.
 */
package co.com.cyleno.android.utils.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/*
 * Classe para la implemetacion ded un Listener de Progreso
 */

public class CustomMultiPartEntity extends MultipartEntity
{
	private UploadProgressListener uploadProgressListener;

	public CustomMultiPartEntity()
	{
		super();
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode)
	{
		super(mode);
	}

	public CustomMultiPartEntity(HttpMultipartMode mode, final String boundary,
			final Charset charset)
	{
		super(mode, boundary, charset);
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		// A fresh counter is built on each call, so writing the same entity a second time restarts
		// the count from zero.
		super.writeTo(new CountingOutputStream(outstream, uploadProgressListener));
	}

	public UploadProgressListener getUploadProgressListener()
	{
		return this.uploadProgressListener;
	}

	public void setUploadProgressListener(UploadProgressListener uploadProgressListener)
	{
		this.uploadProgressListener = uploadProgressListener;
	}

	public static class CountingOutputStream extends FilterOutputStream
	{
		private final UploadProgressListener uploadProgressListener;
		private long transferred;

		public CountingOutputStream(OutputStream out,
				UploadProgressListener uploadProgressListener)
		{
			super(out);
			this.uploadProgressListener = uploadProgressListener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			// Bytes are passed to the wrapped stream first, so the total grows only after that
			// write returns; the value reported is the running total, not this call's length.
			this.out.write(b, off, len);
			this.transferred += len;

			if (this.uploadProgressListener != null)
				this.uploadProgressListener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException
		{
			this.out.write(b);
			this.transferred++;

			if (this.uploadProgressListener != null)
				this.uploadProgressListener.transferred(this.transferred);
		}
	}
}
