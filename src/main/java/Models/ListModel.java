/*
 * Abstract subclass of ModelBase that declares no members of its own.
 */
package Models;

public abstract class ListModel extends ModelBase {
}
