/*
 * Writes to a caller-supplied stream: each print method sends its fixed size sequence, then the
 * text as IBM437 bytes, and cutPaper sends the cut sequence.
 */
package printer;

import java.io.OutputStream;

public class MunbynWiFi {
	private static final byte CUT[] = new byte[] { 0x1D, 0x56, 0x41, 0x10 };
	private static final byte TEXT_NORMAL[] = new byte[] { 0x1D, 0x21, 0x00 };
	private static final byte TEXT_BIG[] = new byte[] { 0x1D, 0x21, 0x11 };
	private static final String CODEPAGE = "IBM437";

	/**
	 * Nothing here flushes or closes the stream; the caller owns it.
	 */
	private OutputStream out;

	public MunbynWiFi(OutputStream out) {
		this.out = out;
	}

	public void printNormal(String text) throws Exception {
		out.write(TEXT_NORMAL);
		out.write(text.getBytes(CODEPAGE));
	}

	public void printBig(String text) throws Exception {
		out.write(TEXT_BIG);
		out.write(text.getBytes(CODEPAGE));
	}

	public void cutPaper() throws Exception {
		out.write(CUT);
	}
}
