/*
 * Maps the two connection states to the integers 0 and 1 that travel in the connect_status field.
 */
package com.elridor.echo_sdk;

public class ConnectType {
    public static enum ConnectStatus{
        WLANConnectedType(0),
        WWANConnectedType(1);

        private ConnectStatus(int status){
            this.status = status;
        }
        private int status;
        public int getValus(){
            return status;
        }
    }
}
