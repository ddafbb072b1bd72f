package com.fr.stable.web;

/**
 * What is known of the browser a page is written for: its engine and version, and the layout
 * work-arounds that the page needs for it.
 */
public interface BrowserProvider {

    /**
     * The engine the user agent names: "webkit", "opera", "msie" or "mozilla"; null when unknown.
     */
    String getBrowser();

    /**
     * Whether the page is in the standard box model (not in quirks mode).
     */
    boolean supportBoxModel();

    /**
     * Whether it is an old Internet Explorer, which needs image filters instead of CSS sizes.
     */
    boolean isLowIEVersion();

    boolean isIE();

    boolean isWebkit();

    boolean isFireFox();

    boolean isNeedAppendBlankTD();

    boolean supportTransparentImage();

    boolean shouldWrapCenter();

    boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    boolean shouldDoSomeStuff4MissingRightBorderOfTable();

    boolean justDealWithTheHiddenRowsOfTail(boolean isWebPage);

    boolean isNoBlurInImage();

    boolean shouldConsiderHeavyTD();

    boolean supportCanvas();

    boolean isIE11();

    boolean needAdjustLineHeight();

    boolean shouldWriteResizableFeature();

    boolean shouldConsiderVML();

    boolean shouldRelativePosition4ZoomCSS();

    /**
     * Where the flash player installer for this browser lies.
     */
    String getFlashPlayerInstallerURL();

    boolean isQuirksModel();

    boolean shouldConsiderLineBorder();

    boolean shouldAddHiddenTr();

    boolean isUseTDWidthInTable();

    boolean countHiddenItemForSpan();

    boolean skipEmptyPart();

    boolean addHiddenTRAhead();

    boolean fixRowByBorder();

    boolean fixFrozenOffsetByBorder();
}
