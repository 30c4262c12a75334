/*
 * Success and failure callbacks; GPS.startGPS passes one to its location listener.
 */
package convenient.tools;

public interface LockCallback {

    void onSuccess();
    
    void onFail();
}
