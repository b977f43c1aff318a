package kd.isc.iscb.example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.isc.iscb.util.misc.NetUtil;

/**
 * Does the browser's part for an opened URL of a temp file: downloads it and prints what it holds
 * (an xlsx: the rows of its first sheet; a zip: each entry's name and text), long texts cut short.
 */
public class Download {

	public static void print(String url) throws IOException {
		if (!url.startsWith("file:")) {
			return;
		}
		Path file = Paths.get(URI.create(url));
		String name = file.getFileName().toString();
		System.out.println("   download " + name + ":");
		if (name.endsWith(".xlsx")) {
			// A long log of one repeated text packs far tighter than POI's zip-bomb guard allows.
			ZipSecureFile.setMinInflateRatio(0);
			try (InputStream in = Files.newInputStream(file); XSSFWorkbook book = new XSSFWorkbook(in)) {
				for (Row row : book.getSheetAt(0)) {
					List<String> cells = new ArrayList<String>();
					for (int i = 0; i < row.getLastCellNum(); i++) {
						cells.add(cut(new DataFormatter().formatCellValue(row.getCell(i))));
					}
					System.out.println("     " + String.join(" | ", cells));
				}
			}
		} else if (name.endsWith(".zip")) {
			try (ZipInputStream in = new ZipInputStream(Files.newInputStream(file))) {
				for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					System.out.println("     " + e.getName() + ": " + cut(NetUtil.readText(in)));
				}
			}
		}
	}

	private static String cut(String text) {
		return text.length() <= 120 ? text : text.substring(0, 40) + "…(" + text.length() + " chars)";
	}
}
