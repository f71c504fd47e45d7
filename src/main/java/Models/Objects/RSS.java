/*
 * One feed entry: link, title, question and response count, filled from JSON by a static builder.
 */
package Models.Objects;

import android.util.Log;

import org.json.JSONObject;

public class RSS extends ObjectBase {

    private static final String JsonKeyLink = "Link";
    private static final String JsonKeyTitle = "Title";
    private static final String JsonKeyQuestion = "Question";
    private static final String JsonKeyNbResponse = "NbResponse";

    private String link;
    private String question;
    private String title;
    private int nbRep;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNbRep() {
        return nbRep;
    }

    public void setNbRep(int nbRep) {
        this.nbRep = nbRep;
    }

    /**
     * Missing or null keys keep the defaults, null strings and a count of 0. The NbResponse key
     * fills nbRep. Any failure is logged and yields null instead of a partial object.
     */
    public static RSS buildFromJSONObject(JSONObject json) {
        RSS rss = new RSS();
        try {

            if (!json.isNull(JsonKeyLink)) {
                rss.link = json.getString(JsonKeyLink);
            }
            if (!json.isNull(JsonKeyTitle)) {
                rss.title = json.getString(JsonKeyTitle);
            }
            if (!json.isNull(JsonKeyQuestion)) {
                rss.question = json.getString(JsonKeyQuestion);
            }
            if (!json.isNull(JsonKeyNbResponse)) {
                rss.nbRep = json.getInt(JsonKeyNbResponse);
            }
            return rss;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Erreur", String.valueOf(ex.getMessage()));
            return null;
        }
    }
}
