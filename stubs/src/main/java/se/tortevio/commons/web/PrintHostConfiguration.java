// Stand-in for the ESL server's print settings of a host in the store.
package se.tortevio.commons.web;

import se.tortevio.Remote.Remotable;
import se.tortevio.serverapi.print.RemotePrintHost;

public interface PrintHostConfiguration extends Remotable<RemotePrintHost> {
}
