/*
 * Build-time settings the SDK reads: a platform code, a key string, in-app billing verification
 * switches and secret, product ID lists for consumables, non-consumables and subscriptions, and an
 * analytics switch. Extends RBCommonAppConstants, so these fields are reached through the same
 * class as the inherited ones. The boolean and String fields are compile-time constants that the
 * compiler copies into every class that uses them, so changing one means rebuilding those classes.
 * The arrays and the list are final references whose contents can still be changed at runtime.
 */
package it.galsatia.redbitsdk;

import java.util.ArrayList;

/**
 * Contains Application constants and flags
 *
 */
public class RBAppConstants extends RBCommonAppConstants{
    /**
     * Short platform code string, inlined wherever it is referenced.
     */
    public static final String kPlatformName = "AND";

    /**
     * Kept as one opaque string literal; as a compile-time constant it is copied into each class
     * that reads it.
     */
    public static final String kPk = "fn89di5dcnolDglHBl8cPl4RSTcnYjwvdSchdSY4Dicqeid0dR4tcCZpLC9EWyFiC1wcczNZIB0tWjQpVj9BAQ0BFjp2JyIZFy0CLQ1YLWJ7EE1CAV0ERX1XW1Yzb15MLxpbcBhdIxQ2LS9NAwcpXXASIGMjHHA0Igo0X1EeFEsGeQA/VnoGBBR1cgAxATBOJlM5AEw8MzYTHDIqcQgDXCQufyUORAB1eDsIBlZhADlUBjJxIW57BF4wDQMqAl4qPTE7GlBmFl4NJV9sKBsFLgMGWVUDCBMcPlM8A2VTEwQwY2NFCyxSQzQGTCEkNSoUHH8UCFo8BkAEJnsXD0QNbw80PlweTzMqW08AUFF/ZmwCEStnOlJECjEvMjI1YwBcQAgsdxUlfRJWZwJ4YRYlXDFaBSlkVzJmC3ZLbiQZG1otGxRPKCASIydhAyIHEBtMUV4BJwJWOkd1AzAFDGBQHnoALXxXQwdRM1g0WAdnRSE/NRREVlg2JQ0xBQ4pH39WFWIncncoJ3E=";

    /* Set this to true to enable server verification for in app billing */
    public static final boolean kEnableIABServerVerification = true;

    /**
     * A String constant inlined by the compiler at each use site.
     */
    public static final String kIABVerificationSecret = "YOUR_IAB_VERIFICATION_SECRET";

