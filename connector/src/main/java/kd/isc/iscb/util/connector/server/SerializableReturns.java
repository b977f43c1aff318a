package kd.isc.iscb.util.connector.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.isc.iscb.util.misc.Json;

/**
 * A result whose JSON text fits in one slice goes back as it is. A larger one is kept in slices
 * (see SerializableResultManager) and the caller gets its id ("resultId") and slice count, and
 * fetches it later by that id.
 */
public class SerializableReturns implements Returns {

	public static final int SLICE_SIZE = 65536;

	private final ConnectorContext ctx;

	public SerializableReturns(ConnectorContext ctx) {
		this.ctx = ctx;
	}

	public Object wrap(Object result) {
		String text = Json.toString(result);
		if (text.length() <= SLICE_SIZE) {
			return result;
		}
		List<String> chunks = new ArrayList<String>();
		for (int i = 0; i < text.length(); i += SLICE_SIZE) {
			chunks.add(text.substring(i, Math.min(text.length(), i + SLICE_SIZE)));
		}
		String id = UUID.randomUUID().toString();
		SerializableResultManager.saveChunks(ctx, id, chunks);
		Map<String, Object> handle = new HashMap<String, Object>();
		handle.put("resultId", id);
		handle.put("slices", chunks.size());
		return handle;
	}
}
