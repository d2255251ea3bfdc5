package com.telsavio.ws;

/**
 * A call to a web service: parameters go in, execute runs it, and the parsed values come back
 * through getResult under names that each command documents.
 */
public interface WSCommand {

    void setParameter(String key, Object value);

    /**
     * Runs the call; true when it succeeded and its results are set.
     */
    boolean execute();

    /**
     * Parses a response that was obtained before, instead of calling the service.
     */
    boolean execute(String resultString);

    String status();

    Object getResult(String key);
}
