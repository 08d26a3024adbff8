/*
 * Callback for socket events: received bytes, connection made, and disconnection.
 */
package garrenix.com.lineme_map.config;

public interface SocketCallback {
    void receive(byte[] data);
    void connected();
    void disconnect();
}
