import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {

    public static int fontStyle = 1;
    private static long frameTime = 0;
    private static int keyState = 0;
    private static int[] lineWidths = new int[1000];
    private static short[] lineBreaks = new short[1000];
    private static int textHeight;
    private static int maxLineWidth;
    private static boolean skipDraw;
    private static byte[][] fontMetrics;
    private static int[] lineHeights;
    private static Image[] fontImages;
    private static int readPos;
    private static int fontIndex = 1;
    public static int rowOffset = 0;
    public static int columnOffset = 1;
    public static int rowCount = 1;
    public static int pageIndex = 0;
    public static boolean soundEnabled = true;
    public static int contentWidth = 320 - 2 * SnakeCanvas.softKeyBarHeight;

    public static int padding = 10;

    public static int contentLeft = (320 - contentWidth) / 2;
    private static long showTime = 0;
    public static int menuIndex = 0;
    public static int scrollOffset = 0;
    public static int itemIndex = 0;
    public static boolean dirty = false;
    public static String[] texts;
    private static short[] textOffsets;
    public static int[] colors = null;
    public static int lineCount = 0;
    public static int linesPerPage = 0;
    public static boolean visible = true;
    public static boolean enabled = true;
    public static boolean active = false;
    public static boolean loading = false;
    public static int screenWidth = 240;
    public static int itemHeight = 32;
    public static int itemSpacing = itemHeight + 10;
    public static int buttonHeight = 80;
    public static int topY = 0;
    public static int rightKeyX = 238;
    public static int buttonY = 120 - buttonHeight / 2;
    public static int buttonX = 320 - topY;
    public static boolean useSound = true;
    public static boolean useVibration = false;
    public static String titleText = null;
    public static String messageText = null;
    public static String nameText = null;
    public static boolean hasName = false;
    public static boolean hasScore = false;
    public static int gameWidth = 240;
    public static int gameHeight = 30;
    public static final int middleKeyX = gameWidth / 3;
    public static boolean showHud = true;
    public static boolean showPause = false;
    public static int pointerX = -1;
    public static int pointerY = -1;
    public static boolean pointerHeld = false;
    public static boolean pointerReleased = false;
    public static boolean dragging = false;
    public static boolean touchEnabled = true;
    private static long hideTime = 0;
    private static long showDelay = 0;
    private static long hideDelay = 0;
    private static boolean suspended = false;
    private static StringBuffer textBuffer = new StringBuffer(5);
    private static Random random = new Random();
    private static long lastTime = 0;
    public static int[] menuItems = null;
    public static int menuLength = 0;
    public static boolean menuReady = false;
    public static boolean menuDirty = false;
    public static boolean screenDirty = false;
    public static boolean softKeysDirty = false;
    public static boolean overlayDirty = false;
    public static boolean overlayReady = false;
    public static boolean imagesReady = false;
    public static int iconWidth = 0;
    public static int softKeyWidth = 0;
    public static int softKeyHeight = 0;
    public static int softKeyY = 0;
    public static boolean softKeyLayoutReady = false;
    public static String leftSoftText = null;
    public static String rightSoftText = null;
    public static String middleSoftText = null;
    public static boolean leftKeyHeld = false;
    public static boolean rightKeyHeld = false;

    public static final void clipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        // Keep the clip inside the screen
        g.clipRect(0, 0, 240, 320);
    }

    public static final void logError(String functionName, String text, Throwable t) {
        System.out.println("-------------------------------------------------");
        System.out.println("-> Function " + functionName);
        System.out.println("-> Message: " + text);
        if (t != null) {
            System.out.println("--> Exception: ");
            t.printStackTrace();
        }

        System.out.println("-------------------------------------------------");
    }

    public static final void collectGarbage() {
        System.gc();//notify Runtime that can collect garbage
    }

    public static final int keyCodeToFlag(int x) {
        if (x == Canvas.KEY_NUM0) {
            return 1;
        } else if (x == Canvas.KEY_NUM1) {
            return 2;
        } else if (x == Canvas.KEY_NUM2) {
            return 4;
        } else if (x == Canvas.KEY_NUM3) {
            return 8;
        } else if (x == Canvas.KEY_NUM4) {
            return 16;
        } else if (x == Canvas.KEY_NUM5) {
            return 32;
        } else if (x == Canvas.KEY_NUM6) {
            return 64;
        } else if (x == Canvas.KEY_NUM7) {
            return 128;
        } else if (x == Canvas.KEY_NUM8) {
            return 256;
        } else if (x == Canvas.KEY_NUM9) {
            return 512;
        } else if (x == Canvas.KEY_POUND) {
            return 2048;
        } else if (x == Canvas.KEY_STAR) {
            return 1024;
        } else if (x == -3) {
            return 16384;
        } else if (x == -4) {
            return 32768;
        } else if (x == -1) {
            return 4096;
        } else if (x == -2) {
            return 8192;
        } else if (x == -5) {
            return 65536;
        } else if (x == -6) {
            return 131072;
        } else if (x == -7) {
            return 262144;
        } else if (x == 777) {
            return 4100;
        } else if (x == 778) {
            return 8448;
        } else if (x == 779) {
            return 16400;
        } else if (x == 780) {
            return 32832;
        } else if (x == 781) {
            return 65568;
        }
        return 0;
    }

    public static final void postKey(int x) {
        int y = GameUtil.keyCodeToFlag(x);
        GameUtil.keyState &= (~y);
        GameUtil.keyState |= y;
    }

    public static final boolean isKeyPressed(int x) {
        return (GameUtil.keyState & GameUtil.keyCodeToFlag(x)) != 0;
    }

    public static final void clearInput() {
        GameUtil.keyState = 0;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------
    public static final InputStream getResourceStream(String filename) {
        return "".getClass().getResourceAsStream("/" + filename);
    }

    public static final Image loadImage(String package_name, int resouceID) {
        Assets.openPackage(package_name);
        byte[] data = Assets.getData(resouceID);
        Assets.closePackage();
        return Image.createImage(data, 0, data.length);
    }

    // Returns null if the image cannot be loaded
    public static final Image loadIcon(String filename) {
        try {
            return Image.createImage("/" + filename);
        } catch (Exception ex) {
        }
        return null;
    }

    public static final void setFont(int id) {
        fontIndex = id;
    }

    public static final int getFontIndex() {
        return fontIndex;
    }

    public static final int getLineHeight(int ID) {
        return lineHeights[ID];
    }

    public static final int getFontHeight() {
        return getLineHeight(fontIndex);
    }

    private static final int mapFontIndex(int index) {
        switch (index) {
            case 0:
                return 0;

            case 1:
                return 1;

        }
        return 1;
    }

    public static final void loadFont(int fontIndex) {
        if (fontImages == null) {
            fontImages = new Image[2];
        }
        fontImages[fontIndex] = loadImage("/3", fontIndex);

        int indexInFontMetric = mapFontIndex(fontIndex);
        Assets.openPackage("/4");
        byte[] data = Assets.getData(indexInFontMetric);
        Assets.closePackage();

        readPos = 0;
        int charCount = readShort(data);

        //init fontMetric & lineHeights [6 bytes per character: 2 x + 2 y + 1 width + 1 height]
        if (fontMetrics == null) {
            fontMetrics = new byte[2][];
        }
        fontMetrics[fontIndex] = new byte[(charCount + 1) * 6];

        int dataLength = data.length / 8;

        if (lineHeights == null) {
            lineHeights = new int[2];
        }

        for (int i = 0; i < dataLength; i++) {
            int fontMetricIndex = readShort(data) * 6;
            System.arraycopy(data, readPos, fontMetrics[fontIndex], fontMetricIndex, 6);
            readPos += 6;
        }
        lineHeights[fontIndex] = fontMetrics[fontIndex][197];
    }
//-----------------------------------------------------------------------------------------------------------------------------------------    

    //---------------------------------------------------------------------------
    public static final String getText(int textIndex) {
        return textIndex < 0 ? "" : new String(texts[textIndex]);
    }

    public static final void drawText(String text, Graphics graphics, int width, int x, int y, int style) {
        GameUtil.drawText(text, graphics, width, x, y, style, 1000);
    }

    public static final void drawText(String text, Graphics graphics, int width, int x, int y, int style, int linesPerPage) {
        GameUtil.drawText(text, graphics, width, x, y, style, linesPerPage, -1);
    }

    public static final void drawText(String text, Graphics graphics, int width, int x, int y, int style, int linesPerPage, int charSpacing) {
        try {
            text = text.toUpperCase();
            text = wrapText(text, width, linesPerPage);

            lineWidths[0] = 0;
            maxLineWidth = 0;

            int lines = 0;
            boolean startOfLine = true;
            int offsetY;
            int len = text.length();

            // Compute size
            for (int index = 0; index < len; ++index) {
                char c = text.charAt(index);

                if (c != '\n' || lines >= 1000) {
                    // "\N" also ends a line
                    if (!(c == '\\' && text.charAt(++index) == 'N')) {
                        if (c != '\0' && c != '\u0001') {
                            lineWidths[lines] += getCharMetric(c, 4) + charSpacing;
                        }
                        continue;
                    }
                }
                //Newline
                lineWidths[lines] -= charSpacing;
                if (lineWidths[lines] > maxLineWidth) {
                    maxLineWidth = lineWidths[lines];
                }
                lines++;
                lineWidths[lines] = 0;
            }
            lineWidths[lines] -= charSpacing;
            if (lineWidths[lines] > maxLineWidth) {
                maxLineWidth = lineWidths[lines];
            }
            textHeight = (lines + 1) * lineHeights[fontIndex] + lines * 0;

            // Perform draw
            if (!skipDraw) {
                offsetY = y + (0 * lines / 2);
                
                int lineIndex = 0;

                if ((style & Graphics.BOTTOM) != 0) {
                    offsetY -= textHeight;
                } else if ((style & Graphics.VCENTER) != 0) {
                    offsetY -= textHeight >> 1;
                }
                
                int offsetX2 = x;
                
                startOfLine = true;
                for (int j = 0; j < len; j++) {
                    char c2 = text.charAt(j);
                    if (startOfLine) {
                        offsetX2 = x;
                        if ((style & Graphics.RIGHT) != 0) {
                            offsetX2 -= lineWidths[lineIndex];
                        } else if ((style & Graphics.HCENTER) != 0) {
                            offsetX2 -= lineWidths[lineIndex] >> 1;
                        }
                        
                        startOfLine = false;
                    }
                    if (c2 != '\n' || lineIndex >= 1000) {
                        if (!(c2 == '\\' && text.charAt(++j) == 'N')) {
                            int sx = getCharMetric(c2, 0);
                            int sy = getCharMetric(c2, 2);
                            int w = getCharMetric(c2, 4);
                            int h = getCharMetric(c2, 5);

                            // Skip glyphs outside the font image
                            if (sy + h <= fontImages[fontIndex].getHeight()) {
                                graphics.drawRegion(fontImages[fontIndex], sx, sy, w, h, 0, offsetX2, offsetY, Graphics.TOP | Graphics.LEFT);
                            }
                            offsetX2 += getCharMetric(c2, 4) + charSpacing;
                            continue;
                        }
                    }
                    //Newline
                    lineIndex++;
                    startOfLine = true;
                    offsetY += lineHeights[fontIndex] + 0;//0  linespace
                }
            } else {
                skipDraw = false;
            }
        } catch (Exception e) {
        }
    }

    public static final int countPages(String text, int linesPerPage) {
        int lineCount = 1;
        int currentPage = 1;
        int currentLine = 0;

        while (currentLine < text.length()) {
            int index = text.indexOf('\n', currentLine);
            if (index != -1) {
                currentLine = index + 1;
                lineCount++;
            } else {
                currentLine = text.length();
            }
            if (lineCount > linesPerPage) {
                lineCount = 1;
                currentPage++;
            }
        }
        return currentPage;
    }

    public static int findLineEnd(String text, int startIndex, int linesPerPage) {
        int currentPage = 1;
        int index = 0;
        int endIndex2 = 0;
        int pageEnd = startIndex;

        while (currentPage <= linesPerPage && index != -1) {

            index = text.indexOf('\n', pageEnd);

            if (index != -1) {
                endIndex2 = index;
                pageEnd = index + 1;
                currentPage++;
                continue;
            }
            endIndex2 = text.length();
        }

        return endIndex2 + 1;
    }

    private static int readShort(byte[] data) {
        int returnValue = (data[readPos++] & 0xff);
        returnValue += ((data[readPos++] & 0xff) << 8);
        return returnValue;
    }

    public static String wrapText(String text, int width, int linePerPage) {
        String text2 = "";
        short lineIndex = 0;
        int lines = 0;
        short[] breaks = GameUtil.computeLineBreaks(text, width, 0);
        char[] textChar = text.toCharArray();

        // breaks[0] holds the number of entries, followed by <index, width> pairs
        for (int i = 0; i < breaks[0] - 1 && lines < linePerPage; i++) {
            short index = breaks[(i << 1) + 1];
            if (index >= 0 && index < textChar.length) {
                textChar[index] = '\n';
                lineIndex = index;
                lines++;
            }
        }

        if (lines >= linePerPage) {
            text2 = new String(textChar, 0, lineIndex);
        } else {
            text2 = new String(textChar);
        }
        text2 = text2.replace('|', '\b');
        return text2;
    }

    private static short[] computeLineBreaks(String text, int width, int flag) {
        int textLen = text.length();
        short wordWidth = 0;
        short breakIndex = 1;

        short lastWordIndex = -1;
        short lastWordWidth = 0;
        for (int i = 0; i < textLen; i++) {
            char c = text.charAt(i);

            if (c == ' ' || c == '|') {
                if (c != '|') {
                    wordWidth += getCharMetric(c, 4);
                }
                lastWordIndex = (short) i;
                lastWordWidth = wordWidth;

            } else if (c == '\n') {
                lineBreaks[breakIndex++] = (short) i;
                lineBreaks[breakIndex++] = wordWidth;
                wordWidth = 0;
                lastWordIndex = -1;
                lastWordWidth = 0;
            } else {
                wordWidth += getCharMetric(c, 4) - 1;
            }

            //lastWordIndex == -1 means no word has been completely added in the current line
            if (wordWidth > width && lastWordIndex > 0) {
                lineBreaks[breakIndex++] = lastWordIndex;
                lineBreaks[breakIndex++] = lastWordWidth;

                wordWidth -= lastWordWidth;
                lastWordIndex = -1;
            }
        }

        if (wordWidth != 0) {
            lineBreaks[breakIndex++] = (short) textLen;
            lineBreaks[breakIndex++] = wordWidth;
        }

        lineBreaks[0] = (short) (breakIndex / 2);
        return lineBreaks;
    }

    private static final int getCharMetric(int c, int offset) {
        try {
            return (offset == 0 || offset == 2) ? ((fontMetrics[fontIndex][(c * 6) + offset] & 0xff)
                    | ((fontMetrics[fontIndex][(c * 6) + offset + 1] & 0xff) << 8)
                    & 0xffff) : (fontMetrics[fontIndex][(c * 6) + offset] & 0xff);
        } catch (Exception e) {
            logError("getFontMetric", "missing character: " + c, e);
            return fontMetrics[fontIndex][144 + offset] & 0xff;
        }
    }

    public static final void loadTexts(int selectPackage) {
        readPos = 0;
        InputStream fileReader = getResourceStream("Package_Text");
        byte[] fileData = null;

        try {
            fileData = new byte[fileReader.available()];
            fileReader.read(fileData);
            fileReader.close();
        } catch (Exception e) {
            logError("loadTexts", "reading file", e);
        }

        // Skip the packages before the selected one
        for (int i = 0; i < selectPackage; i++) {
            int dataLength = readShort(fileData);
            readPos += dataLength;
        }

        readShort(fileData);
        int byteBufferLength = readShort(fileData);
        byte[] byteBuffer = new byte[byteBufferLength];


        System.arraycopy(fileData, readPos, byteBuffer, 0, byteBufferLength);
        readPos += byteBufferLength;

        readShort(fileData);
        int textCount = fileData[readPos++] & 0xff | (fileData[readPos++] & 0xff) << 8;

        texts = new String[textCount];
        textOffsets = new short[textCount];

        for (int offsetIndex = 0; offsetIndex < textCount - 1; offsetIndex++) {
            textOffsets[offsetIndex] = (short) ((fileData[readPos++] & 0xff) + ((fileData[readPos++] & 0xff) << 8));
        }
        textOffsets[textCount - 1] = (short) byteBufferLength;
        int i;
        for (i = 0; i < textCount; ++i) {
            int textStartIndex;
            if (i == 0) {
                textStartIndex = 0;
            } else {
                textStartIndex = (textOffsets[i - 1] & 0xffff);
            }

            int textlen = (textOffsets[i] & 0xffff) - textStartIndex;
            if (textlen == 0) {
                texts[i] = "";
                continue;
            }
            try {
                StringBuffer strbuffer = new StringBuffer((textlen / 2) + 2);
                int textEndIndex = textStartIndex + textlen;

                // Decode UTF-8 bytes into characters and append them to the buffer
                for (int textPos = textStartIndex; textPos < textEndIndex;) {
                    if ((byteBuffer[textPos] & 0x80) == 0) {
                        strbuffer.append((char) (byteBuffer[textPos++] & 0xff));

                    } else if ((byteBuffer[textPos] & 0xe0) == 0xc0) {
                        //This character combines the two bytes, which start with bits 110 and 10 
                        if ((textPos + 1) < textEndIndex
                                && (byteBuffer[textPos + 1] & 0xc0) == 0x80) {
                            strbuffer.append((char) (((byteBuffer[textPos++] & 0x1f) << 6)
                                    | (byteBuffer[textPos++] & 0x3f)));
                        } else {
                            throw new Exception();
                        }

                    } else if ((byteBuffer[textPos] & 0xf0) == 0xe0) {
                        //This character combines the three bytes, which start with bits 1110 and 10 
                        if (((textPos + 2) < textEndIndex)
                                && (byteBuffer[textPos + 1] & 0xc0) == 0x80
                                && (byteBuffer[textPos + 2] & 0xc0) == 0x80) {
                            strbuffer.append((char) (((byteBuffer[textPos++] & 0x0f) << 12)
                                    | ((byteBuffer[textPos++] & 0x3f) << 6)
                                    | (byteBuffer[textPos++] & 0x3f)));
                        } else {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }
                    texts[i] = strbuffer.toString().toUpperCase();
                }
            } catch (Exception exception) {
                GameUtil.logError("loadTexts", "parsing byte array", exception);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------
    public static void resetTouch() {
        pointerX = -1;
        pointerY = -1;
        pointerHeld = false;
        pointerReleased = false;
        dragging = false;
    }

    public static boolean isTouchInside(int x, int y, int width, int height) {
        return (x <= pointerX && pointerX <= x + width && y <= pointerY && pointerY <= y + height);
    }

    public static boolean pointerHeldIn(int x, int y, int width, int height) {
        return pointerHeld && isTouchInside(x, y, width, height);
    }

    public static boolean pointerReleasedIn(int x, int y, int width, int height) {
        boolean flag = pointerReleased && isTouchInside(x, y, width, height);
        if (flag) {
            resetTouch();
        }
        return flag;
    }

    public static boolean consumeTouchRelease() {
        boolean flag = pointerReleasedIn(0, 0, 240, 320);
        if (flag) {
            resetTouch();
        }
        return flag;
    }
//-----------------------------------------------------------------------------------------------------------------------------------------

    public static final String replaceFirst(String original, String target, String replace2) {
        return original.indexOf(target) >= 0 ? (new StringBuffer(original.substring(0, original.indexOf(target))).append(replace2).append(original.substring(original.indexOf(target) + target.length()))).toString() : original;
    }
}
