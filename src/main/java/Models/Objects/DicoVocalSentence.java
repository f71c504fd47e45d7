/*
 * Pairs a sentence text with an audio file name, both fixed by the constructor.
 */
package Models.Objects;

public class DicoVocalSentence extends ObjectBase{

    private String sentence;
    private String audioFileName;

    public DicoVocalSentence(String sentence, String audioFileName){
        this.sentence = sentence;
        this.audioFileName = audioFileName;
    }

    public String getSentence(){
        return sentence;
    }

    public String getAudioFileName(){
        return  audioFileName;
    }
}
