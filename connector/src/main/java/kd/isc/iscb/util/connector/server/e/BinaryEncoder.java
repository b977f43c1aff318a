package kd.isc.iscb.util.connector.server.e;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Encodes binary values of query results as text. The serving environment sets IMPL, which picks
 * the encoder for the current call.
 */
public abstract class BinaryEncoder {

	public interface Selector {
		BinaryEncoder select();
	}

	public static final AtomicReference<Selector> IMPL = new AtomicReference<Selector>();

	public static final BinaryEncoder BASE64 = new BinaryEncoder() {
		public String encode(byte[] data) {
			return Base64.getEncoder().encodeToString(data);
		}
	};

	public static final BinaryEncoder HEX = new BinaryEncoder() {
		public String encode(byte[] data) {
			StringBuilder s = new StringBuilder(data.length * 2);
			for (byte b : data) {
				s.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return s.toString();
		}
	};

	/** "hex" gives HEX; any other name, or none, gives BASE64. */
	public static BinaryEncoder select(String algo) {
		return "hex".equalsIgnoreCase(algo) ? HEX : BASE64;
	}

	public abstract String encode(byte[] data);
}
