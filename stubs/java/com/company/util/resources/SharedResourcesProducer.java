// Stand-in for the host's shared resources handed to a session; the module only passes it on.
package com.company.util.resources;

/**
 * Resources the host shares with a session, typed by the status the session reports.
 */
public interface SharedResourcesProducer<T> {
}
