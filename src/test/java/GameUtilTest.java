/*
 * Tests GameUtil's key mapping, its language texts, word wrapping and paging. The booted game is
 * parked with pauseGame, so its loop does not read the keys posted here. Key checks post one code
 * after clearInput and then ask isKeyPressed of every virtual key. Wrap checks rebuild glyph
 * widths from package /4 and measure lines with a one-pixel overlap between glyphs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keys, texts and text layout, with the booted game idle so it reads no keys. */
public class GameUtilTest {

    @BeforeClass
    public static void parkGame() throws Exception {
        Phone.bootToMainMenu();
        // The idle flag makes Assets.run call onIdle instead of renderFrame.
        AngrySnake.gameScreen.pauseGame();
        Thread.sleep(200);
    }

    // Virtual key, then the real keys it stands for: arrow (game action) and number key.
    static final int[][] KEYS = {{777, -1, '2'}, {778, -2, '8'}, {779, -3, '4'}, {780, -4, '6'}, {781, -5, '5'}};

    @Test
    public void eachVirtualKeyIsItsArrowOrItsNumberKeyAndNoOther() {
        // Each real code, the arrow's negative game key or the digit character, must press its own
        // virtual key and no other; posting the virtual code must press both real codes.
        for (int[] key : KEYS) {
            for (int real = 1; real <= 2; real++) {
                GameUtil.clearInput();
                GameUtil.postKey(key[real]);
                for (int[] other : KEYS) {
                    assertEquals(key[real] + " as " + other[0], other == key, GameUtil.isKeyPressed(other[0]));
                }
            }
            GameUtil.clearInput();
            GameUtil.postKey(key[0]);
            assertTrue(GameUtil.isKeyPressed(key[1]));
            assertTrue(GameUtil.isKeyPressed(key[2]));
        }
        // A posted key must not outlive clearInput.
        GameUtil.postKey(-6);
        GameUtil.clearInput();
        assertFalse(GameUtil.isKeyPressed(-6));
        assertFalse(GameUtil.isKeyPressed(781));
    }

    @Test
    public void eachLanguageBlockHoldsItsOwnTexts() {
        String[] names = {"ENGLISH", "DEUTSCH", "ITALIANO", "FRAN\u00c7AIS", "ESPA\u00d1OL"};
        String[] back = {"BACK", "ZUR\u00dcCK", "INDIETRO", "RETOUR", "ATR\u00c1S"};
        String[] ready = {"GET READY!", "MACH DICH BEREIT!", "PREPARATI!", "PR\u00c9PARE-TOI\u00a0!", "\u00a1PREP\u00c1RATE!"};
        // Texts 3 to 7, the language names, read the same in every block, while texts 1 and 62
        // change with the language; the texts are static, so language 0 is loaded again at the
        // end.
        for (int lang = 0; lang < 5; lang++) {
            GameUtil.loadTexts(lang);
            assertEquals(63, GameUtil.texts.length);
            for (int i = 0; i < 5; i++) {
                assertEquals(names[i], GameUtil.getText(3 + i));
            }
            assertEquals(back[lang], GameUtil.getText(1));
            assertEquals("the last text", ready[lang], GameUtil.getText(62));
            for (int i = 0; i < 63; i++) {
                assertNotNull("text " + i + " of language " + lang, GameUtil.texts[i]);
            }
        }
        GameUtil.loadTexts(0);
    }

    @Test
    public void wrapTextBreaksOnlyAtSpacesAndStopsAtTheLineLimit() {
        GameUtil.setFont(0);
        String text = "AAAA BBBB CCCC DDDD";
        assertEquals("it fits", text, GameUtil.wrapText(text, 1000, 1000));
        // A width of 1 forces a break at every space, and a line limit of 2 keeps only the first
        // two lines.
        assertEquals("AAAA\nBBBB\nCCCC\nDDDD", GameUtil.wrapText(text, 1, 1000));
        assertEquals("AAAA\nBBBB", GameUtil.wrapText(text, 1, 2));
        assertEquals("a break in the text stays", "AAAA BBBB\nCCCC DDDD", GameUtil.wrapText("AAAA BBBB\nCCCC DDDD", 1000, 1000));

        // The help text at the help page's width: each line fits and none could take the next word.
        int[] w = glyphWidths(0);
        String[] lines = GameUtil.wrapText(GameUtil.getText(43), 160, 1000).split("\n");
        assertTrue(lines.length > 3);
        // Joining the lines with single spaces must give the text back, so each break replaced one
        // space.
        assertEquals(GameUtil.getText(43), String.join(" ", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], measure(lines[i], w) <= 160);
            if (i + 1 < lines.length) {
                assertTrue(lines[i], measure(lines[i] + " " + lines[i + 1].split(" ")[0], w) > 160);
            }
        }
    }

    /** Glyph widths from the font's metrics in package /4: count, then code, x, y, width, height. */
    static int[] glyphWidths(int font) {
        Assets.openPackage("/4");
        byte[] m = Assets.getData(font);
        Assets.closePackage();
        int[] w = new int[256];
        for (int at = 2; at + 8 <= m.length; at += 8) {
            // Each 8-byte entry from offset 2 gives a glyph code, low byte first, from its first
            // two bytes and a width from its byte 6; masking with 255 reads the bytes unsigned, so
            // bytes 0x41, 0x00 give code 65.
            w[(m[at] & 255) | (m[at + 1] & 255) << 8] = m[at + 6] & 255;
        }
        return w;
    }

    /** A line's width as the game measures it: glyphs overlap by a pixel, spaces do not. */
    static int measure(String line, int[] w) {
        int sum = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Every glyph but a space counts one pixel narrower; with A and B 6 wide and a space
            // 3, "AB" measures 10 and "A B" 13.
            sum += c == ' ' ? w[c] : w[c] - 1;
        }
        return sum;
    }

    static String lines(int n) {
        // lines(3) gives "L1\nL2\nL3", which is 3 lines with no break at the end.
        StringBuffer text = new StringBuffer("L1");
        for (int i = 2; i <= n; i++) {
            text.append("\nL").append(i);
        }
        return text.toString();
    }

    @Test
    public void pagesHoldTheirLineCountAndEachPageStartsWhereTheLastEnded() {
        assertEquals(1, GameUtil.countPages("L1", 7));
        // 7 lines fill one page, 8 need 2 and 15 need 3. findLineEnd from 0 returns where L8
        // starts, and from there where the last page, "L15", starts.
        assertEquals(1, GameUtil.countPages(lines(7), 7));
        assertEquals(2, GameUtil.countPages(lines(8), 7));
        assertEquals(3, GameUtil.countPages(lines(15), 7));
        String text = lines(15);
        int second = GameUtil.findLineEnd(text, 0, 7);
        assertTrue(text.startsWith("L8\n", second));
        int third = GameUtil.findLineEnd(text, second, 7);
        assertEquals("L15", text.substring(third));
    }
}
