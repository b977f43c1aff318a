/*
 * Packs one JSON text file per process instance into an in-memory zip, saves it to the temp file
 * cache and returns its URL. buildLog, getLog and getFileName are called for each instance and can
 * be overridden, which lets a subclass change the data loaded, the body written and the entry
 * name.
 */
package kd.isc.iscb.formplugin.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.platform.core.util.FileUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json2;
import kd.isc.iscb.util.misc.StringUtil;

public class ProcInstTxtDownload extends AbstractProcInstDownload implements FileDownload {
	private List<Object> instIds;

	public ProcInstTxtDownload(List<Object> instIds) {
		this.instIds = instIds;
	}

	public List<Object> getInstIds() {
		return instIds;
	}

	@Override
	public String download() throws IOException {
		String zipUrl;
		try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {

			try (ZipOutputStream zipOutputStream = new ZipOutputStream(out)) {
				buildByteOutputStream(zipOutputStream);

			}

			// The zip stream has to be closed before reading out, because closing writes the
			// archive's central directory; reading earlier would give an incomplete zip.
			try (InputStream in = new ByteArrayInputStream(out.toByteArray())) {
				String fileName = ResManager.loadKDString("流程实例_", "ProcInstTxtDownload_0", "isc-iscb-platform-formplugin");

				zipUrl = DownloadUtil.getZipUrl(in, fileName);

			}

		}
		return zipUrl;
	}

	private void buildByteOutputStream(ZipOutputStream zipOutputStream) throws IOException {
		for (Object id : instIds) {
			Map<String, Object> log = buildLog(id);
			// ZipOutputStream rejects a repeated entry name with a ZipException, so getFileName
			// must give each instance a distinct name.
			ZipEntry zipEntry = new ZipEntry(getFileName(log));
			zipOutputStream.putNextEntry(zipEntry);
			byte[] bytes = Json2.toString(getLog(log)).getBytes(D.UTF_8);
			zipOutputStream.write(bytes);
			zipOutputStream.closeEntry();
		}
	}

	protected Map<String, Object> getLog(Map<String, Object> log) {
		return log;
	}

	protected String getFileName(Map<String, Object> log) {
		// 状态-实例编号-流程编号[-摘要]
		String s = log.get("proc_state") + "-" + log.get("proc_number") + '-' + log.get("flow_number");
		String flow_digest = D.s(log.get("flow_digest"));
		// A digest of exactly "..." is left out, so that entry is named state-number-flow only.
		if (!"...".equals(flow_digest)) {
			s += String.format(ResManager.loadKDString("-摘要-%s", "ProcInstTxtDownload_2", "isc-iscb-platform-formplugin"), flow_digest);
		}
		// The name is cut with a limit of 240 before illegal characters are removed and ".txt" is
		// appended.
		s = StringUtil.trim(s, 240);
		s = FileUtil.removeIllegalChar(s) + ".txt";
		return s;
	}

}
