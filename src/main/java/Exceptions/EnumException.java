/*
 * Checked exception whose message gives an unhandled enum value and its enum class.
 */
package Exceptions;

public class EnumException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public EnumException(Enum p_lastValue){
		super("La valeur de l'enum n'est pas gérée (" +p_lastValue.getClass().toString() +") : " + p_lastValue.toString());
	}

}
