/*
 * Checked exception that carries just a caller-supplied message text.
 */
package Exceptions;

public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageException(String message){
		super(message);
	}
}
