/*
 * Checks the vocal dictionary's playback through Robolectric's media player shadow. listen maps
 * each asset's start offset in the app package to its name, so a player's data source can be
 * compared with an asset path. It also gives every sound 800 ms of length and records each player
 * the app creates, in creation order, in players. A tapped sentence first plays a chime, then the
 * sentence in the chosen language once the chime ends.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class DicoVocalJobsTest extends ToolboxTestBase {
    /**
     * The language and the sentence screens share this list view id.
     */
    static final int LIST = R.id.patientsActivityListView;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Test
    public void aGermanSentencePlaysAfterTheChime() throws Exception {
        HomeActivity home = home(ALL_TOOLS);
        click(home, "Dico vocal");
        DicoVocalHomeActivity languages = next(home);
        assertEquals(List.of("Anglais", "Allemand", "Espagnol", "Arabe", "Chinois"), rows(languages, LIST, R.id.countryItemText));
        tapRow(languages, LIST, 1);
        DicoVocalCountryActivity german = next(languages);
        assertEquals("Lire en Allemand", text(german, R.id.patientsActTxtTitle));
        assertEquals("Vous avez mal ?", rows(german, LIST, R.id.sentenceItemText).get(1));
        listen("dingding.mp3", "Allemand/de.avez_vous_mal.mp3");
        tapRow(german, LIST, 1);
        // Only the chime has started so far, at volume 0.35.
        assertPlaying(0, "dingding.mp3", 0.35f);
        // One second covers the chime's 800 ms, after which the second player plays the sentence
        // at 0.49.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(1, "Allemand/de.avez_vous_mal.mp3", 0.49f);
    }

    @Test
    public void aTapCutsThePreviousSentence() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        // The dictionary is tool 10 in the toolbox menu, the same screen Home's Dico vocal button
        // opens.
        DicoVocalHomeActivity languages = tool(menu, 10);
        tapRow(languages, LIST, 4);
        DicoVocalCountryActivity chinese = next(languages);
        assertEquals("Lire en Chinois", text(chinese, R.id.patientsActTxtTitle));
        listen("dingding.mp3", "Chinois/zh.piqure.mp3", "Chinois/zh.calmez_vous.mp3");
        tapRow(chinese, LIST, 7);
        // Half a second in, row 7's chime is still playing when row 9 is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tapRow(chinese, LIST, 9);
        // The cut chime's player is in END, the state a player reaches on release.
        assertEquals(State.END, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(2, "Chinois/zh.calmez_vous.mp3", 0.49f);
        // Three players in all: the cut chime, the new chime and the new sentence, so row 7's
        // sentence player is never made.
        assertEquals(3, players.size());
    }

    /** Names the sounds by their place in the app's package, and keeps each player the app creates. */
    private void listen(String... assets) throws Exception {
        Map<Long, String> byOffset = new HashMap<>();
        for (String asset : assets)
            try (AssetFileDescriptor fd = context().getAssets().openFd(asset)) {
                // The start offset picks out the asset inside the package, and the transform below
                // turns the offset the app opens back into the asset name.
                byOffset.put(fd.getStartOffset(), asset);
            }
        DataSource.setFileDescriptorTransform((fd, offset) -> byOffset.get(offset));
        // MediaInfo(800, 0) makes each sound last 800 ms and prepare with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void assertPlaying(int index, String asset, float volume) {
        ShadowMediaPlayer player = players.get(index);
        assertEquals(DataSource.toDataSource(asset), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertEquals(volume, player.getLeftVolume(), 0.001);
    }

    @Test
    public void aSentenceThatFailsToOpenLeavesTheNextOnesPlaying() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        DicoVocalHomeActivity languages = tool(menu, 10);
        tapRow(languages, LIST, 4);
        DicoVocalCountryActivity chinese = next(languages);
        listen("dingding.mp3", "Chinois/zh.piqure.mp3", "Chinois/zh.calmez_vous.mp3");
        // A call that a real player refuses in its state fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        // Opening this asset throws, so row 7's sentence player fails at its data source and stays
        // IDLE.
        ShadowMediaPlayer.addException(DataSource.toDataSource("Chinois/zh.piqure.mp3"), new java.io.IOException("illisible"));
        tapRow(chinese, LIST, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.IDLE, players.get(1).getState());
        tapRow(chinese, LIST, 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failed player does not block later taps: row 9 gets chime player 2 and sentence
        // player 3.
        assertPlaying(3, "Chinois/zh.calmez_vous.mp3", 0.49f);
    }

    /** A language's sentences, recreated by the system once its country's hand-off is gone, close instead of crashing. */
    @Test
    public void languageRecreatedWithoutItsCountryCloses() {
        // setup with a bundle acts as a restore from saved state, with no intent extras.
        assertTrue(Robolectric.buildActivity(DicoVocalCountryActivity.class).setup(new Bundle()).get().isFinishing());
    }
}
