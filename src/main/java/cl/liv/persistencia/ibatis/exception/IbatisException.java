/*
 * Checked exception that holds only a message text, with no wrapped cause.
 */
package cl.liv.persistencia.ibatis.exception;

public class IbatisException extends Exception {


	private static final long serialVersionUID = 5062788159354444526L;



	public IbatisException(String message) {
		super(message);

	}

}
