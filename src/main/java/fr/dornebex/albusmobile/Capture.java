/*
 * Plain holder for a capture's file path, title and subtitle; the no-argument constructor leaves
 * all three null.
 */
package fr.dornebex.albusmobile;

public class Capture  {
    public String capturePath;
    public String title;
    public String subtitle;

    public Capture() {

    }
    public Capture(String capturePath, String title, String subtitle) {
        this.capturePath = capturePath;
        this.title = title;
        this.subtitle = subtitle;
    }
}
