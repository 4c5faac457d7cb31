/*
 * Stand-in for the host's API, not the host's code: thrown where an operation on the
 * configuration is not possible.
 */
package dreisoft.tresos.lib2.api.log;

public class APIInvalidOperationException extends Exception {

	private static final long serialVersionUID = 1L;
}
