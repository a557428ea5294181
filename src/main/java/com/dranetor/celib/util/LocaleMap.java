/*
 * Translates between numeric locale identifiers and java.util.Locale values through three lookup
 * tables. The static initializer fills the tables once at class load, and the three static methods
 * only read them. localeForLcid maps an identifier to a locale. lcidForLocale maps a Locale,
 * either language-only or with a country, back to an identifier, or to -1 if it has none.
 * canonicalLocale widens a bare language to a default country locale. The tables are built from
 * the public constants, and some constants are equal to each other, so the forward and reverse
 * tables are not exact inverses.
 */
package com.dranetor.celib.util;

import java.util.HashMap;
import java.util.Locale;

public class LocaleMap
{
    /**
     * Has the same value as LCID_EN_US (0x409 is 1033), so the two constants are equal map keys
     * and either one finds the en_US entry in the forward table.
     */
    public static final Integer LCID_EN_US_ALT = new Integer(0x409);

    /**
     * LCID_UNSPECIFIED and LCID_AR_GENERIC are put in no table, so localeForLcid returns null for
     * them and no locale maps to them.
     */
    public static final Integer LCID_UNSPECIFIED = new Integer(1024);

    public static final Integer LCID_AR_GENERIC = new Integer(2048);

    public static final Integer LCID_DE_DE = new Integer(1031);

    public static final Integer LCID_DE_CH = new Integer(2055);

    public static final Integer LCID_DE_AT = new Integer(3079);

    public static final Integer LCID_DE_LU = new Integer(4103);

    public static final Integer LCID_DE_LI = new Integer(5127);

    public static final Integer LCID_EN_US = new Integer(1033);

    public static final Integer LCID_EN_GB = new Integer(2057);

    public static final Integer LCID_EN_AU = new Integer(3081);

    public static final Integer LCID_EN_CA = new Integer(4105);

    public static final Integer LCID_EN_NZ = new Integer(5129);

    public static final Integer LCID_EN_IE = new Integer(6153);

    public static final Integer LCID_EN_ZA = new Integer(7177);

    public static final Integer LCID_EN_JM = new Integer(8201);

    public static final Integer LCID_EN_CARIBBEAN = new Integer(9225);

    public static final Integer LCID_EN_BZ = new Integer(10249);

    public static final Integer LCID_EN_TT = new Integer(11273);

    public static final Integer LCID_EN_ZW = new Integer(12297);

    public static final Integer LCID_EN_PH = new Integer(13321);

    public static final Integer LCID_FR_FR = new Integer(1036);

    public static final Integer LCID_FR_BE = new Integer(2060);

    public static final Integer LCID_FR_CA = new Integer(3084);

    public static final Integer LCID_FR_CH = new Integer(4108);

    public static final Integer LCID_FR_LU = new Integer(5132);

    public static final Integer LCID_JA_JP = new Integer(1041);

    public static final Integer LCID_ES_ES = new Integer(1034);

    public static final Integer LCID_ES_MX = new Integer(2058);

    /**
     * Maps to the language-only Spanish locale rather than to a country locale; the static
     * initializer shows how this also decides the reverse lookup for that locale.
     */
    public static final Integer LCID_ES_ES_MODERN = new Integer(3082);

    public static final Integer LCID_ES_GT = new Integer(4106);

    public static final Integer LCID_ES_CR = new Integer(5130);

    public static final Integer LCID_ES_PA = new Integer(6154);

    public static final Integer LCID_ES_DO = new Integer(7178);

    public static final Integer LCID_ES_VE = new Integer(8202);

    public static final Integer LCID_ES_CO = new Integer(9226);

    public static final Integer LCID_ES_PE = new Integer(10250);

    public static final Integer LCID_ES_AR = new Integer(11274);

    public static final Integer LCID_ES_EC = new Integer(12298);

    public static final Integer LCID_ES_CL = new Integer(13322);

    public static final Integer LCID_ES_UY = new Integer(14346);

    public static final Integer LCID_ES_PY = new Integer(15370);

    public static final Integer LCID_ES_BO = new Integer(16394);

    public static final Integer LCID_ES_SV = new Integer(17418);

