package kd.isc.iscb.platform.core.connector.self;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

import kd.bos.db.tx.TX;

/**
 * A connection to this environment's own platform database (route ISCB); closing it closes the
 * connection it holds.
 */
public class SelfConnection extends DelegatingConnection<Connection> {

	public SelfConnection() {
		super(TX.getConnection("ISCB", false));
	}
}
