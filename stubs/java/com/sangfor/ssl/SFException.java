// Stand-in for the Sangfor SSL VPN SDK's SFException: a refused SDK call.
package com.sangfor.ssl;

public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
