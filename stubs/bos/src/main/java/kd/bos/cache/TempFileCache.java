package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.UUID;

import kd.bos.stub.Settings;

/**
 * Host stand-in: the temp file cache. A saved file is written under a folder of its own in the
 * temp folder (setting {@code bos.tempfile.dir}, default the JVM's temp folder) and its file URL is
 * returned; the time-out is not kept.
 */
public class TempFileCache {

	public String saveAsUrl(String name, InputStream in, int timeout) {
		File dir = new File(Settings.get("bos.tempfile.dir", System.getProperty("java.io.tmpdir")), "bos-tempfile/" + UUID.randomUUID());
		File file = new File(dir, name);
		try {
			Files.createDirectories(dir.toPath());
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file.toURI().toString();
	}
}
