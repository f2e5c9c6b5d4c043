/*
 * Part of the book store server's stand-in: builds each catalogue book as a small EPUB 2 file the app's parser reads
 * (an NCX without DOCTYPE and without #fragments, a CSS with rules, text in <p>/<h2>), and plain one-colour PNGs for
 * covers, ads, category icons and app icons.
 */
package com.milelio.syb.stubserver;

import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class BookFiles {
	private static final String CSS = "h2 { text-align: center; color: #993300; }\np { line-height: 24px; text-align: left; }\n";

	/** The full edition, or the trial part: its first chapter readable, the others listed as paid (data-free 0). */
	static byte[] epub(Store.Book b, boolean part) throws JSONException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>\n");
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			for (int i = 0; i < b.chapters.length(); i++) {
				JSONObject chapter = b.chapters.getJSONObject(i);
				String file = "chapter" + (i + 1) + ".html", title = escape(chapter.getString("title"));
				boolean readable = !part || i == 0;
				nav.append("<navPoint id=\"np").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\">")
						.append("<navLabel><text>").append(title).append("</text></navLabel><content src=\"").append(file)
						.append("\" data-chapter=\"").append(i + 1).append("\" data-free=\"").append(readable ? 1 : 0)
						.append("\"/></navPoint>");
				if (!readable) continue;
				manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(file)
						.append("\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
				StringBuilder html = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>").append(title)
						.append("</title><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body><h2>")
						.append(title).append("</h2>");
				JSONArray text = chapter.getJSONArray("text");
				for (int p = 0; p < text.length(); p++) {
					html.append("<p>").append(escape((String) text.get(p))).append("</p>");
				}
				put(zip, "OEBPS/" + file, html.append("</body></html>\n").toString());
			}
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">"
					+ "<dc:title>" + escape(b.name) + "</dc:title><dc:creator>" + escape(b.author) + "</dc:creator>"
					+ "<dc:publisher>" + escape(b.press) + "</dc:publisher><dc:language>zh</dc:language>"
					+ "<dc:identifier id=\"bookid\">syb-" + b.id + "</dc:identifier><meta name=\"cover\" content=\"cover\"/>"
					+ "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
					+ "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>" + manifest
					+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>\n");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
					+ "<meta name=\"dtb:uid\" content=\"syb-" + b.id + "\"/></head><docTitle><text>" + escape(b.name)
					+ "</text></docTitle><navMap>" + nav + "</navMap></ncx>\n");
			put(zip, "OEBPS/style.css", CSS);
			zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
			zip.write(png("cover_" + b.id));
		}
		return bytes.toByteArray();
	}

	/** A one-colour PNG for an image name such as cover_101; its size follows the kind, its colour the name. */
	static byte[] png(String name) throws IOException {
		String kind = name.substring(0, Math.max(0, name.indexOf('_')));
		int w, h;
		switch (kind) {
		case "cover": w = 90; h = 120; break;
		case "ads": w = 240; h = 100; break;
		case "adb": w = 480; h = 200; break;
		case "cat": case "app": w = 72; h = 72; break;
		default: return null;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// darker tones of a colour taken from the name, so that white text on it stays readable
		int rgb = (name.hashCode() * 0x9E3779B1) & 0x7f7f7f;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
