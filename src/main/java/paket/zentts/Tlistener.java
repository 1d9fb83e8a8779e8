/*
 * Callback contract that reports a message together with a float progress value.
 */
package paket.zentts;

public interface Tlistener {
    void callback(String msg, float progress);
}
