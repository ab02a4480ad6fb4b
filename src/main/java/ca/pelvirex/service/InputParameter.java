package ca.pelvirex.service;

/**
 * Declares no fields or methods; the comment below is all it holds.
 */
public class InputParameter {

	/**
	 * When implementing, need:<br/>
	 * - Name of the parameter<br/>
	 * - Human readable name<br/>
	 * - Human readable description<br/>
	 * - Type of the parameter (classname, or common name?)<br/>
	 * - Java implementation classname (in case input is a class)<br/>
	 *
	 */

}
