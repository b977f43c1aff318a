// Stand-in (stubs/isc): connector command RetrieveDataService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class RetrieveDataService extends StandInCommand {
}
