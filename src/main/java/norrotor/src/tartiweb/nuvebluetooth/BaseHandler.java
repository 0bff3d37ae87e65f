/*
 * Declares an empty package-private class with no fields or methods.
 */
package norrotor.src.tartiweb.nuvebluetooth;

class BaseHandler
{
}
