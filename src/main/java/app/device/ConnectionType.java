/*
 * Two connection kinds, each with the integer code sent as connect_status.
 */
package app.device;

public enum ConnectionType {
    WLANConnectedType(0),
    WWANConnectedType(1);

    private int code;

    ConnectionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
