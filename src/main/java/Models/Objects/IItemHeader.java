/*
 * Items report whether they are headers and supply their header text.
 */
package Models.Objects;

public interface IItemHeader {
    String getHeaderText();
    boolean getIsHeader();
}
