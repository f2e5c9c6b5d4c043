/*
 * Checked exception whose getMessage returns the message given to the constructor.
 */
package com.milelio.syb.logic.exception;

public class SDUnavailableException extends Exception {
    private String msg = null;
    
    public SDUnavailableException(String msg){
        this.msg = msg;
    }
    
    public String getMessage() {
        return msg;
    }
}
