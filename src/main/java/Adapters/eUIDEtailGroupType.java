/*
 * Selects which detail screen a group of rows is laid out for.
 */
package Adapters;

/**
 * The screen a detail group is built for. Icons and act checks are drawn only for EditAgenda.
 */
public enum eUIDEtailGroupType {
    EditAgenda,
    EditAct
}