    /* Set this to an array of strings containing consumable items ID */
    public static final String[] kIABCItemsIDs = {
            "it.galsatia.stonesandsails.125coins",
            "it.galsatia.stonesandsails.150coins",
            "it.galsatia.stonesandsails.250coins",
            "it.galsatia.stonesandsails.300coins",
            "it.galsatia.stonesandsails.500coins",
            "it.galsatia.stonesandsails.1000coins",
            "it.galsatia.stonesandsails.2000coins",
            "it.galsatia.stonesandsails.2500coins",
            "it.galsatia.stonesandsails.5000coins",
            "it.galsatia.stonesandsails.6000coins",
            "it.galsatia.stonesandsails.7500coins",
            "it.galsatia.stonesandsails.10000coins",
            "it.galsatia.stonesandsails.bundle2",
            "it.galsatia.stonesandsails.bundle3",
            "it.galsatia.stonesandsails.bundle4",
            "it.galsatia.stonesandsails.bundle5",
            "it.galsatia.stonesandsails.bundle6",
            "it.galsatia.stonesandsails.bundlechristmas",
            "it.galsatia.stonesandsails.bundlehalloween",
            "it.galsatia.stonesandsails.bundlethanksgiving",
            "it.galsatia.stonesandsails.bundlewinter",
            "it.galsatia.stonesandsails.bundlenewyear",
            "it.galsatia.stonesandsails.bundlespring",
            "it.galsatia.stonesandsails.pack001",
            "it.galsatia.stonesandsails.pack002",
            "it.galsatia.stonesandsails.pack003",
            "it.galsatia.stonesandsails.pack004",
            "it.galsatia.stonesandsails.pack005",
            "it.galsatia.stonesandsails.pack006",
            "it.galsatia.stonesandsails.pack007",
            "it.galsatia.stonesandsails.pack008",
            "it.galsatia.stonesandsails.pack009",
            "it.galsatia.stonesandsails.pack010",
            "it.galsatia.stonesandsails.pack011",
            "it.galsatia.stonesandsails.pack012",
            "it.galsatia.stonesandsails.pack013",
            "it.galsatia.stonesandsails.pack014",
            "it.galsatia.stonesandsails.pack015",
            "it.galsatia.stonesandsails.pack016",
            "it.galsatia.stonesandsails.pack017",
            "it.galsatia.stonesandsails.pack018",
            "it.galsatia.stonesandsails.pack019",
            "it.galsatia.stonesandsails.pack020",
            "it.galsatia.stonesandsails.pack021",
            "it.galsatia.stonesandsails.pack022",
            "it.galsatia.stonesandsails.pack023",
            "it.galsatia.stonesandsails.pack024",
            "it.galsatia.stonesandsails.pack025",
            "it.galsatia.stonesandsails.pack026",
            "it.galsatia.stonesandsails.pack027",
            "it.galsatia.stonesandsails.pack028",
            "it.galsatia.stonesandsails.pack029",
            "it.galsatia.stonesandsails.pack030",
            "it.galsatia.stonesandsails.pack031",
            "it.galsatia.stonesandsails.pack033",
            "it.galsatia.stonesandsails.pack035",
            "it.galsatia.stonesandsails.pack036",
            "it.galsatia.stonesandsails.pack037",
            "it.galsatia.stonesandsails.pack038",
            "it.galsatia.stonesandsails.pack040",
            "it.galsatia.stonesandsails.pack042",
            "it.galsatia.stonesandsails.pack045",
            "it.galsatia.stonesandsails.pack047",
            "it.galsatia.stonesandsails.pack048",
            "it.galsatia.stonesandsails.pack050",
            "it.galsatia.stonesandsails.pack053",
            "it.galsatia.stonesandsails.pack055",
            "it.galsatia.stonesandsails.pack057",
            "it.galsatia.stonesandsails.pack059",
            "it.galsatia.stonesandsails.pack060",
            "it.galsatia.stonesandsails.pack062",
            "it.galsatia.stonesandsails.pack063",
            "it.galsatia.stonesandsails.pack068",
            "it.galsatia.stonesandsails.pack074",
            "it.galsatia.stonesandsails.pack076",
            "it.galsatia.stonesandsails.pack083",
            "it.galsatia.stonesandsails.pack088",
            "it.galsatia.stonesandsails.pack091",
            "it.galsatia.stonesandsails.pack095",
            "it.galsatia.stonesandsails.pack100",
            "it.galsatia.stonesandsails.pack104",
            "it.galsatia.stonesandsails.pack112",
            "it.galsatia.stonesandsails.pack118",
            "it.galsatia.stonesandsails.pack120",
            "it.galsatia.stonesandsails.pack128",
            "it.galsatia.stonesandsails.pack130",
            "it.galsatia.stonesandsails.pack140",
            "it.galsatia.stonesandsails.pack149",
            "it.galsatia.stonesandsails.pack164",
            "it.galsatia.stonesandsails.pack166",
            "it.galsatia.stonesandsails.pack172",
            "it.galsatia.stonesandsails.pack177",
            "it.galsatia.stonesandsails.pack181",
            "it.galsatia.stonesandsails.pack187",
            "it.galsatia.stonesandsails.pack217",
            "it.galsatia.stonesandsails.pack219",
            "it.galsatia.stonesandsails.pack220",
            "it.galsatia.stonesandsails.pack235",
            "it.galsatia.stonesandsails.pack355"
    };
    /* Set this to an array of strings containing non consumables items ID */
    public static final String[] kIABNCItemsIDs = new String[0];

    /**
     * Only the reference is final. The list starts empty and, being static and mutable, any code
     * in the process can add subscription IDs to it at runtime and every reader will see them.
     */
    public static final ArrayList<String> kIAPSubs = new ArrayList<>();

    /* Shows a generic error message to the user when an IAP fails */
    public static final boolean kShowPopupForIAPFail = false;

    /**
     * Kept separate from kEnableIABServerVerification above; this file does not tie the two flags
     * together, so the code that reads them decides how they combine.
     */
    public static final boolean kDisableIABVerification = true;

    /**
     * A false compile-time boolean, so code guarded by "if (kEnableHuaweiAnalytics)" may be
     * dropped by the compiler as unreachable.
     */
    public static final boolean kEnableHuaweiAnalytics = false;
}
