/*
 * Declares an empty public class with no fields or methods.
 */
package passenger.dadiba.xiamen.test;

public class Xml {
}
