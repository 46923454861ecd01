/*
 * Replacement for nanotasks (com.nanotasks), which is not served.
 * The work Tasks.executeInBackground runs off the main thread; its result, or the exception it
 * throws, goes to the Completion.
 */
package com.nanotasks;

public interface BackgroundWork<T> {

    T doInBackground() throws Exception;
}
