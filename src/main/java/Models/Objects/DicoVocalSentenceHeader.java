/*
 * DicoVocalSentence that also acts as a header item through IItemHeader; getIsHeader is always
 * true.
 */
package Models.Objects;

public class DicoVocalSentenceHeader extends DicoVocalSentence implements IItemHeader {

    private String headerText;

    public DicoVocalSentenceHeader(String sentence, String audioFileName, String headerText){
        super(sentence, audioFileName);
        this.headerText = headerText;
    }

    @Override
    public String getHeaderText(){
        return headerText;
    }

    @Override
    public boolean getIsHeader(){
        return true;
    }
}
