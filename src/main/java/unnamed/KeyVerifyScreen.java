/*
 * Runs a keyboard-check screen on a MIDP canvas. An optional title page scrolls the caller's
 * messages between two gradient bars. After that, the user presses seven keys one at a time while
 * a dimmed picture, a blinking hint and a prompt show which slot is being filled. tick() handles
 * the timed parts: the title scroll with its pauses, and loading each slot's hint image. paint()
 * draws the current state and works out the picture layout lazily on first use. handleKey() and
 * handlePointer() drive the state machine. Several fields change meaning between the title page
 * and key entry, which is why they are zeroed on the switch. getKeyCodes() hands out the codes
 * once the state is idle.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeyVerifyScreen {
    // 内置提示：key/1.png..key/7.png 对应 keySequence 索引 0..6
    private final String[] prompts = {"Нажмите (лев. софт)", "Нажмите (на кнопочку)", "Нажмите(кнопка OK)", "Нажмите (прав. софт)", "Нажмите (на кнопку)", "Нажмите (слева)", "Нажмите (справа)"};

    private Font mTextFont;

    /**
     * Origin of the screen on the canvas; every clip and draw is offset by these.
     */
    private int mX, mY;

    private int mWidth;
    private int mHeight;

    private String[] mMessages;
    /**
     * Set only when a key array was given and a title was requested; it also turns on the
     * three-key shortcut in handleKey, and a second repeated key turns it off.
     */
    private boolean mTitle;

    /**
     * Seven slots, one per prompt; the caller's array is stored as is, so accepted keys are
     * written into that same array.
     */
    private int[] keySequence;

    private Image mImage;
    private boolean mSkip;
    private Image mSkipImage;
    private int skipWidth;
    private int skipHeight;

    /**
     * Built once with 0x80000000 per pixel, which as an ARGB value is black at half alpha; drawn
     * over the picture to dim it.
     */
    private int[] imagePixels;
    // header background while the title is shown, key hint overlay afterwards
    private Image hintImage;

    // current key index (scroll offset while the title is shown)
    private int mIndex;
    /**
     * On the title page it counts ticks so the scroll moves every third tick; in key entry, 0
     * means the current hint still has to be loaded, and after that it counts painted frames for
     * the blink.
     */
    private int mTime;
    /**
     * Holds one of the STATE_ constants; tick, paint and getKeyCodes compare it with < and >, so
     * the constants' order matters.
     */
    private int mState;
    private int mLineHeight;
    /**
     * Height of all title lines; in key entry it becomes the height of the picture area, with 0
     * meaning not yet computed.
     */
    private int mTitleTotalHeight;
    /**
     * Height of the header and footer bars on the title page; in key entry it holds the picture's
     * x.
     */
    private int mTitleHeight;
    /**
     * Height of the scroll area between the bars on the title page; in key entry it holds the
     * picture's y.
     */
    private int keyListY;
    /**
     * Timestamp in ms, with 0 meaning no wait is pending; used for the 3 s scroll pauses and for
     * the 500 ms delay before a new hint and prompt appear.
     */
    private long mTimer;

    private Image footerImage;

    /**
     * With null keys a blank seven-slot array is used and the title flag is forced off, so the
     * shortcut cannot fire; either way the screen starts on the title page.
     */
    public KeyVerifyScreen(int[] keys, boolean title, Font font) {
        if (keys != null) {
            keySequence = keys;
        } else {
            title = false;
            keySequence = new int[7];
        }
        mTextFont = font;
        mTitle = title;
        mState = STATE_TITLE;
    }

    public final void tick() {
        if (mState == STATE_IDLE) {
            return;
        }

        // Scrolling only happens when the text is taller than the list area minus its 2 px top and
        // bottom inset; here mIndex is a pixel offset.
        if (mState == STATE_TITLE
                && mTitleTotalHeight > 0
                && mTitleTotalHeight > (keyListY - 4)
                ) {
            // At offset 0 the text rests at the top for 3 s, then the offset goes to -1 and
            // scrolling begins.
            if (mIndex == 0) {
                if (mTimer <= 0L) {
                    mTimer = System.currentTimeMillis();
                } else if (mTimer > 0L
                           && System.currentTimeMillis() - mTimer > 3000L
                           ) {
                    mTimer = 0L;
                    --mIndex;
                }
            } else {
                mTime += 1;
                // The text moves one pixel every third tick.
                if (mTime > 2) {
                    mTime = 0;
                    // The bottom is reached when offset + total == keyListY - 2 - mLineHeight; for
                    // example a 160 px list and a 16 px font give 142. A 3 s pause starts there.
                    if (mIndex + mTitleTotalHeight == keyListY -2 - mLineHeight
                            && mTimer <= 0L) {
                        mTimer = System.currentTimeMillis();
                    } else if (mTimer > 0L
                               && System.currentTimeMillis() - mTimer > 3000L
                               ) {
                        // After the bottom pause the offset becomes keyListY - mLineHeight - 4
                        // (140 in the example), so the text re-enters from below and scrolls up
                        // until offset 0 triggers the top pause again.
                        mIndex = keyListY -2 - mLineHeight - 1;
                        --mIndex;
                        mTimer = 0L;
                    } else if (mTimer <= 0L) {
                        --mIndex;
                    }
                }
            }
        } else if (mState > STATE_TITLE) {
            // mTime is 0 after each accepted or rejected key, so the hint for slot mIndex is
            // loaded as key/(mIndex+1).png; mTimer then holds the hint and prompt back by 500 ms
            // in paint, and a failed load ends the screen.
            if (mTime == 0) {
                String name = (mIndex + 1) + ".png";
                try {
                    hintImage = Image.createImage("/key/" + name);
                } catch (Throwable e) {
                    mState = STATE_IDLE;
                    return;
                }
                mTimer = System.currentTimeMillis();
            }
        }
    }

    public final int[] getKeyCodes() {
        // Codes come out only when idle, whether by finishing, skipping or the shortcut; after
        // reset keySequence is null, so null is returned.
        return (keySequence != null && mState <= STATE_IDLE) ? keySequence : null;
    }

    public final boolean isFinished() { return mState == STATE_IDLE; }

    /**
     * Does nothing unless the screen is idle; afterwards keySequence is null, so handleKey ignores
     * keys and getKeyCodes returns null.
     */
    public final void reset() {
        if (mState > STATE_IDLE) {
            return;
        }
        mTextFont = null;
        mMessages = null;
        mTitle = false;
        keySequence = null;
        mImage = null;
        mIndex = 0;
        mState = STATE_IDLE;
        mLineHeight = 0;
        mTitleTotalHeight = 0;
        mTime = 0;
        mTitleHeight = 0;
        keyListY = 0;
        hintImage = null;
        footerImage = null;
    }

    public final void setSize(int w, int h) {
        this.mWidth = w;
        this.mHeight = h;
        // Needs the font from the constructor; bar and line heights all derive from it.
        mLineHeight = mTextFont.getHeight();
        if (mTitle) {
            mTitleHeight = mLineHeight + 4;
            // For example a 16 px font gives 20 px bars, and a 200 px height leaves a 160 px list;
            // without a title both values stay 0.
            keyListY = (mHeight - (mTitleHeight << 1));
        }
    }

    /**
     * Matches the 2 px inset on each side used for the list clip in paint.
     */
    public final int getInnerWidth() { return mWidth - 4; }

    public final void resetPosition(int x, int y) {
       mX = x;
       mY = y;
    }

    /**
     * Ignored entirely if either argument is null; it reads mLineHeight and mTitleHeight, so
     * setSize must come first.
     */
    public final void setMessages(String[] msgs, Image image, boolean canSkip) {
        if (msgs == null || image == null) {
            return;
        }
        this.mSkip = canSkip;
        this.mImage = image;

        this.mMessages = msgs;
        // Three fixed closing lines are appended after the caller's lines.
        String[] tmp = new String[mMessages.length + 3];
        System.arraycopy(mMessages, 0, tmp, 0, mMessages.length);
        tmp[tmp.length - 3] = "Благодарим за использование!";
        tmp[tmp.length - 2] = "По вопросам звоните:";
        tmp[tmp.length - 1] = "000-00000000";
        mMessages = null;
        mMessages = tmp;
        // The extra line counts the blank gap paint leaves before the closing lines; for example 2
        // messages with a 16 px font give 5 lines and 18 * 6 - 6 = 102.
        mTitleTotalHeight = (mLineHeight + 2) * (mMessages.length + 1) - 6;

        // 8 px wide gradient strips, tiled across the width; hintImage serves as the header
        // background until handleKey drops it.
        hintImage = GraphicsUtil.createGradientImage(8, mTitleHeight, 0x4276, 0x438bc6, true);
        footerImage = GraphicsUtil.createGradientImage(8, mTitleHeight, 0x4276, 0x438bc6, true);
    }

    /**
     * Skips the title page and goes straight to key entry with this picture.
     */
    public final void showImage(Image image, boolean canSkip) {
        if (image == null) {
            return;
        } else {
            this.mSkip = canSkip;
            this.mImage = image;
            mState = STATE_MESSAGES;
            // Capture mode reuses these for the image position, as after the title page.
            mTitleTotalHeight = 0;
            mTitleHeight = 0;
            keyListY = 0;
        }
    }
    public final void paint(Graphics graphics) {

        if (mState == STATE_IDLE) {
            return;
        }
        graphics.setFont(mTextFont);
        graphics.setClip(mX, mY, mWidth, mHeight);
        graphics.setColor(0x23201c);
        graphics.fillRect(mX, mY, mWidth, mHeight);
        if (mState == STATE_TITLE) {
            graphics.setClip(mX, mY, mWidth, mHeight);
            graphics.setClip(mX, mY, mWidth, mTitleHeight);
            GraphicsUtil.drawTiledImage(graphics, mX, mY, mWidth, mTitleHeight, hintImage);
            graphics.setColor(0xffffff);
            // The shift binds after the subtraction, so x is (width - textWidth) / 2.
            graphics.drawString("Проверьте клавиатуру телеф.",
                mX + (mWidth - mTextFont.stringWidth("Проверьте клавиатуру телеф.") >> 1),
                mY + (mTitleHeight - mTextFont.getHeight() >> 1),
                Graphics.TOP | Graphics.LEFT);
            if (mMessages != null) {
                // The scroll offset shifts the first line; negative offsets move the text up under
                // the inset clip.
                int headerHeight = mY + mTitleHeight;
                int listHeight = keyListY;
                graphics.setClip(mX, headerHeight, mWidth, listHeight);
                graphics.setColor(0x646464);
                graphics.fillRect(mX, mY + mTitleHeight, mWidth, keyListY);
                graphics.setClip(mX + 2, mY + mTitleHeight, mWidth - 4, keyListY - 4);
                graphics.setColor(0xffffff);
                int lineY = mY + mTitleHeight + 2 + mIndex;
                for (int i = 0; i < mMessages.length; i++) {
                    graphics.drawString(mMessages[i], mX + 2, lineY, Graphics.TOP | Graphics.LEFT);
                    // Adds a blank line after the last caller message, before the closing three;
                    // with no caller messages the index is -1, so no gap is added.
                    if (i == mMessages.length - 4) {
                        lineY += mLineHeight + 2;
                    }
                    lineY += mLineHeight + 2;
                }
            }
            graphics.setClip(mX, mY + mHeight - mTitleHeight, mWidth, mTitleHeight);
            GraphicsUtil.drawTiledImage(graphics, mX, mY + mHeight - mTitleHeight,
                mWidth, mTitleHeight, footerImage);

            graphics.setColor(0xfef563);
            graphics.drawString(
                "(любой код) для проверки кодов",
                mX + (mWidth - mTextFont.stringWidth("(любой код) для проверки кодов") >> 1),
                mY + mHeight - mTitleHeight + (mTitleHeight - mTextFont.getHeight() >> 1),
                Graphics.TOP | Graphics.LEFT);

            paintSkip(graphics);
        } else {

        if (mState < STATE_MESSAGES) {
            return;
        }
        // handleKey and showImage zero these layout fields, so the first key-entry paint computes
        // them from the current size.
        if (mTitleTotalHeight == 0) {
            // For example a 200 px height and a 16 px font leave 200 - 4 - 32 - 4 = 160 px for the
            // picture.
            mTitleTotalHeight = mHeight
                                - 4 // top card spacing
                                - (mLineHeight << 1) // status text
                                - 4 // bottom card spacing
                                ;
        }
        int contentHeight = mTitleTotalHeight;
        int imageY = mY
                     + 2 // top card spacing
                     ;
        // The label lets a failed drawRGB leave this block while the prompt and skip button are
        // still drawn.
        imageBlock:
        if (mImage != null) {
            if (mTitleHeight == 0) {
                // Centres the picture: a 176 px width and a 100 px picture give x = mX + 38.
                mTitleHeight = mX + (mWidth - mImage.getWidth() >> 1);
            }
            if (keyListY == 0) {
                keyListY = mY + 2;
                // The picture is centred vertically only when the area is taller; otherwise it is
                // top-aligned and clipped.
                if (contentHeight > mImage.getHeight()) {
                    keyListY = mY + 2 + (contentHeight - mImage.getHeight() >> 1);
                }
            }
            int x = mTitleHeight;
            int y = keyListY;
            graphics.setClip(mX, imageY, mWidth, contentHeight);
            if (mImage != null) {
                graphics.drawImage(mImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
            if (imagePixels == null) {
                imagePixels = new int[mImage.getWidth() * mImage.getHeight()];
                for (int i = 0; i < imagePixels.length; i++) {
                    imagePixels[i] = 0x80000000;
                }
            }
            // drawRGB with processAlpha true blends the half-transparent overlay; any failure ends
            // the screen.
            try {
                graphics.drawRGB(imagePixels, 0,
                                 mImage.getWidth(), x, y, mImage.getWidth(), mImage.getHeight(), true);
            } catch (Throwable e) {
                mState = STATE_IDLE;
                break imageBlock;
            }
            // 闪烁一次
            if (mTime == 0) {
                mTime = 1;
            }
            // 闪烁间隔
            if (mTimer <= 0L
                || System.currentTimeMillis() - mTimer >= 500L
                ) {
                int hintX = 0;
                int hintY = 0;
                // Pixel offsets of the hint relative to the picture's top-left corner for each
                // slot; any other index leaves it at that corner.
                switch (mIndex) {
                case 0:
                    hintX = 9;
                    hintY = 24;
                    break;
                case 1:
                    hintX = 48;
                    hintY = 50;
                    break;
                case 2:
                    hintX = 55;
                    hintY = 32;
                    break;
                case 3:
                    hintX = 83;
                    hintY = 23;
                    break;
                case 4:
                    hintX = 48;
                    hintY = 23;
                    break;
                case 5:
                    hintX = 45;
                    hintY = 25;
                    break;
                case 6:
                    hintX = 73;
                    hintY = 25;
                    break;
                default:
                    break;
                }
                // The hint shows for frames 1 to 10, hides for frames 11 to 19, and stays from
                // frame 20 on: one blink, then steady.
                if (hintImage != null
                    && (mTime <= 10 || mTime == 20)
                    ) {
                    graphics.drawImage(hintImage, mTitleHeight + hintX, keyListY + hintY, Graphics.TOP | Graphics.LEFT);
                }

                if (mTime < 20) {
                    mTime++;
                } else {
                    mTime = 20;
                }
            }
        }

        // The status text area lies below the picture area.
        int sy = mY
                 + 2 // top card spacing
                 + mTitleTotalHeight;
        int h = mHeight - 4 - mTitleTotalHeight;
        if (prompts != null && mIndex < 7
            && mIndex >= 0
            && (mTimer <= 0L
                || System.currentTimeMillis() - mTimer >= 500L)
            ) {
            // Clearing mTimer ends the 500 ms delay for later frames until the next key restarts
            // it.
            mTimer = 0L;
            int textY = sy;
            graphics.setClip(mX, sy, mWidth, h);
            graphics.setColor(0xffffff);
            // An error line is placed above the prompt and pushes the prompt down by one line.
            if (mState == STATE_WRONG_KEY) {
                graphics.drawString("Ошибка, повторите код",
                    mWidth - mTextFont.stringWidth("Ошибка, повторите код") >> 1,
                    textY,
                    Graphics.TOP | Graphics.LEFT);
                textY += mLineHeight + 2;
            } else if (mState == STATE_WRONG_TIMES) {
                graphics.drawString("Ошибка, перезагрузитесь",
                    mWidth - mTextFont.stringWidth("Ошибка, перезагрузитесь") >> 1,
                    textY,
                    Graphics.TOP | Graphics.LEFT);
                textY += mLineHeight + 2;
            }
            graphics.drawString(prompts[mIndex], mX + (mWidth - mTextFont.stringWidth(prompts[mIndex]) >> 1), textY, Graphics.TOP | Graphics.LEFT);
        }

        paintSkip(graphics);
    }
}

    /**
     * Loads skip.png once; a failed load leaves the field null, so the load is tried again on
     * later paints. The button sits at the right edge, mTitleHeight above the bottom.
     */
    private void paintSkip(final Graphics graphics) {
        if (mSkip == false) {
             return;
        }
        if (mSkipImage == null) {
            try {
                mSkipImage = Image.createImage("/key/skip.png");
                skipWidth = mSkipImage.getWidth();
                skipHeight = mSkipImage.getHeight();
            } catch (final Throwable e) {
                mSkipImage = null;
                return;
            }
        }
        if (mSkipImage == null) {
            return;
        }
        final int sx = mX + mWidth - skipWidth;
        final int sy = mY + mHeight - mTitleHeight - skipHeight;
        graphics.setClip(sx, sy, skipWidth, skipHeight);
        graphics.drawImage(mSkipImage, sx, sy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * IDLE is lowest and TITLE next; every key-entry state is MESSAGES or above.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_TITLE = 1;
    private static final int STATE_MESSAGES = 2;
    private static final int STATE_WRONG_KEY = 3;
    private static final int STATE_WRONG_TIMES = 4;
    private static final int STATE_SHORTCUT_1 = 5;
    private static final int STATE_SHORTCUT_2 = 6;

    public final void handleKey(int keyCode) {
        if (mState == STATE_IDLE) {
            return;
        } else if (mState == STATE_TITLE) {
            mState = STATE_MESSAGES;
            mIndex = 0;
            mTitleTotalHeight = 0;
            mTitleHeight = 0;
            mTime = 0;
            keyListY = 0;
            hintImage = null;
        } else if (keySequence == null) {
            return;
        } else if (mState >= STATE_MESSAGES) {
            boolean handled = false;
            boolean numkey = false;

            // 跳过数字键校验
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                numkey = true;
            } else if (keyCode == '#') {
                numkey = true;
            } else if (keyCode == '*') {
                numkey = true;
            }

            if (numkey) {
                handled = true;
            } else {
                // a key already assigned to an earlier slot is an error
                for (int z = 0; z < keySequence.length; z++) {
                    // Only slots already filled are compared, so at slot 0 no repeat can be found.
                    if (z < mIndex && keySequence[z] == keyCode) {
                        if (mState == STATE_MESSAGES
                            || mState == STATE_SHORTCUT_1
                            || mState == STATE_SHORTCUT_2
                            ) {
                            // A first repeat shows the error and keeps the same slot.
                            mState = STATE_WRONG_KEY;
                            mTime = 0;
                            handled = true;
                            break;
                        } else if (mState == STATE_WRONG_KEY) {
                            mTime = 0;
                            mIndex = 0;
                            mState = STATE_WRONG_TIMES;
                            mTitle = false;
                            handled = true;
                            break;
                        }
                    }
                }
            }

            if (!handled) {
                // Shortcut: pressing the preset keys for slots 0, 1 and 2 in order goes
                // SHORTCUT_1, SHORTCUT_2, then idle, leaving the preset array as given. A matching
                // key out of that order is simply recorded.
                if (mTitle) {
                    if (mIndex == 0 && keyCode == keySequence[0]) {
                        mState = STATE_SHORTCUT_1;
                    } else if (mIndex == 1 && keyCode == keySequence[1]) {
                        if (mState == STATE_SHORTCUT_1) {
                            mState = STATE_SHORTCUT_2;
                        } else {
                            keySequence[mIndex] = keyCode;
                            mState = STATE_MESSAGES;
                        }
                    } else if (mIndex == 2 && keyCode == keySequence[2]) {
                        if (mState == STATE_SHORTCUT_2) {
                            mState = STATE_IDLE;
                            return;
                        } else {
                            keySequence[mIndex] = keyCode;
                            mState = STATE_MESSAGES;
                        }
                    } else {
                        keySequence[mIndex] = keyCode;
                        mState = STATE_MESSAGES;
                    }
                } else {
                   keySequence[mIndex] = keyCode;
                    mState = STATE_MESSAGES;
                }
                // Each accepted key moves to the next slot and restarts the hint; after the
                // seventh key the screen goes idle.
                mIndex++;
                mTime = 0;
                if (mIndex == 7) {
                    mState = STATE_IDLE;
                }
            }
        }

    }

    public final void handlePointer(final int px, final int py) {
        if (mSkip == false) {
             return;
        }
        final int sx = mX + mWidth - skipWidth;
        final int sy = mY + mHeight - mTitleHeight - skipHeight;
        // A tap inside the skip button ends the screen; the keys recorded so far stay in the array
        // that getKeyCodes returns.
        if (GraphicsUtil.containsPoint(px, py, sx, sy, skipWidth, skipHeight)) {
            mState = STATE_IDLE;
       }
    }

}
