/*
 * DicoVocalCountry that also acts as a header item through IItemHeader and carries its own header
 * text.
 */
package Models.Objects;

public class DicoVocalCountryHeader extends DicoVocalCountry implements IItemHeader {

    private String headerText;

    public DicoVocalCountryHeader(String name, int imageResource,
                                  String assetSubFolder,
                                  float mediaVolume, String headerText){
        super(name, imageResource, assetSubFolder, mediaVolume);
        this.headerText = headerText;
    }

    @Override
    public String getHeaderText(){
        return headerText;
    }

    /**
     * Always true, so every instance counts as a header wherever getIsHeader is checked.
     */
    @Override
    public boolean getIsHeader() {
        return true;
    }
}
