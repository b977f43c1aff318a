// Stand-in (stubs/isc): connector command FindMappingValueService, whose engine was not shipped.
package kd.isc.iscb.connector.ierp.svc;

public class FindMappingValueService extends StandInCommand {
}
