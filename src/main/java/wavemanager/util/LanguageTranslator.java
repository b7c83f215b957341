/*
 * Declares an empty class with no fields or methods.
 */
package wavemanager.util;

public class LanguageTranslator {
	
}
