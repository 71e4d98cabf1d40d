/*
 * Unchecked exception for the library, with constructors for a message, a cause, both or neither,
 * so it needs no throws clause.
 */
package org.brinovio.master.exception;

public class BrinovioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BrinovioException() {
    }

    public BrinovioException(String msg){
        super(msg);
    }
    
    public BrinovioException(Throwable ex){
        super(ex);
    }
    
    public BrinovioException(String msg,Throwable ex){
        super(msg,ex);
    }
}
