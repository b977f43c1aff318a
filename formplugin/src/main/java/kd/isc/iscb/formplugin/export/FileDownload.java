package kd.isc.iscb.formplugin.export;

import java.io.IOException;

/**
 * An export that writes its file to the temp file cache and returns the download URL.
 */
public interface FileDownload {

	String download() throws IOException;
}
