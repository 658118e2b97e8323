/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package jalrevel.py.com.pontifex.accesdata.controller;

public class ListEvent {
}
