// Stand-in for the ESL server's text file adapter: the adapters by id with their names.
package se.tortevio.textfileadaptor;

import java.util.Map;

public interface TextAdaptorSubsystemInternal {
    Map<Integer, String> getAllTextAdapters();
}
