/*
 * Declares a public class with no fields, constructors or methods.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.reserved;

public class Reserved {
}