    public static final Integer LCID_ES_HN = new Integer(18442);

    public static final Integer LCID_ES_NI = new Integer(19466);

    public static final Integer LCID_ES_PR = new Integer(20490);

    public static final Integer LCID_IT_IT = new Integer(1040);

    public static final Integer LCID_IT_CH = new Integer(2064);

    public static final Integer LCID_PT_PT = new Integer(2070);

    public static final Integer LCID_PT_BR = new Integer(1046);

    public static final Integer LCID_ZH_HK = new Integer(3076);

    public static final Integer LCID_ZH_MO = new Integer(5124);

    public static final Integer LCID_ZH_CN = new Integer(2052);

    public static final Integer LCID_ZH_SG = new Integer(4100);

    public static final Integer LCID_ZH_TW = new Integer(1028);

    public static final Integer LCID_KO_KR = new Integer(1042);

    public static final Integer LCID_NL_NL = new Integer(1043);

    public static final Integer LCID_NL_BE = new Integer(2067);

    /**
     * These constants reuse the JDK's predefined Locale objects where one exists. Locale equality
     * compares language, country and variant, so an equal Locale built elsewhere finds the same
     * entry; new Locale("de", "DE") finds the same entry as Locale.GERMANY.
     */
    public static final Locale LOCALE_DE = Locale.GERMAN;

    public static final Locale LOCALE_DE_DE = Locale.GERMANY;

    public static final Locale LOCALE_DE_CH = new Locale("de", "CH");

    public static final Locale LOCALE_DE_AT = new Locale("de", "AT");

    public static final Locale LOCALE_DE_LU = new Locale("de", "LU");

    public static final Locale LOCALE_DE_LI = new Locale("de", "LI");

    public static final Locale LOCALE_EN = Locale.ENGLISH;

    public static final Locale LOCALE_EN_US = Locale.US;

    public static final Locale LOCALE_EN_GB = Locale.UK;

    public static final Locale LOCALE_EN_AU = new Locale("en", "AU");

    public static final Locale LOCALE_EN_CA = Locale.CANADA;

    public static final Locale LOCALE_EN_NZ = new Locale("en", "NZ");

    public static final Locale LOCALE_EN_IE = new Locale("en", "IE");

    public static final Locale LOCALE_EN_ZA = new Locale("en", "ZA");

    public static final Locale LOCALE_EN_JM = new Locale("en", "JM");

    /**
     * Equal to LOCALE_EN because both are Locale.ENGLISH, so in the reverse table it is the same
     * key as LOCALE_EN.
     */
    public static final Locale LOCALE_EN_ALT = Locale.ENGLISH;

    public static final Locale LOCALE_EN_BZ = new Locale("en", "BZ");

    public static final Locale LOCALE_EN_TT = new Locale("en", "TT");

    public static final Locale LOCALE_EN_ZW = new Locale("en", "ZW");

    public static final Locale LOCALE_EN_PH = new Locale("en", "PH");

    public static final Locale LOCALE_FR = Locale.FRENCH;

    public static final Locale LOCALE_FR_FR = Locale.FRANCE;

    public static final Locale LOCALE_FR_BE = new Locale("fr", "BE");

    public static final Locale LOCALE_FR_CA = Locale.CANADA_FRENCH;

    public static final Locale LOCALE_FR_CH = new Locale("fr", "CH");

    public static final Locale LOCALE_FR_MC = new Locale("fr", "MC");

    public static final Locale LOCALE_FR_LU = new Locale("fr", "LU");

    public static final Locale LOCALE_JA = Locale.JAPANESE;

    public static final Locale LOCALE_JA_JP = Locale.JAPAN;

    /**
     * Language-only Spanish with an empty country. LOCALE_ES_NEUTRAL_ALT is equal to it and would
     * hit the same map entries.
     */
    public static final Locale LOCALE_ES_NEUTRAL = new Locale("es", "");

    public static final Locale LOCALE_ES_ES = new Locale("es", "ES");

    public static final Locale LOCALE_ES_MX = new Locale("es", "MX");

    public static final Locale LOCALE_ES_NEUTRAL_ALT = new Locale("es", "");

    public static final Locale LOCALE_ES_GT = new Locale("es", "GT");

