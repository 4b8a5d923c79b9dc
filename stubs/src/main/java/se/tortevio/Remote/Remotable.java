// Stand-in for the ESL server's objects that have a form to send to the web application.
package se.tortevio.Remote;

public interface Remotable<T> {

    T getRemoteObject();
}
