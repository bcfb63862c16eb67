/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no registry serves: a DICOM data set read
 * from a file (Part 10 with preamble and meta header, or a bare data set in implicit VR little
 * endian), with sequences and their items; values as strings, a text dump of all elements.
 * Little endian transfer syntaxes (implicit and explicit VR, also encapsulated pixel data).
 */
package org.dcm4che.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Dataset {
	private static final int ITEM = 0xFFFEE000, ITEM_END = 0xFFFEE00D, SEQ_END = 0xFFFEE0DD;
	private static final String IMPLICIT_LE = "1.2.840.10008.1.2";

	/** One element: VR, raw value (null for a sequence) and the items of a sequence. */
	static class Elem {
		String vr;
		byte[] value;
		List<Dataset> items;
	}

	final TreeMap<Integer, Elem> elems = new TreeMap<>(Integer::compareUnsigned);

	/**
	 * Reads the file. fmt and stopTag are not used: the format is found from the preamble and
	 * the meta header, and the whole data set is read.
	 */
	public void readFile(InputStream in, FileFormat fmt, int stopTag) throws IOException {
		if (!in.markSupported())
			in = new java.io.BufferedInputStream(in);
		in.mark(132);
		byte[] pre = in.readNBytes(132);
		Reader r = new Reader(in, false);
		if (pre.length == 132 && new String(pre, 128, 4, StandardCharsets.US_ASCII).equals("DICM")) {
			// the meta header (group 0002) is always explicit VR little endian
			r.explicit = true;
			while (r.peekGroup() == 0x0002)
				r.readElement(this);
			String ts = getString(0x00020010);
			r.explicit = ts != null && !ts.equals(IMPLICIT_LE);
			if (ts != null && ts.equals("1.2.840.10008.1.2.2"))
				throw new IOException("big endian transfer syntax not supported");
		} else {
			in.reset();
		}
		while (r.peekGroup() >= 0)
			r.readElement(this);
	}

	/** Number of items of a sequence, or of values of another element; 0 when absent. */
	public int vm(int tag) {
		Elem e = elems.get(tag);
		if (e == null)
			return 0;
		if (e.items != null)
			return e.items.size();
		String s = string(e);
		return s == null || s.isEmpty() ? 0 : s.split("\\\\").length;
	}

	public Dataset getItem(int tag, int index) {
		Elem e = elems.get(tag);
		return e == null || e.items == null || index >= e.items.size() ? null : e.items.get(index);
	}

	/** The first value as a string, null when absent. */
	public String getString(int tag) {
		Elem e = elems.get(tag);
		String s = e == null ? null : string(e);
		return s == null ? null : s.split("\\\\")[0];
	}

	public int getInt(int tag, int def) {
		String s = getString(tag);
		return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
	}

	/** The raw value bytes (e.g. the pixel data), null when absent. */
	public byte[] getBytes(int tag) {
		Elem e = elems.get(tag);
		return e == null ? null : e.value;
	}

	private static String string(Elem e) {
		if (e.value == null)
			return null;
		byte[] v = e.value;
		switch (e.vr == null ? "" : e.vr) {
		case "US":
			return v.length < 2 ? "" : String.valueOf((v[0] & 0xff) | (v[1] & 0xff) << 8);
		case "UL":
			return v.length < 4 ? "" : String.valueOf(((v[0] & 0xff) | (v[1] & 0xff) << 8 | (v[2] & 0xff) << 16 | (long) (v[3] & 0xff) << 24));
		case "OB": case "OW": case "OF": case "UN":
			return null;
		default:
			return new String(v, StandardCharsets.ISO_8859_1).trim().replace("\0", "");
		}
	}

	/** One line per element: (gggg,eeee) VR #length [value]; items indented under their sequence. */
	public void dumpDataset(OutputStream out, Map param) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
		dumpDataset(w, param);
		w.flush();
	}

	public void dumpDataset(Writer w, Map param) throws IOException {
		PrintWriter p = new PrintWriter(w);
		dump(p, "");
		p.flush();
	}

	private void dump(PrintWriter p, String indent) {
		for (Map.Entry<Integer, Elem> en : elems.entrySet()) {
			Elem e = en.getValue();
			int t = en.getKey();
			String tag = String.format("(%04X,%04X)", t >>> 16, t & 0xffff);
			if (e.items != null) {
				p.println(indent + tag + " SQ #" + e.items.size() + " items");
				for (int i = 0; i < e.items.size(); i++) {
					p.println(indent + "  >ITEM #" + (i + 1));
					e.items.get(i).dump(p, indent + "  >");
				}
				continue;
			}
			String s = string(e);
			p.println(indent + tag + " " + (e.vr == null ? "??" : e.vr) + " #" + e.value.length + " ["
					+ (s == null ? "" : s.length() > 64 ? s.substring(0, 64) + "..." : s) + "]");
		}
	}

	/** Reads elements in little endian, explicit or implicit VR. */
	private static class Reader {
		private final DataInputStream in;
		private boolean explicit;
		private int nextTag = -2;

		Reader(InputStream in, boolean explicit) {
			this.in = new DataInputStream(in);
			this.explicit = explicit;
		}

		private int u16() throws IOException {
			int a = in.readUnsignedByte();
			return a | in.readUnsignedByte() << 8;
		}

		private int u32() throws IOException {
			return u16() | u16() << 16;
		}

		private int tag() throws IOException {
			if (nextTag != -2) {
				int t = nextTag;
				nextTag = -2;
				return t;
			}
			return u16() << 16 | u16();
		}

		/** The group of the next element, -1 at the end of the stream. */
		int peekGroup() throws IOException {
			if (nextTag == -2) {
				try {
					nextTag = tag();
				} catch (EOFException e) {
					return -1;
				}
			}
			return nextTag >>> 16;
		}

		/** Reads the next element into ds; false at an item or sequence end. */
		boolean readElement(Dataset ds) throws IOException {
			int tag = tag();
			if (tag == ITEM_END || tag == SEQ_END) {
				u32();
				return false;
			}
			String vr = null;
			long len;
			if (explicit && (tag >>> 16) != 0xFFFE) {
				vr = new String(new byte[] { in.readByte(), in.readByte() }, StandardCharsets.US_ASCII);
				if (vr.matches("OB|OW|OF|SQ|UT|UN|UC|UR|OD|OL|OV|SV|UV")) {
					u16();
					len = u32() & 0xffffffffL;
				} else {
					len = u16();
				}
			} else {
				len = u32() & 0xffffffffL;
			}
			Elem e = new Elem();
			e.vr = vr;
			if (len == 0xffffffffL) {
				if ("SQ".equals(vr) || vr == null && tag != 0x7FE00010)
					e.items = readItems(-1);
				else
					e.value = readFragments();
			} else {
				byte[] v = new byte[(int) len];
				in.readFully(v);
				if ("SQ".equals(vr) || vr == null && v.length >= 4 && (v[0] & 0xff) == 0xFE && (v[1] & 0xff) == 0xFF
						&& v[2] == 0x00 && (v[3] & 0xff) == 0xE0)
					e.items = new Reader(new ByteArrayInputStream(v), explicit).readItems(v.length);
				else
					e.value = v;
			}
			if (vr == null && e.items != null)
				e.vr = "SQ";
			ds.elems.put(tag, e);
			return true;
		}

		/** Items up to the sequence end (undefined length) or the end of the value. */
		List<Dataset> readItems(int definedLength) throws IOException {
			List<Dataset> items = new ArrayList<>();
			while (true) {
				int tag;
				try {
					tag = tag();
				} catch (EOFException e) {
					if (definedLength >= 0)
						return items;
					throw e;
				}
				long len = u32() & 0xffffffffL;
				if (tag == SEQ_END)
					return items;
				Dataset item = new Dataset();
				if (len == 0xffffffffL) {
					while (readElement(item))
						;
				} else {
					byte[] v = new byte[(int) len];
					in.readFully(v);
					Reader r = new Reader(new ByteArrayInputStream(v), explicit);
					while (r.peekGroup() >= 0)
						r.readElement(item);
				}
				items.add(item);
			}
		}

		/** Encapsulated pixel data: the fragments joined, the offset table left out. */
		private byte[] readFragments() throws IOException {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			boolean first = true;
			while (true) {
				int tag = tag();
				int len = u32();
				if (tag == SEQ_END)
					return out.toByteArray();
				byte[] v = new byte[len];
				in.readFully(v);
				if (!first)
					out.write(v);
				first = false;
			}
		}
	}
}
