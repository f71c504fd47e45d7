/*
 * List item holding a name, an image resource number, an assets subfolder and a media volume, all
 * set once by the constructor and only readable afterwards.
 */
package Models.Objects;

public class DicoVocalCountry extends ObjectBase{

    private String name;
    private int imageResource;
    private String assetsSubFolder;
    private float mediaVolume;

    public DicoVocalCountry(String _name, int imageResource, String _assetsSubFolder, float _mediaVolume){
        name = _name;
        this.imageResource = imageResource;
        assetsSubFolder = _assetsSubFolder;
        mediaVolume = _mediaVolume;
    }

    public String getName(){
        return name;
    }

    public int getImageResource(){
        return imageResource;
    }

    public String getAssetsSubFolder(){
        return assetsSubFolder;
    }

    public float getMediaVolume(){
        return mediaVolume;
    }
}
