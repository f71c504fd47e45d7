/*
 * Two values, Customer and Treatment, naming which kind of record owns data.
 */
package Models.Objects;

public enum eDataOwner {
    Customer,
    Treatment
}
