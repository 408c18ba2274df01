package co.com.cyleno.android.utils.upload;

/**
 * Interfaz que implementa un listener
 * para el uploader de archivos.
 * 
 */
public interface UploadProgressListener
{
	/**
	 * Receives the running total of bytes written, not the size of the last chunk.
	 */
	void transferred(long num);
}
