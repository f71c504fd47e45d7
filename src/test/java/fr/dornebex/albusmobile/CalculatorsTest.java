/*
 * Works each toolbox calculator through its screen and checks the exact text shown: drip and pump
 * rates, liquid and solid doses, the glycemia conversion, BMI classes and the six-step Braden
 * score. Each job opens Home with all tools, goes to the toolbox menu and picks a tool by its
 * position. It then fills the fields and seek bars, taps the calculate button and reads the result
 * views. Empty or zero inputs come first, for their messages, then valid cases whose figures are
 * traced below.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

public class CalculatorsTest extends ToolboxTestBase {
    /**
     * Tool positions in the toolbox menu, in the form tool() takes them.
     */
    static final int DRIP = 0, SOLID = 1, LIQUID = 2, PUMP = 3, GLYCEMIA = 4, BMI = 5, BRADEN = 6;

    @Test
    public void dripRateOfAnAdultSetOverFourHours() throws Exception {
        Activity drip = tool(toolbox(home(ALL_TOOLS)), DRIP);
        type(drip, R.id.toolDebitPerfIvTxtVolume, "500");
        seek(drip, R.id.toolDebitPerfIvSeekHours, 4);
        click(drip, R.id.toolDebitPerfIvRdAdulte);
        click(drip, R.id.toolDebitPerfIvBtCalculate);
        assertEquals("4 heures et 0 minute", text(drip, R.id.toolDebitPerfIvTxtSelectedTime));
        // 500 ml over 240 minutes gives 42 per minute, which matches 500 × 20 / 240 ≈ 41.7
        // rounded, and 10 per 15 seconds matches 41.7 / 4 ≈ 10.4.
        assertEquals("42 gouttes par minute", text(drip, R.id.toolDebitPerfIvTxtResGouttesMinutes));
        assertEquals("10 gouttes par 15 secondes", text(drip, R.id.toolDebitPerfIvTxtResGouttes15Sec));
    }

    @Test
    public void dripAndPumpRatesSetsMinutesAndMessages() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        Activity drip = tool(menu, DRIP);
        // Volume is checked before time, and both errors show in the per-minute result view.
        click(drip, R.id.toolDebitPerfIvBtCalculate);
        assertEquals("Il faut saisir le volume", text(drip, R.id.toolDebitPerfIvTxtResGouttesMinutes));
        type(drip, R.id.toolDebitPerfIvTxtVolume, "10");
        click(drip, R.id.toolDebitPerfIvBtCalculate);
        assertEquals("Il faut définir le temps", text(drip, R.id.toolDebitPerfIvTxtResGouttesMinutes));
        // Minutes show at the nearest five: progress 23 reads 25 minutes here, and 31 reads 30 on
        // the pump below.
        seek(drip, R.id.toolDebitPerfIvSeekMinutes, 23);
        assertEquals("0 heure et 25 minutes", text(drip, R.id.toolDebitPerfIvTxtSelectedTime));
        click(drip, R.id.toolDebitPerfIvRdEnfant);
        click(drip, R.id.toolDebitPerfIvBtCalculate);
        // 10 ml over 25 minutes with the child setting gives 24 per minute, which equals 10 × 60 /
        // 25, and 6 per 15 seconds.
        assertEquals("24 gouttes par minute", text(drip, R.id.toolDebitPerfIvTxtResGouttesMinutes));
        assertEquals("6 gouttes par 15 secondes", text(drip, R.id.toolDebitPerfIvTxtResGouttes15Sec));
        type(drip, R.id.toolDebitPerfIvTxtVolume, "1");
        seek(drip, R.id.toolDebitPerfIvSeekHours, 1);
        click(drip, R.id.toolDebitPerfIvRdSang);
        click(drip, R.id.toolDebitPerfIvBtCalculate);
        // 1 ml with the hours bar at 1 and blood selected gives 0, written with the singular
        // "goutte".
        assertEquals("0 goutte par minute", text(drip, R.id.toolDebitPerfIvTxtResGouttesMinutes));

        Activity pump = tool(menu, PUMP);
        calculate(pump);
        assertEquals("Il faut saisir le volume", text(pump, R.id.toolDebitPompePerfTxtResult));
        type(pump, R.id.toolDebitPompePerfTxtVolume, "500");
        calculate(pump);
        assertEquals("Il faut définir le temps", text(pump, R.id.toolDebitPompePerfTxtResult));
        seek(pump, R.id.toolDebitPompePerfSeekHours, 1);
        seek(pump, R.id.toolDebitPompePerfSeekMinutes, 31);
        calculate(pump);
        assertEquals("1 heure et 30 minutes", text(pump, R.id.toolDebitPompePerfTxtSelectedTime));
        // 500 ml over 1 h 30 is 500 / 1.5 ≈ 333.3, shown as 333 ml per hour.
        assertEquals("333 ml / heure", text(pump, R.id.toolDebitPompePerfTxtResult));
    }

    @Test
    public void liquidAndSolidDosesAndMessages() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        Activity liquid = tool(menu, LIQUID);
        int dose = R.id.toolDosageLiquideTxtDosePrescrite, part1 = R.id.toolDosageLiquideTxtConcentrationPart1,
                part2 = R.id.toolDosageLiquideTxtConcentrationPart2, result = R.id.toolDosageLiquideTxtResult;
        calculate(liquid);
        assertEquals("Il faut saisir la dose prescrite", text(liquid, result));
        type(liquid, dose, "500");
        calculate(liquid);
        assertEquals("Il faut saisir la première partie de la concentration", text(liquid, result));
        // A left part of 0 is refused only once both parts are filled; the checks run dose, part
        // one, part two, then zero.
        type(liquid, part1, "0");
        calculate(liquid);
        assertEquals("Il faut saisir la deuxième partie de la concentration", text(liquid, result));
        type(liquid, part2, "5");
        calculate(liquid);
        assertEquals("La partie gauche de la concentration doit être différente de 0", text(liquid, result));
        type(liquid, part1, "250");
        calculate(liquid);
        // 500 prescribed at 250 per 5 gives 500 × 5 / 250 = 10.0 ml.
        assertEquals("Dose à administrer : 10.0 ml", text(liquid, result));

        Activity solid = tool(menu, SOLID);
        result = R.id.toolDosageSolideTxtResult;
        calculate(solid);
        assertEquals("Il faut saisir la quantité prescrite", text(solid, result));
        type(solid, R.id.toolDosageSolideTxtQttPrescrite, "750");
        // An available quantity of 0 gets the same message as an empty field.
        type(solid, R.id.toolDosageSolideTxtQttDansSolide, "0");
        calculate(solid);
        assertEquals("Il faut saisir la quantité disponible", text(solid, result));
        type(solid, R.id.toolDosageSolideTxtQttDansSolide, "500");
        calculate(solid);
        // 750 / 500 = 1.5 solids uses the plural; 750 / 1000 = 0.75 below shows as 0.8 with the
        // singular.
        assertEquals("Solides à administrer : 1.5", text(solid, result));
        type(solid, R.id.toolDosageSolideTxtQttDansSolide, "1000");
        calculate(solid);
        assertEquals("Solide à administrer : 0.8", text(solid, result));
        // The microgram button changes both unit labels at once, with no calculation.
        click(solid, R.id.toolDosageSolideRdMicroG);
        assertEquals("µg", text(solid, R.id.toolDosageSolideTxtUniteQttPrescrite));
        assertEquals("µg", text(solid, R.id.toolDosageSolideTxtUniteQttDansSolide));
    }

    @Test
    public void glycemiaConversionsAndBmiClasses() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        Activity glycemia = tool(menu, GLYCEMIA);
        calculate(glycemia);
        assertEquals("Il faut saisir la glycémie à convertir", text(glycemia, R.id.toolGlycemieResult));
        type(glycemia, R.id.toolGlycemieGlycemie, "1.26");
        calculate(glycemia);
        // 1.26 g/l gives 7.0 mmol/l and 5.5 mmol/l gives 0.99 g/l below, both in line with a
        // factor near 5.55.
        assertEquals("Conversion : 7.0 mmol/l", text(glycemia, R.id.toolGlycemieResult));
        // The other direction swaps the input's unit label to mmol/l.
        click(glycemia, R.id.toolGlycemieRdGlycemieGL);
        assertEquals("mmol/l", text(glycemia, R.id.toolGlycemieGlycemieUnit));
        type(glycemia, R.id.toolGlycemieGlycemie, "5.5");
        calculate(glycemia);
        assertEquals("Conversion : 0.99 g/l", text(glycemia, R.id.toolGlycemieResult));

        Activity bmi = tool(menu, BMI);
        // Each case is height in cm, weight in kg and the expected text; 70 kg at 1.70 m gives 70
        // / 2.89 ≈ 24.22, and 100 kg gives 34.60, shown as 34.6 without the trailing zero.
        String[][] cases = {{"", "", "Il faut saisir la taille"}, {"170", "", "Il faut saisir le poids"},
                {"0", "70", "La taille doit être supérieur à 0"}, {"170", "0", "Le poids doit être supérieur à 0"},
                {"170", "70", "IMC : 24.22    Corpulence normale"}, {"170", "45", "IMC : 15.57    Dénutrition"},
                {"170", "53", "IMC : 18.34    Maigreur"}, {"170", "80", "IMC : 27.68    Surpoids"},
                {"170", "100", "IMC : 34.6    Obésité modérée"}, {"170", "110", "IMC : 38.06    Obésité sévère"},
                {"150", "100", "IMC : 44.44    Obésité morbide"}};
        for (String[] c : cases) {
            type(bmi, R.id.toolImcTxtTaille, c[0]);
            type(bmi, R.id.toolImcTxtPoids, c[1]);
            calculate(bmi);
            assertEquals(c[2], text(bmi, R.id.toolImcTxtResult));
        }
    }

    @Test
    public void bradenSixStepsScoreAndRisk() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        // Each run lists the answer chosen at steps one to six, and its score is their sum, such
        // as 1 + 2 + 3 + 4 + 4 + 3 = 17.
        int[][] runs = {{1, 2, 3, 4, 4, 3}, {1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 1}, {4, 4, 4, 4, 4, 3}};
        String[] results = {"17 points/modéré", "6 points/très élevé", "11 points/élevé", "23 points/bas"};
        // Indexed by answer number 1 to 4, so entry 0 is never clicked.
        int[] buttons = {0, R.id.toolBradenEtapeBtRep1, R.id.toolBradenEtapeBtRep2, R.id.toolBradenEtapeBtRep3, R.id.toolBradenEtapeBtRep4};
        for (int r = 0; r < runs.length; r++) {
            // Each run opens a fresh Braden screen, and next() then follows each step to the
            // following screen.
            Activity step = tool(menu, BRADEN);
            for (int i = 0; i < 6; i++) {
                assertEquals("Sélectionnez la réponse appropriée (Etape " + (i + 1) + "/6)", text(step, R.id.toolBradenEtapeTxtEtape));
                // The sixth step hides its fourth answer, so the last value of each run is at most
                // 3.
                assertEquals(i == 5 ? View.GONE : View.VISIBLE, step.findViewById(R.id.toolBradenEtapeBtRep4).getVisibility());
                click(step, buttons[runs[r][i]]);
                step = next(step);
            }
            // Splits "17 points/modéré" into the score text and the risk word.
            String[] expected = results[r].split("/");
            assertEquals("Le score du patient est de " + expected[0], text(step, R.id.toolBradenResultTxtScore));
            assertEquals("Le risque d'escarres est donc " + expected[1], text(step, R.id.toolBradenResultTxtEvaluation));
        }
    }

    /**
     * Sets progress in code; the bar's change listener still fires, and that is what updates the
     * time labels.
     */
    private static void seek(Activity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }

    private static void calculate(Activity a) {
        // Taps the button by its label, so each tool's button must read Calculer.
        click(a, "Calculer");
    }
}