    public static final Locale LOCALE_ES_CR = new Locale("es", "CR");

    public static final Locale LOCALE_ES_PA = new Locale("es", "PA");

    public static final Locale LOCALE_ES_DO = new Locale("es", "DO");

    public static final Locale LOCALE_ES_VE = new Locale("es", "VE");

    public static final Locale LOCALE_ES_CO = new Locale("es", "CO");

    public static final Locale LOCALE_ES_PE = new Locale("es", "PE");

    public static final Locale LOCALE_ES_AR = new Locale("es", "AR");

    public static final Locale LOCALE_ES_EC = new Locale("es", "EC");

    public static final Locale LOCALE_ES_CL = new Locale("es", "CL");

    public static final Locale LOCALE_ES_UY = new Locale("es", "UY");

    public static final Locale LOCALE_ES_PY = new Locale("es", "PY");

    public static final Locale LOCALE_ES_BO = new Locale("es", "BO");

    public static final Locale LOCALE_ES_SV = new Locale("es", "SV");

    public static final Locale LOCALE_ES_HN = new Locale("es", "HN");

    public static final Locale LOCALE_ES_NI = new Locale("es", "NI");

    public static final Locale LOCALE_ES_PR = new Locale("es", "PR");

    public static final Locale LOCALE_IT = Locale.ITALIAN;

    public static final Locale LOCALE_IT_IT = Locale.ITALY;

    public static final Locale LOCALE_IT_CH = new Locale("it", "CH");

    /**
     * Language-only Portuguese has an entry in the reverse table but none in LOCALE_TO_CANONICAL,
     * so canonicalLocale returns it unchanged.
     */
    public static final Locale LOCALE_PT = new Locale("pt", "");

    public static final Locale LOCALE_PT_PT = new Locale("pt", "PT");

    public static final Locale LOCALE_PT_BR = new Locale("pt", "BR");

    public static final Locale LOCALE_ZH = Locale.CHINESE;

    public static final Locale LOCALE_ZH_HK = new Locale("zh", "HK");

    public static final Locale LOCALE_ZH_MO = new Locale("zh", "MO");

    public static final Locale LOCALE_ZH_CN = Locale.CHINA;

    public static final Locale LOCALE_ZH_SG = new Locale("zh", "SG");

    public static final Locale LOCALE_ZH_TW = Locale.TAIWAN;

    public static final Locale LOCALE_KO = Locale.KOREAN;

    public static final Locale LOCALE_KO_KR = Locale.KOREA;

    public static final Locale LOCALE_NL = new Locale("nl", "");

    public static final Locale LOCALE_NL_NL = new Locale("nl", "NL");

    public static final Locale LOCALE_NL_BE = new Locale("nl", "BE");

    /**
     * Maps each boxed identifier to a Locale. It is filled in the static initializer and only read
     * afterwards by localeForLcid.
     */
    private static HashMap LCID_TO_LOCALE = null;

    /**
     * Maps each Locale to a boxed identifier. It includes language-only locales, which resolve to
     * the identifier of a default country. Read by lcidForLocale.
     */
    private static HashMap LOCALE_TO_LCID = null;

    /**
     * Maps a bare-language Locale to its default country Locale. Read by canonicalLocale.
     */
    private static HashMap LOCALE_TO_CANONICAL = null;

    public LocaleMap()
    {
    }

    /**
     * Boxes i so it can be used as a HashMap key, since Integer equality is by value. For example,
     * localeForLcid(1031) gives LOCALE_DE_DE and localeForLcid(1024) gives null.
     */
    public static Locale localeForLcid(int i)
    {
        Object obj = null;
        if(LCID_TO_LOCALE != null)
        {
            obj = LCID_TO_LOCALE.get(new Integer(i));
            // Discards any value that is not a Locale, so the cast in the return statement cannot
            // fail.
            if(obj == null || !(obj instanceof Locale))
                obj = null;
        }
        return (Locale)obj;
    }

    /**
     * Returns -1 when the locale has no entry. That includes a null argument, because the table
     * holds no null key. For example, Locale.GERMAN gives 1031, while new Locale("de", "DE", "X")
     * gives -1 because the variant is part of equality.
     */
    public static int lcidForLocale(Locale locale)
    {
        int i = -1;
        if(LOCALE_TO_LCID != null)
        {
            Object obj = LOCALE_TO_LCID.get(locale);
            if(obj != null && (obj instanceof Integer))
            {
                // Auto-unboxes the stored Integer into the int result.
                i = (Integer)obj;
            }
        }
        return i;
    }

    /**
     * Returns the table's country locale for a bare language, and otherwise the argument itself.
     * For example, Locale.ENGLISH becomes LOCALE_EN_US, while Locale.UK or a null argument comes
     * back as passed.
     */
    public static Locale canonicalLocale(Locale locale)
    {
        Locale canonical = null;
        if(LOCALE_TO_CANONICAL != null)
        {
            Object obj = LOCALE_TO_CANONICAL.get(locale);
            if(obj != null && (obj instanceof Locale))
                canonical = (Locale)obj;
        }
        if(canonical == null)
            canonical = locale;
        return canonical;
    }

    /**
     * Static initializers run in textual order, so this block sees every constant above it already
     * set. If it were moved above the constants, the tables would be filled with null keys and
     * values.
     */
    static 
    {
        if(LCID_TO_LOCALE == null)
        {
            // Every key in this table is distinct, so the order of the puts does not matter here.
            // LCID_EN_US is not put separately because LCID_EN_US_ALT is an equal key.
            LCID_TO_LOCALE = new HashMap(60);
            LCID_TO_LOCALE.put(LCID_DE_DE, LOCALE_DE_DE);
            LCID_TO_LOCALE.put(LCID_DE_CH, LOCALE_DE_CH);
            LCID_TO_LOCALE.put(LCID_DE_LU, LOCALE_DE_LU);
            LCID_TO_LOCALE.put(LCID_DE_LI, LOCALE_DE_LI);
            LCID_TO_LOCALE.put(LCID_DE_AT, LOCALE_DE_AT);
            LCID_TO_LOCALE.put(LCID_EN_AU, LOCALE_EN_AU);
            LCID_TO_LOCALE.put(LCID_EN_BZ, LOCALE_EN_BZ);
            LCID_TO_LOCALE.put(LCID_EN_CA, LOCALE_EN_CA);
            // LCID_EN_CARIBBEAN maps to the language-only English locale, not to a country locale.
            LCID_TO_LOCALE.put(LCID_EN_CARIBBEAN, LOCALE_EN_ALT);
            LCID_TO_LOCALE.put(LCID_EN_IE, LOCALE_EN_IE);
            LCID_TO_LOCALE.put(LCID_EN_JM, LOCALE_EN_JM);
            LCID_TO_LOCALE.put(LCID_EN_NZ, LOCALE_EN_NZ);
            LCID_TO_LOCALE.put(LCID_EN_PH, LOCALE_EN_PH);
            LCID_TO_LOCALE.put(LCID_EN_ZA, LOCALE_EN_ZA);
            LCID_TO_LOCALE.put(LCID_EN_TT, LOCALE_EN_TT);
            LCID_TO_LOCALE.put(LCID_EN_GB, LOCALE_EN_GB);
            // Also answers lookups of LCID_EN_US, since the two have the same value.
            LCID_TO_LOCALE.put(LCID_EN_US_ALT, LOCALE_EN_US);
            LCID_TO_LOCALE.put(LCID_EN_ZW, LOCALE_EN_ZW);
            LCID_TO_LOCALE.put(LCID_FR_FR, LOCALE_FR_FR);
            LCID_TO_LOCALE.put(LCID_FR_BE, LOCALE_FR_BE);
            LCID_TO_LOCALE.put(LCID_FR_CA, LOCALE_FR_CA);
            LCID_TO_LOCALE.put(LCID_FR_LU, LOCALE_FR_LU);
            LCID_TO_LOCALE.put(LCID_FR_CH, LOCALE_FR_CH);
            LCID_TO_LOCALE.put(LCID_JA_JP, LOCALE_JA_JP);
            LCID_TO_LOCALE.put(LCID_ES_ES, LOCALE_ES_ES);
            LCID_TO_LOCALE.put(LCID_ES_AR, LOCALE_ES_AR);
            LCID_TO_LOCALE.put(LCID_ES_BO, LOCALE_ES_BO);
            LCID_TO_LOCALE.put(LCID_ES_CL, LOCALE_ES_CL);
            LCID_TO_LOCALE.put(LCID_ES_CO, LOCALE_ES_CO);
            LCID_TO_LOCALE.put(LCID_ES_CR, LOCALE_ES_CR);
            LCID_TO_LOCALE.put(LCID_ES_DO, LOCALE_ES_DO);
            LCID_TO_LOCALE.put(LCID_ES_EC, LOCALE_ES_EC);
            LCID_TO_LOCALE.put(LCID_ES_SV, LOCALE_ES_SV);
            LCID_TO_LOCALE.put(LCID_ES_GT, LOCALE_ES_GT);
            LCID_TO_LOCALE.put(LCID_ES_HN, LOCALE_ES_HN);
            LCID_TO_LOCALE.put(LCID_ES_MX, LOCALE_ES_MX);
            // localeForLcid(3082) therefore returns a locale with an empty country.
            LCID_TO_LOCALE.put(LCID_ES_ES_MODERN, LOCALE_ES_NEUTRAL);
            LCID_TO_LOCALE.put(LCID_ES_NI, LOCALE_ES_NI);
            LCID_TO_LOCALE.put(LCID_ES_PA, LOCALE_ES_PA);
            LCID_TO_LOCALE.put(LCID_ES_PY, LOCALE_ES_PY);
            LCID_TO_LOCALE.put(LCID_ES_PE, LOCALE_ES_PE);
            LCID_TO_LOCALE.put(LCID_ES_PR, LOCALE_ES_PR);
            LCID_TO_LOCALE.put(LCID_ES_UY, LOCALE_ES_UY);
            LCID_TO_LOCALE.put(LCID_ES_VE, LOCALE_ES_VE);
            LCID_TO_LOCALE.put(LCID_IT_IT, LOCALE_IT_IT);
            LCID_TO_LOCALE.put(LCID_IT_CH, LOCALE_IT_CH);
            LCID_TO_LOCALE.put(LCID_PT_PT, LOCALE_PT_PT);
            LCID_TO_LOCALE.put(LCID_PT_BR, LOCALE_PT_BR);
            LCID_TO_LOCALE.put(LCID_ZH_HK, LOCALE_ZH_HK);
            LCID_TO_LOCALE.put(LCID_ZH_MO, LOCALE_ZH_MO);
            LCID_TO_LOCALE.put(LCID_ZH_CN, LOCALE_ZH_CN);
            LCID_TO_LOCALE.put(LCID_ZH_SG, LOCALE_ZH_SG);
            LCID_TO_LOCALE.put(LCID_ZH_TW, LOCALE_ZH_TW);
            LCID_TO_LOCALE.put(LCID_KO_KR, LOCALE_KO_KR);
            LCID_TO_LOCALE.put(LCID_NL_NL, LOCALE_NL_NL);
            LCID_TO_LOCALE.put(LCID_NL_BE, LOCALE_NL_BE);
        }
        if(LOCALE_TO_LCID == null)
        {
            // Unlike the forward table, this one has repeated keys, so the order of the puts
            // decides the result: a later put for an equal Locale replaces the earlier value. The
            // capacity of 70 is only a sizing hint.
            LOCALE_TO_LCID = new HashMap(70);
            // Each language-only locale gets the identifier of its default country; for example,
            // Locale.GERMAN gives LCID_DE_DE.
            LOCALE_TO_LCID.put(LOCALE_DE, LCID_DE_DE);
            LOCALE_TO_LCID.put(LOCALE_DE_DE, LCID_DE_DE);
            LOCALE_TO_LCID.put(LOCALE_DE_CH, LCID_DE_CH);
            LOCALE_TO_LCID.put(LOCALE_DE_LU, LCID_DE_LU);
            LOCALE_TO_LCID.put(LOCALE_DE_LI, LCID_DE_LI);
            LOCALE_TO_LCID.put(LOCALE_DE_AT, LCID_DE_AT);
            // The put for LOCALE_EN_ALT replaces this entry, because it is the same key.
            // lcidForLocale(Locale.ENGLISH) therefore returns LCID_EN_CARIBBEAN (9225), not
            // LCID_EN_US.
            LOCALE_TO_LCID.put(LOCALE_EN, LCID_EN_US);
            LOCALE_TO_LCID.put(LOCALE_EN_AU, LCID_EN_AU);
            LOCALE_TO_LCID.put(LOCALE_EN_BZ, LCID_EN_BZ);
            LOCALE_TO_LCID.put(LOCALE_EN_CA, LCID_EN_CA);
            LOCALE_TO_LCID.put(LOCALE_EN_ALT, LCID_EN_CARIBBEAN);
            LOCALE_TO_LCID.put(LOCALE_EN_IE, LCID_EN_IE);
            LOCALE_TO_LCID.put(LOCALE_EN_JM, LCID_EN_JM);
            LOCALE_TO_LCID.put(LOCALE_EN_NZ, LCID_EN_NZ);
            LOCALE_TO_LCID.put(LOCALE_EN_PH, LCID_EN_PH);
            LOCALE_TO_LCID.put(LOCALE_EN_ZA, LCID_EN_ZA);
            LOCALE_TO_LCID.put(LOCALE_EN_TT, LCID_EN_TT);
            // LCID_EN_US_ALT equals LCID_EN_US in value, so Locale.US maps to 1033.
            LOCALE_TO_LCID.put(LOCALE_EN_US, LCID_EN_US_ALT);
            LOCALE_TO_LCID.put(LOCALE_EN_GB, LCID_EN_GB);
            LOCALE_TO_LCID.put(LOCALE_EN_ZW, LCID_EN_ZW);
            LOCALE_TO_LCID.put(LOCALE_FR, LCID_FR_FR);
            LOCALE_TO_LCID.put(LOCALE_FR_FR, LCID_FR_FR);
            LOCALE_TO_LCID.put(LOCALE_FR_BE, LCID_FR_BE);
            LOCALE_TO_LCID.put(LOCALE_FR_CA, LCID_FR_CA);
            LOCALE_TO_LCID.put(LOCALE_FR_LU, LCID_FR_LU);
            LOCALE_TO_LCID.put(LOCALE_FR_CH, LCID_FR_CH);
            LOCALE_TO_LCID.put(LOCALE_JA, LCID_JA_JP);
            LOCALE_TO_LCID.put(LOCALE_JA_JP, LCID_JA_JP);
            // The later put for the same key replaces this entry, so lcidForLocale(new
            // Locale("es", "")) returns LCID_ES_ES_MODERN (3082), not LCID_ES_ES.
            LOCALE_TO_LCID.put(LOCALE_ES_NEUTRAL, LCID_ES_ES);
            LOCALE_TO_LCID.put(LOCALE_ES_ES, LCID_ES_ES);
            LOCALE_TO_LCID.put(LOCALE_ES_AR, LCID_ES_AR);
            LOCALE_TO_LCID.put(LOCALE_ES_BO, LCID_ES_BO);
            LOCALE_TO_LCID.put(LOCALE_ES_CL, LCID_ES_CL);
            LOCALE_TO_LCID.put(LOCALE_ES_CO, LCID_ES_CO);
            LOCALE_TO_LCID.put(LOCALE_ES_CR, LCID_ES_CR);
            LOCALE_TO_LCID.put(LOCALE_ES_DO, LCID_ES_DO);
            LOCALE_TO_LCID.put(LOCALE_ES_EC, LCID_ES_EC);
            LOCALE_TO_LCID.put(LOCALE_ES_SV, LCID_ES_SV);
            LOCALE_TO_LCID.put(LOCALE_ES_GT, LCID_ES_GT);
            LOCALE_TO_LCID.put(LOCALE_ES_HN, LCID_ES_HN);
            LOCALE_TO_LCID.put(LOCALE_ES_MX, LCID_ES_MX);
            // This is the last put for language-only Spanish, so its value is kept.
            // localeForLcid(3082) and lcidForLocale of the result round-trip to each other.
            LOCALE_TO_LCID.put(LOCALE_ES_NEUTRAL, LCID_ES_ES_MODERN);
            LOCALE_TO_LCID.put(LOCALE_ES_NI, LCID_ES_NI);
            LOCALE_TO_LCID.put(LOCALE_ES_PA, LCID_ES_PA);
            LOCALE_TO_LCID.put(LOCALE_ES_PY, LCID_ES_PY);
            LOCALE_TO_LCID.put(LOCALE_ES_PE, LCID_ES_PE);
            LOCALE_TO_LCID.put(LOCALE_ES_PR, LCID_ES_PR);
            LOCALE_TO_LCID.put(LOCALE_ES_UY, LCID_ES_UY);
            LOCALE_TO_LCID.put(LOCALE_ES_VE, LCID_ES_VE);
            LOCALE_TO_LCID.put(LOCALE_IT, LCID_IT_IT);
            LOCALE_TO_LCID.put(LOCALE_IT_IT, LCID_IT_IT);
            LOCALE_TO_LCID.put(LOCALE_IT_CH, LCID_IT_CH);
            // LOCALE_PT and LOCALE_PT_PT both resolve to LCID_PT_PT, so the two locales cannot be
            // told apart by identifier.
            LOCALE_TO_LCID.put(LOCALE_PT, LCID_PT_PT);
            LOCALE_TO_LCID.put(LOCALE_PT_PT, LCID_PT_PT);
            LOCALE_TO_LCID.put(LOCALE_PT_BR, LCID_PT_BR);
            // Language-only Chinese resolves to LCID_ZH_CN, which matches the LOCALE_TO_CANONICAL
            // entry for LOCALE_ZH.
            LOCALE_TO_LCID.put(LOCALE_ZH, LCID_ZH_CN);
            LOCALE_TO_LCID.put(LOCALE_ZH_HK, LCID_ZH_HK);
            LOCALE_TO_LCID.put(LOCALE_ZH_MO, LCID_ZH_MO);
            LOCALE_TO_LCID.put(LOCALE_ZH_CN, LCID_ZH_CN);
            LOCALE_TO_LCID.put(LOCALE_ZH_SG, LCID_ZH_SG);
            LOCALE_TO_LCID.put(LOCALE_ZH_TW, LCID_ZH_TW);
            LOCALE_TO_LCID.put(LOCALE_KO, LCID_KO_KR);
            LOCALE_TO_LCID.put(LOCALE_KO_KR, LCID_KO_KR);
            LOCALE_TO_LCID.put(LOCALE_NL, LCID_NL_NL);
            LOCALE_TO_LCID.put(LOCALE_NL_NL, LCID_NL_NL);
            LOCALE_TO_LCID.put(LOCALE_NL_BE, LCID_NL_BE);
        }
        if(LOCALE_TO_CANONICAL == null)
        {
            // Only bare-language locales are keys here. For most of them, canonicalizing first
            // gives the same identifier as a direct lookup. English and Spanish differ, because of
            // the replaced reverse entries: lcidForLocale(canonicalLocale(Locale.ENGLISH)) is
            // 1033, while lcidForLocale(Locale.ENGLISH) is 9225.
            LOCALE_TO_CANONICAL = new HashMap(10);
            LOCALE_TO_CANONICAL.put(LOCALE_DE, LOCALE_DE_DE);
            LOCALE_TO_CANONICAL.put(LOCALE_EN, LOCALE_EN_US);
            LOCALE_TO_CANONICAL.put(LOCALE_FR, LOCALE_FR_FR);
            LOCALE_TO_CANONICAL.put(LOCALE_JA, LOCALE_JA_JP);
            LOCALE_TO_CANONICAL.put(LOCALE_ES_NEUTRAL, LOCALE_ES_ES);
            LOCALE_TO_CANONICAL.put(LOCALE_IT, LOCALE_IT_IT);
            LOCALE_TO_CANONICAL.put(LOCALE_KO, LOCALE_KO_KR);
            LOCALE_TO_CANONICAL.put(LOCALE_NL, LOCALE_NL_NL);
            LOCALE_TO_CANONICAL.put(LOCALE_ZH, LOCALE_ZH_CN);
        }
    }
}
